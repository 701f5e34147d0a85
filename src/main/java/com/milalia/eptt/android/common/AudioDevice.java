package com.milalia.eptt.android.common;

import android.media.AudioDeviceInfo;

/**
 * An audio path the user can pick: an output device with the input that goes with it. Saved with
 * Gson in the preferred order, so it keeps plain fields.
 */
public final class AudioDevice {
    public String name;
    public boolean available;
    public boolean inUse;
    public boolean isRemoveable;
    public boolean hasOutput;
    public int outputType;
    public boolean hasInput;
    public int inputType;

    /** Readable name of an AudioDeviceInfo type, for the logs. */
    public static String typeStr(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "earpiece";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "speaker";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "builtin-mic";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "wired-headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "wired-headphones";
            case AudioDeviceInfo.TYPE_LINE_ANALOG: return "line-analog";
            case AudioDeviceInfo.TYPE_LINE_DIGITAL: return "line-digital";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "bluetooth-sco";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "bluetooth-a2dp";
            case AudioDeviceInfo.TYPE_HDMI: return "hdmi";
            case AudioDeviceInfo.TYPE_USB_DEVICE: return "usb-device";
            case AudioDeviceInfo.TYPE_USB_ACCESSORY: return "usb-accessory";
            case AudioDeviceInfo.TYPE_USB_HEADSET: return "usb-headset";
            case AudioDeviceInfo.TYPE_TELEPHONY: return "telephony";
            case AudioDeviceInfo.TYPE_HEARING_AID: return "hearing-aid";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE: return "speaker-safe";
            case AudioDeviceInfo.TYPE_UNKNOWN: return "unknown";
            default: return "type-" + type;
        }
    }
}
