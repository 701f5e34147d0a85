/*
 * Declares tunables for two device signature strings; the constructor sets hardware-specific
 * values on fields inherited from PlatformTunables, including a plain MIC source and a recents
 * limit of 50.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.MediaRecorder;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.jcommon.Debugger;

public class ImpulseWirelessVM3 extends PlatformTunables {

    public static String[] getSignature() {
        return new String[] {"droi.ta1500",
                "impulse wireless.vm3"};
    }

    public ImpulseWirelessVM3() {

        Debugger.e("PT", "Impulse Wireless VM3 Tunables");

        // The PlatformTunables constructor runs first, so each assignment here overrides its
        // default.
        silenceFramesBetweenBeepAndRecord = 0;
        recentsMax = 50;
        playerAlwaysRunning = false;
        hasDedicatedEmergencyButton = true;
        stopPlayerAtRecordStart = true;
        hasAbsoluteVolumeControl = true;
        micSource = MediaRecorder.AudioSource.MIC;
        allowInputAudioPathConfiguration = false;
    }
}
