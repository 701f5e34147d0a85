/*
 * Posted 3000 ms after Bluetooth SCO is started. It clears the player's btScoCycle flag, then sets
 * up Bluetooth SCO again outside the lock.
 */
package app.audio2;

import app.audio.VoiceAudioController;

public final class PlayerRestartTask implements Runnable {
    public final VoiceAudioController player;

    public PlayerRestartTask(VoiceAudioController voiceAudioController) {
        this.player = voiceAudioController;
    }

    @Override
    public final void run() {
        VoiceAudioController voiceAudioController;
        synchronized (this) {
            voiceAudioController = this.player;
            voiceAudioController.btScoCycle = false;
        }
        voiceAudioController.setupBtSco();
    }
}
