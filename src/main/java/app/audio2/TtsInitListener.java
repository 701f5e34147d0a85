/*
 * Once the text-to-speech engine is ready, installs the progress listener and starts the
 * converter's worker on a new minimum-priority thread.
 */
package app.audio2;

import android.speech.tts.TextToSpeech;

import com.milalia.eptt.jcommon.Debugger;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final ChannelAnnouncementConverter converter;

    public TtsInitListener(ChannelAnnouncementConverter channelAnnouncementConverter) {
        this.converter = channelAnnouncementConverter;
    }

    @Override
    public final void onInit(int i) {
        ChannelAnnouncementConverter channelAnnouncementConverter = this.converter;
        Debugger.i("CAC", "TextToSpeech ready");
        // The progress listener is set before the worker queues any synthesis, so done callbacks
        // for those requests are not missed. converter.tts must already be assigned.
        channelAnnouncementConverter.tts.setOnUtteranceProgressListener(new TtsProgressListener(channelAnnouncementConverter));
        Thread thread = new Thread(channelAnnouncementConverter.worker);
        thread.setName("ChannelAnnunicationConverter");
        thread.setPriority(1);
        thread.start();
    }
}
