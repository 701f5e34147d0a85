/*
 * Runs one of three player jobs on a VoiceAudioController by code. Code 0 restarts the recorder
 * for emergency mode, 1 cleans up after a call, and any other code plays the pending channel
 * sound.
 */
package app.audio2;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import app.audio.VoiceAudioController;

public final class PlayerAction implements Runnable {
    public final int action;
    public final VoiceAudioController player;

    public PlayerAction(VoiceAudioController voiceAudioController, int i) {
        this.action = i;
        this.player = voiceAudioController;
    }

    @Override
    public final void run() {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                VoiceAudioController voiceAudioController = this.player;
                GroupList.Entry entry = voiceAudioController.pendingChannel;
                // Code 2 comes from the completion listener. The pending entry is cleared after
                // playing, so it plays once.
                if (entry != null) {
                    voiceAudioController.playChannelSound(entry);
                    voiceAudioController.pendingChannel = null;
                }
            } else {
                this.player.cleanupAfterCall();
            }
        } else {
            VoiceAudioController voiceAudioController2 = this.player;
            Debugger.w("Audio", "Restart recorder for emergency mode");
            // Restarts only while the emergency recorder is recording. Stop and start run under
            // the callRecordingState lock, so no other holder of that lock sees the recorder
            // between them.
            if (voiceAudioController2.emergencyRecorder != null && voiceAudioController2.emergencyRecorder.isRecording()) {
                synchronized (voiceAudioController2.callRecordingState) {
                    voiceAudioController2.recorder.stopRecord();
                    voiceAudioController2.recorder.startRecord();
                }
            }
        }
    }
}
