/*
 * Starts or destroys the core service when power key on and off broadcasts arrive. The listener
 * passed to registerPowerKeyListener supplies the CoreServiceManager: onReceive casts it to
 * HardwareButtonSetup.PowerKeyListener and uses its serviceManager field. Power on starts the core
 * under the stored user name, but only when a user name exists and the core is not running. Power
 * off always destroys the core. A listener must be registered before either broadcast arrives.
 */
package com.milalia.eptt.android.common.talkpod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Objects;

import app.audio3.HardwareButtonSetup;

import app.privaren.PowerKeyRegistry;

import app.layout.AppUtils;

public class TalkpodPowerKeyReceiver extends BroadcastReceiver implements PowerKeyRegistry {
    private static final String ACTION_POWER_ON = "com.xwh.action.POWERKEY_ON";
    private static final String ACTION_POWER_OFF = "com.xwh.action.POWERKEY_OFF";
    private static final String TAG = "TPKR";

    private final IntentFilter intentFilter;
    /**
     * Set by registerPowerKeyListener; both branches of onReceive cast it to
     * HardwareButtonSetup.PowerKeyListener.
     */
    private PowerKeyRegistry.PowerKeyListener listener = null;

    public TalkpodPowerKeyReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_POWER_OFF);
        intentFilter.addAction(ACTION_POWER_ON);
        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        String a = intent.getAction();
        if (a != null) {
            switch (a) {
                case ACTION_POWER_ON: {
                    HardwareButtonSetup.PowerKeyListener onListener = (HardwareButtonSetup.PowerKeyListener) listener;
                    // Only start the core when a user name is known and it is not already running
                    if (onListener.serviceManager.getUsername() != null
                            && !onListener.serviceManager.isCoreRunning()) {
                        Debugger.w("DRM", "Try to start core from power key on event");
                        CoreServiceManager manager = onListener.serviceManager;
                        // startCore receives the same user name that was just checked for null.
                        manager.startCore(manager.getUsername());
                    } else {
                        // Logs both conditions as booleans; for example, "true false" means a user
                        // name is known but the core is already running.
                        Debugger.w("DRM",
                                AppUtils.newStringBuilder("Don't start core from power key on event: ")
                                .append(onListener.serviceManager.getUsername() != null)
                                .append(" ").append(!onListener.serviceManager.isCoreRunning()).toString());
                    }
                    break;
                }
                case ACTION_POWER_OFF: {
                    HardwareButtonSetup.PowerKeyListener offListener = (HardwareButtonSetup.PowerKeyListener) listener;
                    // Throws NullPointerException here if no listener was registered, before any
                    // logging or destroy call.
                    Objects.requireNonNull(offListener);
                    Debugger.i("DRM", "Destroy core because of power key off event");
                    // Power off destroys the core whatever the user name or running state.
                    offListener.serviceManager.destroyCore(false);
                    break;
                }
            }
        }
    }

    /**
     * Returns the filter built in the constructor, which holds both power actions at priority
     * 1000.
     */
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public void registerPowerKeyListener(PowerKeyRegistry.PowerKeyListener listener) {
        this.listener = listener;
    }


}
