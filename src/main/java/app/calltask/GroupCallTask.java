package app.calltask;

import app.call.CallManager;
import app.eventqueue.EventQueue;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;

/**
 * Queued call to a list entry: a group entry starts a group call on it; a contact or group member
 * entry a private call of the given type (0 private, 1 alert), which the ad hoc invite task makes.
 */
public final class GroupCallTask extends EventQueue.QueuedEvent {
	public final CallManager manager;
	public final List.Entry entry;
	public final int callType;

	@Override
	public final void process() {
		if (this.entry instanceof GroupList.Entry) {
			this.manager.startGroupCall(this.entry.id, false);
			return;
		}
		new AdhocCallInviteTask(this.manager, this.entry, this.callType).process();
	}

	public GroupCallTask(final CallManager manager, final List.Entry entry, final int callType) {
		this.manager = manager;
		this.entry = entry;
		this.callType = callType;
	}
}
