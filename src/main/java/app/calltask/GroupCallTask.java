package app.calltask;

import app.call.CallManager;
import app.eventqueue.EventQueue;

import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;

/**
 * Queued call to a list entry: a group entry starts a group call on it, a contact entry a private
 * call of the given type (0 private, 1 alert). The session becomes the manager's request, so the
 * call that its Trying sets up is the one the app asked for.
 */
public final class GroupCallTask extends EventQueue.QueuedEvent {
	public final CallManager manager;
	public final List.Entry entry;
	public final int callType;

	@Override
	public final void process() {
		if (this.entry instanceof GroupList.Entry) {
			this.manager.request = this.manager.startGroupCall(this.entry.id, false);
			return;
		}
		ContactList.Entry contact = (ContactList.Entry) this.entry;
		CallSession session = CallManager.createAdhocSession(this.manager, this.callType, contact.id,
				contact.username, contact.firstName, contact.lastName, contact.rxMessages);
		this.manager.request = session;
		CallManager.sendGroupInvite(this.manager, session, contact.id);
	}

	public GroupCallTask(final CallManager manager, final List.Entry entry, final int callType) {
		this.manager = manager;
		this.entry = entry;
		this.callType = callType;
	}
}
