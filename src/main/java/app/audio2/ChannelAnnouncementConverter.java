/*
 * Turns each group's announced name into a cached spoken sound file. The worker task queues
 * text-to-speech synthesis for groups that have no file yet and tags each request with doneKey.
 * Progress callbacks then call onUtteranceDone, which clears the listener once the last queued key
 * finishes. voiceName is static and is shared with the worker.
 */
package app.audio2;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import app.injection.CallbackAdapter;

import java.io.File;

public final class ChannelAnnouncementConverter {
    /**
     * The worker updates this from the engine's current voice, and it is part of every sound file
     * name.
     */
    public static String voiceName = "unknown";
    public String doneKey = null;
    public GroupList groups;
    public DoneCallback listener = null;
    public TextToSpeech tts = null;
    public final DeferredTask worker = new DeferredTask((Object) this, 0);
    public Context context;

    public interface DoneCallback {
    }

    public ChannelAnnouncementConverter(Context context) {
        this.context = context;
    }

    /**
     * The name is voiceName-id-hash of the spoken text, inside the app-private channel-sounds
     * directory. A new voice or a new text therefore gives a new name and a fresh synthesis.
     */
    public static File soundFile(Context context, GroupList.Entry entry) {
        return new File(context.getDir("channel-sounds", 0), voiceName + "-" + entry.id + "-" + soundText(entry).hashCode());
    }

    // Non-standard group types are announced by their description when one is set
    public static String soundText(GroupList.Entry entry) {
        return (entry.groupType == GroupList.GroupType.PERSONAL || entry.groupType == GroupList.GroupType.MEMBER || entry.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST || entry.description == null || entry.description.length() == 0) ? entry.getName() : entry.description;
    }

    /**
     * Only the utterance whose id matches doneKey, the last request queued, ends the wait; all
     * other ids are ignored.
     */
    public static void onUtteranceDone(ChannelAnnouncementConverter channelAnnouncementConverter, String str) {
        DoneCallback doneCallback = channelAnnouncementConverter.listener;
        if (doneCallback != null && str != null && str.equals(channelAnnouncementConverter.doneKey)) {
            Debugger.i("CAC", "Done generating sounds");
            ((CallbackAdapter) channelAnnouncementConverter.listener).clearListener();
        }
    }

    @Override
    public final void finalize() {
        TextToSpeech textToSpeech = this.tts;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            this.tts = null;
        }
    }
}
