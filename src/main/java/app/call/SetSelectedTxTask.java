/*
 * Reports a call's transmit target to its state listener: type 1 with the group id for group
 * calls, type 4 with the remote V13 call id otherwise. Ids that are not positive are only logged.
 */
package app.call;

import app.core.DebugLog;
import app.eventqueue.EventQueue;

public final class SetSelectedTxTask extends EventQueue.QueuedEvent
{
	public final CallInstance call;

	@Override
	public final void process()
	{
		if (this.call.isGroupCall()) {
			int groupId = this.call.getGroupId();
			if (groupId > 0) {
				((CallManager.CallEventHandler)this.call.stateListener).onSelectionChanged(1, groupId);
			}
			else {
				DebugLog.debug2(2, "CI[", this.call.callId, "]: cannot set selected call TX because GID is unknown");
			}
		}
		else {
			int callIdV13 = this.call.callProc.remoteCallIdV13;
			// Both a missing callData and a call id of 0 or below end the task without a
			// notification.
			if (this.call.callData == null || callIdV13 <= 0) {
				DebugLog.debug2(2, "CI[", this.call.callId, "]: call or callid not valid in set selected call TX");
				return;
			}
			((CallManager.CallEventHandler)this.call.stateListener).onSelectionChanged(4, callIdV13);
		}
	}

	public SetSelectedTxTask(CallInstance call)
	{
		this.call = call;
	}
}
