/*
 * Queued task that handles a floor request for one call instance. With no session data it reports
 * error 36 tagged "FloorRequest" and stops. Otherwise it clears the missed flag on the history
 * entry. A listen-only call is refused at once, without consulting the call state. Any other call
 * passes requestIds to the current state's requestFloor, and a false result is a refusal. Each
 * refusal calls floorDeny on the call's event listener when one is set.
 */
package app.calltask;

import app.audio3.CallEventDispatcher;
import app.call.CallInstance;
import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.listener.ListenerContracts;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.CallHistEntry;

public final class RequestFloorTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallInstance callState;
	/**
	 * The shown constructor sets this to null, so requestFloor receives null.
	 */
	public final int[] requestIds;

// == Methods == 
// -- Public methods --
	@Override
	public final void process() {
		final CallInstance callInstance = this.callState;
		final CallSession callData = this.callState.callData;
		if (callData == null) {
			/// ``` 
			/// return err(...) 
			/// ``` 

			((CallStateHandler) callInstance.managerCallback).onError(
				callInstance.callId, 36, "FloorRequest" );
			return;
		}

		/// ```
		/// callData.callHistEntry.missed <- false
		/// ```

		{
			final CallHistEntry history = callData.callHistEntry;
			if (history != null ) {
				history.missed = false;
			}
		}

		/// ``` 
		/// if callData.listenOnly
		///     dispatcher.floorDeny()
		/// else if not callProc.currentState.requestFloor(...)
		///     dispatcher.floorDeny()
		/// ``` 

		if (callData.listenOnly) {
			DebugLog.debug2(8, "CI[", callInstance.callId, "]: cannot request floor in listenOnly call");
			// The listener may be absent, so it is null-checked; it is cast to CallEventDispatcher
			// before floorDeny is called.
			ListenerContracts.Marker dispatcher = callInstance.eventListener;
			if (dispatcher != null) {
				((CallEventDispatcher) dispatcher).floorDeny();
			}
		} else 
		if (!callInstance.callProc.currentState.requestFloor(this.requestIds)) {
			ListenerContracts.Marker dispatcher = callInstance.eventListener;
			if (dispatcher != null) {
				((CallEventDispatcher) dispatcher).floorDeny();
			}
		}
	}

// -- Public constructors --
	public RequestFloorTask(
		final CallInstance callInstance
	) {
		this.callState = callInstance;
		this.requestIds = null;
	}
}
