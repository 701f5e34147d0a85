/*
 * Binds the signature sonimtech.xp9900 to tunables on top of Sonim's defaults, adding an emergency
 * button, two silence frames, and media stream and usage for both the normal and earpiece paths.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioAttributes;
import android.media.AudioManager;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Specific Tunable for Sonim XP10
 */
public class SonimXP10 extends Sonim {

    public static String[] getSignature() {
        return new String[] {"sonimtech.xp9900"};
    }

    public SonimXP10() {
        Debugger.e("PT", "SonimXP10 Tunables");

        hasDedicatedEmergencyButton = true;
        silenceFramesBetweenBeepAndRecord = 2;

        audioStream = AudioManager.STREAM_MUSIC;
        audioStreamEarpiece = audioStream;
        audioUsage =  AudioAttributes.USAGE_MEDIA;
        audioUsageEarpiece = audioUsage;
    }
}
