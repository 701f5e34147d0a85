/*
 * Passes Telo390 installation result broadcasts to the listener held by SensorReceiverBase. When
 * the result action arrives and a listener is set, onInstallationResult is called with no
 * arguments.
 */
package com.milalia.eptt.android.common.telo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Telo390;

import app.privaren.SensorReceiverBase;

public class TeloInstallerReceiver extends SensorReceiverBase {
    private static final String INSTALLATION_RESULT_ACTION = "com.rich.action_INSTALLER_APK_RESULT_INTERFACE_SET";
    private static final String INSTALLATION_RESULT_EXTRA = "com.rich.extra_INSTALLE_RRESULT_INTERFACE_SET_STATE";

    private IntentFilter intentFilter;

    public TeloInstallerReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(INSTALLATION_RESULT_ACTION);
        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
    }

    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Telo390;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String a = intent.getAction();
        if (a != null) {
            if (a.equals(INSTALLATION_RESULT_ACTION)) {
                // With no listener registered, the result broadcast is dropped.
                if (listener != null) {
                    intent.getIntExtra(INSTALLATION_RESULT_EXTRA, 0);
                    listener.onInstallationResult();
                }
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

}
