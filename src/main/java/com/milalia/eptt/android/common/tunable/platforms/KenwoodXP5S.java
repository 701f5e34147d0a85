/*
 * Matches one Sonim-built device signature and, after Sonim's constructor sets shared defaults,
 * overrides the audio stream, silence frames and earpiece presence.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.milalia.eptt.jcommon.Debugger;

public class KenwoodXP5S extends Sonim {

    public static String[] getSignature() {
        return new String[] {"sonimtech.kwsa50k"};
    }
    public KenwoodXP5S() {
        Debugger.e("PT", "KenwoodXP5S Tunables");

        audioStream = AudioManager.STREAM_MUSIC;
        silenceFramesBetweenBeepAndRecord = 2;
        // Repeats the VOICE_COMMUNICATION source that Sonim already assigned.
        micSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        hasEarpiece = false;
        hasDedicatedEmergencyButton = true;
    }
}
