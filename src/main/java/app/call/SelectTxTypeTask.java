/*
 * Queued task that changes the manager's selected transmit target to (type, id). It acts only
 * while the manager is registered and the pair differs from the current selection. It recomputes
 * single-channel isolation, stores the new pair and then either pushes it to the state listener or
 * arms cancelSelectionTimer.
 */
package app.call;

import app.core2.CoreManager;
import app.core.DebugLog;
import app.core3.AlarmTimerManager;
import app.eventqueue.EventQueue;

public final class SelectTxTypeTask extends EventQueue.QueuedEvent
{
	public final CallManager manager;
	public final int id;
	public final int type;
	public final boolean force;

	@Override
	public final void process()
	{
		CallInstance call = this.manager.findActiveCall(this.id);
		if (this.manager.registered && (this.manager.selection.selectedType != this.type || this.manager.selection.selectedId != this.id)) {
			CallManager.updateSingleChannelIsolation(this.manager, this.type, this.id);
			this.manager.selection.selectedType = this.type;
			this.manager.selection.selectedId = this.id;
			DebugLog.event("SELECTED_TX TYPE=%s ID=%d", (this.manager.selection.selectedType == 1) ? "GROUP" : "NONE", this.manager.selection.selectedId);
			// The listener is told at once when an active call has this id, force is set or
			// isolation is on; force sends 0,0 instead of the stored pair. Otherwise the timer
			// fires after 1000 ms.
			if (call != null || this.force || this.manager.singleChannelIsolation) {
				((CoreManager.CallStateListener)this.manager.stateListener).updateSelectedTx(
						(this.force ? 0 : this.manager.selection.selectedType),
						(this.force ? 0 : this.manager.selection.selectedId)
				);
			}
			else {
				((AlarmTimerManager)this.manager.timerService).setTimer(this.manager.cancelSelectionTimer, 1000L);
			}
		}
	}

	public SelectTxTypeTask(CallManager manager, int id, int type, boolean force)
	{
		this.manager = manager;
		this.type = type;
		this.id = id;
		this.force = force;
	}
}
