package app.calltask;

import app.call.CallManager;
import app.eventqueue.EventQueue;

/**
 * Queued alert call (call type 1: it rings at the called side until answered) to one user by id
 * and name.
 */
public final class UserCallTask extends EventQueue.QueuedEvent {
	public final CallManager manager;
	public final int userId;
	public final String userName;

	@Override
	public final void process() {
		CallSession session = CallManager.createAdhocSession(this.manager, 1, this.userId, this.userName, null, null, false);
		CallManager.sendGroupInvite(this.manager, session, this.userId);
	}

	public UserCallTask(final CallManager manager, final int userId, final String userName) {
		this.manager = manager;
		this.userId = userId;
		this.userName = userName;
	}
}
