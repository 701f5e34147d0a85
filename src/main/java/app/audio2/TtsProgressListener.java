/*
 * Relays synthesis progress for the converter. Both done and error pass the utterance id to
 * onUtteranceDone, so a failed last request also ends the wait; start is only logged.
 */
package app.audio2;

import android.speech.tts.UtteranceProgressListener;

import com.milalia.eptt.jcommon.Debugger;

public final class TtsProgressListener extends UtteranceProgressListener {

    public final ChannelAnnouncementConverter converter;

    public TtsProgressListener(ChannelAnnouncementConverter channelAnnouncementConverter) {
        this.converter = channelAnnouncementConverter;
    }

    @Override
    public final void onDone(String str) {
        Debugger.v("CAC", "Done: " + str);
        ChannelAnnouncementConverter.onUtteranceDone(this.converter, str);
    }

    @Override
    public final void onError(String str) {
        Debugger.e("CAC", "Error: " + str);
        ChannelAnnouncementConverter.onUtteranceDone(this.converter, str);
    }

    @Override
    public final void onStart(String str) {
        Debugger.v("CAC", "Start: " + str);
    }
}
