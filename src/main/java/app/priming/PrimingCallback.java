package app.priming;

import app.audio.VoiceAudioController;
import app.audio3.NetworkStateManager;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Told by the satellite primer when priming ends. A primed channel plays the ready tone, so the
 * user presses PTT again; the dropped press is not replayed.
 */
public final class PrimingCallback {
    public final NetworkStateManager monitor;

    public PrimingCallback(NetworkStateManager monitor) {
        this.monitor = monitor;
    }

    public final void onPrimingDone(boolean primed) {
        Debugger.i("SNM", "satellite primed: " + primed);
        VoiceAudioController audio = monitor.coreSession.audioPlayer;
        if (primed && audio != null) {
            audio.playReadyTone();
        }
    }
}
