package app.calltask;

import app.call.CallInstance;
import app.eventqueue.EventQueue;
import com.milalia.eptt.android.service.CallStateHandler;

/**
 * Queued floor release; without call data it reports error 36 and stops.
 */
public final class ReleaseFloorTask extends EventQueue.QueuedEvent {

	/*
	 * Data members
	 */

	public final CallInstance callState;

// == Methods == 
// -- Public methods --
	@Override
	public final void process() {
		final CallInstance callInstance = this.callState;
		/// ``` 
		/// if callData == null then
		///     return err(...) 
		/// ``` 

		if (callInstance.callData == null) {
			((CallStateHandler) callInstance.managerCallback).onError(
				callInstance.callId, 36, "FloorRelease");
			return;
		}

		/// ```
		/// if audioControl floor state is 1 then releaseFloor()
		/// callProc.floorRelease()
		/// ```

		if(callInstance.audioControl.peek(callInstance.callId) == 1) {
			callInstance.audioControl.limit(callInstance.callId);
		}

		// Runs whether or not the audio floor state was 1.
		callInstance.callProc.floorRelease();
	}

// -- Public constructors --
	public ReleaseFloorTask(
		final CallInstance callInstance
	) {
		this.callState = callInstance;
	}
}
