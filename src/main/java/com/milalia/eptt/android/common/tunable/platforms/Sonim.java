/*
 * Abstract base that gives Sonim-family subclasses a voice-communication mic, multi-mic and PTT
 * flags, plus two extra flags that default to false.
 */
package com.milalia.eptt.android.common.tunable.platforms;

import android.media.MediaRecorder;

import com.milalia.eptt.android.common.tunable.PlatformTunables;

public abstract class Sonim extends PlatformTunables {

    public Sonim() {
        micSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        isPurposeBuiltPttDevice = true;
        hasMutliMicSource = true;
    }

    /**
     * SonimXP5P sets both of these to true in its constructor.
     */
    public boolean hasEndKey = false;
    public boolean hasSecureFileApi = false;
}
