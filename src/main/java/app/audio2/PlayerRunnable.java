/*
 * Calls cleanupAfterCall on the player. Both branches do the same, so the action code does not
 * change the result.
 */
package app.audio2;

import app.audio.VoiceAudioController;

public final class PlayerRunnable implements Runnable {
    public final int action;
    public final VoiceAudioController player;

    public PlayerRunnable(VoiceAudioController voiceAudioController, int i) {
        this.action = i;
        this.player = voiceAudioController;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i != 0) {
            this.player.cleanupAfterCall();
        } else {
            this.player.cleanupAfterCall();
        }
    }
}
