/*
 * Ties one signature string to tunables that extend PlatformTunables directly; beyond audio and
 * PTT settings like Telo580P's, it ignores the wired headset, reports no earpiece and sets
 * absolute volume control.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.jcommon.Debugger;

public class TeloM5 extends PlatformTunables {

    public static String[] getSignature() {
        return new String[] {"tokie.telo_m5"};
    }

    public TeloM5() {

        Debugger.e("PT", "TeloM5 Tunables");

        audioStream = AudioManager.STREAM_MUSIC;
        silenceFramesBetweenBeepAndRecord = 2;
        micSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        // These three flags are what separate it from Telo580P's settings.
        ignoreWiredHeadset = true;
        hasEarpiece = false;
        hasAbsoluteVolumeControl = true;

        recentsMax = 50;
        isPurposeBuiltPttDevice = true;
        hasDedicatedEmergencyButton = true;
    }
}
