package com.sonimtech.csmlib;

/**
 * Stand-in for Sonim's CSM manager (see CSMServiceProvider): no selector is connected, so there is
 * no current channel; the listener and the audio setting are kept.
 */
public final class CSMManager {
    private CSMEventListener listener;
    private boolean audioEnabled = true;

    public boolean isCSMConnected() {
        return false;
    }

    public boolean isCSMSwitchedOn() {
        return false;
    }

    public int getCurrentChannel() {
        return -1;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public boolean registerCSMEventListener(CSMEventListener listener) {
        this.listener = listener;
        return true;
    }
}
