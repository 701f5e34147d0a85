/*
 * Shared listener that logs playback errors. Returning false tells MediaPlayer the error was not
 * handled, so it then calls its completion listener if one is set.
 */
package app.audio2;

import android.media.MediaPlayer;

import com.milalia.eptt.jcommon.Debugger;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public static final PlaybackErrorListener INSTANCE = new PlaybackErrorListener();

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Debugger.e("Audio", "error playing channel name");
        return false;
    }
}
