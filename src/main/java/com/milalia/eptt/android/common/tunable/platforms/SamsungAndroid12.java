/*
 * Binds the signature samsung.31 to tunables that start from the Samsung defaults, then route
 * normal and earpiece audio to the music stream with media usage.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioAttributes;
import android.media.AudioManager;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Tunable for the Android12 OS on Samsung build
 */
@SuppressWarnings("unused")
public class SamsungAndroid12 extends Samsung {

    public static String[] getSignature() {
        return new String[] {"samsung.31"};
    }

    public SamsungAndroid12() {
        Debugger.e("PT", "Samsung Android12 Tunables");

        audioStream = AudioManager.STREAM_MUSIC;
        // The earpiece values copy the ones just set.
        audioStreamEarpiece = audioStream;
        audioUsage = AudioAttributes.USAGE_MEDIA;
        audioUsageEarpiece = audioUsage;
    }
}
