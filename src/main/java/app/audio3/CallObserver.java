package app.audio3;

import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Participant;
import com.milalia.eptt.core.common.VoiceQualityRxReport;
import com.milalia.eptt.core.common.VoiceQualityTxReport;

/**
 * A listener on one call, registered with the call's CallEventDispatcher, which posts each event
 * to it on the dispatcher's looper. Every event does nothing unless overridden.
 */
public abstract class CallObserver {

    public void onFloorGrant(int index) {
    }

    public void onFloorTaken(Participant participant, boolean hasFloor, boolean isRxSelected, boolean isTxSelected) {
    }

    public void onEnded(boolean byMe, int reason) {
    }

    /** The call's state changed. */
    public void onFloorDenied(int state) {
    }

    public void onFloorIdle() {
    }

    /** The floor was revoked. */
    public void onFloorReleased() {
    }

    /** The call became an emergency call. */
    public void onRinging() {
    }

    public void onLocationUpdate(int uid, LocationInfo location) {
    }

    public void onVoiceQualityRx(VoiceQualityRxReport report) {
    }

    public void onVoiceQualityTx(VoiceQualityTxReport report) {
    }

    /** The emergency was escalated. */
    public void onMuted() {
    }

    /** The emergency was cancelled. */
    public void onHeld() {
    }

    /** The floor request was denied. */
    public void onUnheld() {
    }

    /** Starting the emergency failed. */
    public void onAnswered() {
    }

    /** The call's details changed. */
    public void onPriorityChanged() {
    }

    /** The call was abandoned (DelayedRunnable kind 2). Does nothing by default. */
    public void abort() {
    }
}
