/*
 * Maps four signature strings, two with and two without the 31 segment, to one tunables class
 * layered on Samsung defaults, marking a purpose-built PTT device with an emergency button.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioAttributes;
import android.media.AudioManager;

import com.milalia.eptt.jcommon.Debugger;

public class SamsungXCoverPro extends Samsung {

    public static String[] getSignature() {
        return new String[] {"samsung.sm-g715",
                "samsung.31.sm-g715",
                "samsung.sm-g736",
                "samsung.31.sm-g736",
            };
    }
    public SamsungXCoverPro() {
        Debugger.e("PT", "Samsung XCover Pro Tunables");
        isPurposeBuiltPttDevice = true;
        hasDedicatedEmergencyButton = true;

        audioStream = AudioManager.STREAM_MUSIC;
        // These copies give the earpiece path the same media settings as the normal path.
        audioStreamEarpiece = audioStream;

        audioUsage = AudioAttributes.USAGE_MEDIA;
        audioUsageEarpiece = audioUsage;

        silenceFramesBetweenBeepAndRecord = 0;
    }
}
