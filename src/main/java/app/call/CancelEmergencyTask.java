/*
 * Queued task that takes a call out of emergency and, if the call is already IDLE, closes it out
 * toward the upper layer. process reports error 36 when callData is missing and error 33 when the
 * call is not in emergency. Otherwise it clears the emergency flags and marks the cancel as
 * pending. For an idle call it then notifies the event listener, ends the manager's auto-call
 * tester call, saves the history entry and reports the call state.
 */
package app.call;

import app.core.DebugLog;
import app.eventqueue.EventQueue;
import app.audio3.CallEventDispatcher;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.core.common.AutoCallState;
import com.milalia.eptt.core.common.CallState;
import com.milalia.eptt.core.common.EmergencyState;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

public final class CancelEmergencyTask extends EventQueue.QueuedEvent
{
	public final CallInstance call;

	@Override
	public final void process()
	{
		if (this.call.callData == null) {
			((CallStateHandler)this.call.managerCallback).onError(this.call.callId, 36, "CancelEmergency");
			return;
		}
		DebugLog.debug3(8, "CI[", this.call.callId, "]: cancelEmergency=",
				this.call.callData.emergency);
		if (this.call.callData.emergency) {
			CallManager.CallEventHandler callEvh = (CallManager.CallEventHandler)this.call.stateListener;
			// The manager-level emergency call is cancelled only when the manager's requested
			// group is this call's group, so a request for another group is left running.
			if (callEvh.manager.requestGid == this.call.callData.groupId)
				callEvh.manager.cancelEmergencyCall();
			this.call.callData.emergency = false;
			// Stays true unless the upper layer is told below, so a cancel on a call whose
			// callState is not IDLE is still pending afterwards.
			this.call.emergencyCancelPending = true;
			this.call.callProc.emergencyState = EmergencyState.NO_EMERGENCY;
			// refresh runs after emergencyState is set, so it sees NO_EMERGENCY.
			this.call.callProc.currentState.refresh();
			if (this.call.callState == CallState.IDLE) {
				DebugLog.debug2(8, "CI[", this.call.callId, "]: tell upper layer emergency call ended");
				if (this.call.eventListener != null) {
					this.call.emergencyCancelPending = false;
					CallInstance.logEmergencyCancel(this.call);
					((CallEventDispatcher)this.call.eventListener).emergencyCancel();
					this.call.callWasStarted = true;
					CallInstance.logCallEnd(this.call, 2);
					((CallEventDispatcher)this.call.eventListener).callEnded(this.call.callEndedByUser, 2);
					// Clearing eventListener makes the null check above skip these notifications
					// if the task runs again for this call.
					this.call.eventListener = null;
					CallInstance currentCall = callEvh.manager.call;
					if (this.call == currentCall) {
						DebugLog.debug1(8, "ACT", " AutoCallTester call ended");
						// enterState is called only on a real change, so an INTER_CALL state is
						// not entered twice.
						if (callEvh.manager.timeoutManager.currentState != AutoCallState.INTER_CALL) {
							callEvh.manager.timeoutManager.enterState(AutoCallState.INTER_CALL);
						}
						callEvh.manager.call = null;
					}
				}
				if (this.call.callData.callHistEntry != null) {
					// Recording details are copied only when the recorder, its uuid and
					// locationPacket are all present; the key is rewrapped from the packet
					// checksum.
					if (this.call.voiceRecorder != null && this.call.recordingUuid != null && this.call.locationPacket != null) {
						this.call.callData.callHistEntry.voiceRecorderUuid = this.call.recordingUuid;
						this.call.callData.callHistEntry.voiceRecorderKey = ((VoicePrivacyBridge)this.call.securityLayer).reWrapRecordedCallKey(this.call.locationPacket.checksum);
						this.call.callData.callHistEntry.voiceRecorderNonce = this.call.locationPacket.signature;
					}
					this.call.callData.callHistEntry.endReason = 2;
					long now = System.currentTimeMillis() / 1000L;
					// timestamp is in seconds, so duration is whole seconds; a timestamp of 1000
					// with now at 1045 gives 45.
					this.call.callData.callHistEntry.duration = (int)(now - this.call.callData.callHistEntry.timestamp);
					((CallManager.CallEventHandler)this.call.stateListener).saveCallHistory(this.call.callData.callHistEntry);
					// Nulling the entry after saving stops a later run from saving the same
					// history again.
					this.call.callData.callHistEntry = null;
				}
				((CallManager.CallEventHandler)this.call.stateListener).onCallStateChange(this.call, this.call.callState);
			}
		}
		else {
			((CallStateHandler)this.call.managerCallback).onError(this.call.callId, 33, "CancelEmergency");
		}
	}

	public CancelEmergencyTask(CallInstance call)
	{
		this.call = call;
	}
}
