/*
 * Cleans up after a channel name clip finishes. The player is released and its field cleared, and
 * if another channel is waiting, PlayerAction code 2 is posted to play it.
 */
package app.audio2;

import android.media.MediaPlayer;

import com.milalia.eptt.jcommon.Debugger;

import app.audio.VoiceAudioController;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final VoiceAudioController channelPlayer;

    public PlaybackCompletionListener(VoiceAudioController channelPlayer2) {
        this.channelPlayer = channelPlayer2;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        VoiceAudioController channelPlayer2 = this.channelPlayer;
        Debugger.v("Audio", "finished playing channel name");
        mediaPlayer.release();
        // Clearing the field marks that no clip is playing.
        channelPlayer2.mediaPlayer = null;
        if (channelPlayer2.pendingChannel != null) {
            channelPlayer2.handler.post(new PlayerAction(channelPlayer2, 2));
        }
    }
}
