/*
 * Holds per-device audio and hardware settings as public mutable fields whose initializers are the
 * defaults. Device-specific classes supply their own values. PlatformTunablesLoader instantiates
 * one of them by reflection, or this base class when nothing matches. The fields can be written to
 * and read back from JSON with Gson.
 */
package com.milalia.eptt.android.common.tunable;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.google.gson.Gson;

public class PlatformTunables {
    public static final String TAG = "PT";

    /**
     * Static, so it is hidden rather than overridden: the loader calls each device class's own
     * getSignature by name, and a call through PlatformTunables always gets null.
     */
    public static String[] getSignature() {
        return null;
    }

    /**
     * The loader passes this value for every built-in registration, so all of them carry version
     * -1, the same version register() uses.
     */
    public static long getVersion() {
        return -1;
    }

    /**
     * Gson builds the base class, not a device subclass. It uses the no-argument constructor, so
     * fields absent from the JSON keep the defaults below. A null input gives null.
     */
    public static PlatformTunables fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, PlatformTunables.class);
    }

    public String toJson() {
        Gson gson = new Gson();
        // Serializes against the base type, so the JSON keys are this class's field names;
        // renaming a field changes its key.
        return gson.toJson(this, PlatformTunables.class);
    }

    public int minPlayoutBufferBeep = 0;
    public int underflowFrameCount = 2;
    /**
     * The three stream fields take AudioManager.STREAM_* constants and the three usage fields take
     * AudioAttributes.USAGE_* constants, one of each for the default, earpiece and Bluetooth
     * paths; all default to the voice-call and voice-communication values.
     */
    public int audioStream = AudioManager.STREAM_VOICE_CALL;
    public int audioStreamEarpiece = AudioManager.STREAM_VOICE_CALL;
    public int audioStreamBluetooth = AudioManager.STREAM_VOICE_CALL;
    public int audioUsage = AudioAttributes.USAGE_VOICE_COMMUNICATION;
    public int audioUsageEarpiece = AudioAttributes.USAGE_VOICE_COMMUNICATION;
    public int audioUsageBluetooth = AudioAttributes.USAGE_VOICE_COMMUNICATION;
    public boolean acquireAudioFocusOnForeground = false;
    public int postBeepSilenceFrames = 0;
    public boolean doVoiceCallEndSilence = true;
    public boolean changeInCallAudioMode = false;
    public int silenceFramesBetweenBeepAndRecord = 4;
    /**
     * Takes a MediaRecorder.AudioSource constant.
     */
    public int micSource = MediaRecorder.AudioSource.DEFAULT;
    public boolean ignoreWiredHeadset = false;
    public boolean hasEarpiece = true;
    public boolean hasAbsoluteVolumeControl = false;
    public int recentsMax = 100;

    public Class<?> customHeadsetStateReceiver = null;
    public boolean hasSmallScreenWithKeypad = false;
    public boolean hasTouchScreen = true;
    public boolean isPurposeBuiltPttDevice = false;

    public boolean hasDedicatedEmergencyButton = false;
    public boolean hasRockerSwitch = false;
    public boolean hasMutliMicSource = false;
    public boolean hasNoWayToStartApp = false;
    public boolean isHeadless = false;
    public boolean hasLed = false;

    public boolean useEncryptedDb = true;
    public boolean hasFlip = false;

    public boolean audioModeAlwaysInCommunication = false;

    public boolean playerAlwaysRunning = true;
    public int playerMaxNumSilentFrames = 25;

    public boolean alwaysUseNarrowbandVocoder = false;
    public boolean disableLocalEncryption = false;

    public boolean allowInputAudioPathConfiguration = true;
    public boolean allowOutputAudioPathConfiguration = true;

    public int prependBluetoothWarmupSilenceFrames = 24;
    public int prependRingtoneSilenceFrames = 0;

    public boolean stopPlayerAtRecordStart = false;
}
