/*
 * Binds one signature string to tunables built on Sonim's defaults, which Java applies before this
 * constructor body runs.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Tunables for the Kenwood KWSA80K, built on the Sonim platform.
 */
public class KenwoodXP8 extends Sonim {

    public static String[] getSignature() {
        return new String[] {"sonimtech.kwsa80k"};
    }
    public KenwoodXP8() {
        Debugger.e("PT", "KenwoodXP8 Tunables");

        // The music stream replaces the inherited stream; the earpiece is marked absent and the
        // emergency button present.
        audioStream = AudioManager.STREAM_MUSIC;
        silenceFramesBetweenBeepAndRecord = 2;
        micSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        hasEarpiece = false;
        hasDedicatedEmergencyButton = true;
    }
}
