/*
 * Queued task that handles an answer request for one call instance. With no session data it
 * reports error 36 tagged "AnswerCall" and stops. Otherwise it clears the missed flag on the
 * history entry, if there is one, and then asks the call processor's current state canAnswer(); a
 * false result reports error 28 for the same call id. The flag is cleared before that check, so it
 * stays false even when the answer is refused.
 */
package app.calltask;

import app.call.CallInstance;
import app.eventqueue.EventQueue;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.CallHistEntry;

public final class AnswerCallTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallInstance callState;

// == Methods == 
// -- Public methods --
	@Override
	public final void process() {
		final CallInstance callInstance = this.callState;
		final CallSession callData = callInstance.callData;
		if (callData == null ) {
			/// ```
			/// return err(...)
			/// ```

			((CallStateHandler) callInstance.managerCallback).onError(
				callInstance.callId, 36, "AnswerCall");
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
		/// if not callProc.currentState.canAnswer()
		///     err(...)
		/// ```

		if (!callInstance.callProc.currentState.canAnswer()) {
			((CallStateHandler) callInstance.managerCallback).onError(
				callInstance.callId, 28, null);
		}
	}

// -- Public constructors --
	public AnswerCallTask(
		final CallInstance callInstance
	) {
		this.callState = callInstance;
	}
}
