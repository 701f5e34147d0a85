/*
 * Nonzero codes start the player's current MediaPlayer, which must already be set. Code 0 sets up
 * audio for the ended voice call and then requests audio focus, in that order.
 */
package app.audio2;

import com.milalia.eptt.jcommon.Debugger;

import app.audio.VoiceAudioController;

public final class PlayerStartTask implements Runnable {
    public final int action;
    public final VoiceAudioController player;

    public PlayerStartTask(VoiceAudioController voiceAudioController, int i) {
        this.action = i;
        this.player = voiceAudioController;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i != 0) {
            this.player.mediaPlayer.start();
        } else {
            VoiceAudioController voiceAudioController = this.player;
            Debugger.w("Audio", "voiceCallEnded requestAudioFocus");
            voiceAudioController.setupAudio(true, false);
            voiceAudioController.requestAudioFocus(true);
        }
    }
}
