/*
 * Handles PTT button messages for a PttButtonStateMachine: code 1 is press and code 2 is release.
 * Both look up the call at the machine's selectedCallIndex and decide using longReleaseDelay,
 * which CallEventDispatcher sets on a grant, and active, which marks an outstanding request.
 */
package app.audio3;

import android.os.Handler;
import android.os.Message;

import app.core.DebugLog;

import com.milalia.eptt.android.service.PttButtonStateMachine;
import com.milalia.eptt.core.common.FloorState;
import com.milalia.eptt.jcommon.Debugger;

public final class PttMessageHandler implements Handler.Callback {
    private static final String TAG = "PTTBSM";

    public final PttButtonStateMachine pttState;

    public PttMessageHandler(PttButtonStateMachine pttState) {
        this.pttState = pttState;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        PttButtonStateMachine pttState = this.pttState;

        Debugger.i(TAG, "handleMessage " + msg.what);
        boolean valid;
        switch (msg.what) {
            case 2: { // PTT released
                valid = true;

                // The listener must be a PttButtonStateMachine.PttListener, or the cast that follows
                // throws ClassCastException.
                DebugLog.event("PTT_RELEASE");
                // The listener is told of the release before any floor decision, so it fires even
                // when nothing is released.
                pttState.listener.onPttReleased();

                CallInfo call = pttState.callManager.findCallByIndex(pttState.selectedCallIndex);

                // With no call the position is IDLE, so only the two flags can trigger a release.
                int position = call != null ? call.getPosition() : FloorState.IDLE;
                // Release on either flag, or while the call's floor is requested, queued or granted
                if (pttState.longReleaseDelay || pttState.active || position == FloorState.REQUESTED || position == FloorState.QUEUED || position == FloorState.GRANTED) {
                    Debugger.i(TAG, "Releasing Floor for call=" + pttState.selectedCallIndex);
                    pttState.active = false;
                    // active is cleared even when no call exists at the index.
                    if (call != null) call.stopReceiving();
                } else {
                    Debugger.i(TAG, "FloorReleaser already in desired state");
                }
                break;
            }
            case 1: { // PTT pressed
                CallInfo call = pttState.callManager.findCallByIndex(pttState.selectedCallIndex);
                valid = true;

                Debugger.i(TAG, "doPress, doCallback=" + pttState.pttFlag + ", hasFloor=" + pttState.longReleaseDelay + ", selectedCallIndex=" + pttState.selectedCallIndex + ", call=" + call);

                DebugLog.event("PTT_PRESS");
                // If the floor is already held or no call is at the index, no request is made and
                // active keeps its previous value.
                if (pttState.longReleaseDelay || call == null) {
                    Debugger.i(TAG, "FloorRequester already in desired state or no call, hasFloor=" + pttState.longReleaseDelay + ", requestingFloor=" + pttState.active + ", call==null?" + (call == null ? "Yes" : "No"));
                } else {
                    Debugger.i(TAG, "Requesting Floor for call=" + pttState.selectedCallIndex);
                    pttState.active = true;
                    Debugger.i(TAG, "state=" + call.getCallType() + ", mo=" + call.isMonitoring() + ", type=" + call.getCallState());
                    // For call type 2 that is not monitoring and is in call state 1, releaseFloor
                    // runs before selectForReceive.
                    if (call.getCallType() == 2 && !call.isMonitoring() && call.getCallState() == 1) {
                        Debugger.i(TAG, "Answer alert call");
                        call.releaseFloor();
                    }
                    call.selectForReceive();
                }

                // The callback runs only when pttFlag is set. It receives active: true after a new
                // request, otherwise whatever value was left from before.
                if (pttState.pttFlag) {
                    pttState.listener.onPttPressed(pttState.active);
                }
                break;
            }
            default:
                valid = false;
                break;
        }
        // Returning false for any other code lets the Handler fall back to its own handleMessage,
        // per Android's Handler.Callback contract.
        return valid;
    }
}
