/*
 * Ties one signature string to tunables that extend PlatformTunables directly, choosing the music
 * stream, a voice-communication mic, two silence frames, a recents limit of 50 and purpose-built
 * PTT flags.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Tunables specific to ALPS Telo TE580P
 */
public class Telo580P extends PlatformTunables {

    public static String[] getSignature() {
        return new String[] {"alps.telo_te580p"};
    }

    public Telo580P() {
        Debugger.e("PT", "Telo580P Tunables");

        // Each assignment overrides the default set by the PlatformTunables constructor, which
        // runs first.
        audioStream = AudioManager.STREAM_MUSIC;
        silenceFramesBetweenBeepAndRecord = 2;
        micSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

        recentsMax = 50;

        isPurposeBuiltPttDevice = true;
        hasDedicatedEmergencyButton = true;
    }
}
