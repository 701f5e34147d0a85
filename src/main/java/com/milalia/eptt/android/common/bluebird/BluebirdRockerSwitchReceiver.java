package com.milalia.eptt.android.common.bluebird;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.jcommon.Debugger;

import app.privaren.RockerSwitchRegistry;

/**
 * Receiver for the rocker switch of devices with hasRockerSwitch (HardwareButtonSetup registers
 * it, CoreServiceManager unregisters it). The device broadcasts it listens for are not known from
 * the files, so its filter is empty; RockerSwitchListener carries no callbacks, so a received
 * broadcast is only logged.
 */
public class BluebirdRockerSwitchReceiver extends BroadcastReceiver implements RockerSwitchRegistry {
    private static final String TAG = "BRSR";

    private final IntentFilter intentFilter = new IntentFilter();
    private RockerSwitchRegistry.RockerSwitchListener listener = null;

    @Override
    public void onReceive(Context c, Intent intent) {
        Debugger.i(TAG, "onReceive " + intent.getAction() + ", listener=" + listener);
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public void registerRockerSwitchListener(RockerSwitchRegistry.RockerSwitchListener listener) {
        this.listener = listener;
    }
}
