/*
 * Listens for the END_KEY broadcast action and calls sonimEndKeyPress() on a single registered
 * listener. Callers register the receiver using getIntentFilter(). They also check the static
 * isManufacturerMatch(), which accepts only the XP3 and XP5S platform tunables.
 */
package com.milalia.eptt.android.common.sonim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5S;
import com.milalia.eptt.jcommon.Debugger;

public class SonimEndKeyReceiver extends BroadcastReceiver {
    private static final String TAG = "SER";
    private final IntentFilter intentFilter = new IntentFilter();
    private static final String INTENT_ACTION_END_KEY = "com.kodiak.intent.action.END_KEY";

    public interface EndKeyListener {
        void sonimEndKeyPress();
    }

    private EndKeyListener listener;

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    public SonimEndKeyReceiver() {
        intentFilter.addAction(INTENT_ACTION_END_KEY);
    }

    public static boolean isManufacturerMatch() {
        PlatformTunables t = PlatformTunablesHelper.tunables();
        return t instanceof SonimXP3 || t instanceof SonimXP5S;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.i(TAG, "Broadcast received: " + intent.getAction());
        String action = intent.getAction();
        // The action is matched case-insensitively, and a null action or a missing listener makes
        // the broadcast a no-op.
        if (action != null && action.equalsIgnoreCase(INTENT_ACTION_END_KEY)) {
            if (listener != null) {
                listener.sonimEndKeyPress();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void registerListener(EndKeyListener listener) {
        this.listener = listener;
    }
}
