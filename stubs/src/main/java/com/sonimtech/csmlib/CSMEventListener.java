package com.sonimtech.csmlib;

import com.sonimtech.spccservice.aidl.RSMInfo;

/** Stand-in for Sonim's CSM event listener (see CSMServiceProvider): every event does nothing. */
public abstract class CSMEventListener {
    public void onCSMChannelChanged(int channel) {
    }

    public void onCSMChannelOff() {
    }

    public void onCSMChannelOn() {
    }

    public void onCSMConnected(RSMInfo info) {
    }

    public void onCSMDisconnected() {
    }
}
