/*
 * Holds tunables keyed by the API level strings 31, 32 and 33; its constructor replaces inherited
 * audio defaults with media settings.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioAttributes;
import android.media.AudioManager;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Tunable for the Android 12/13 OS
 */
@SuppressWarnings("unused")
public class Android12 extends PlatformTunables {

    public static String[] getSignature() {
        return new String[] {"31", "32", "33"};
    }

    public Android12() {
        Debugger.e("PT", "Android 12/13 Tunables");

        audioStream = AudioManager.STREAM_MUSIC;
        // Because these copy the values just assigned, the earpiece path uses the same music
        // stream and media usage.
        audioStreamEarpiece = audioStream;
        audioUsage = AudioAttributes.USAGE_MEDIA;
        audioUsageEarpiece = audioUsage;
    }
}
