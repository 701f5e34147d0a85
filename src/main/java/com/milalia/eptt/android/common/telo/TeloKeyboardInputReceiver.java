/*
 * Notifies the ActionReceiverBase listener when Telo390 reports that keyboard input has finished.
 * The filter holds only the input-finished action. onReceive logs the action and the pkgname
 * extra, then calls onTriggered with no arguments if a listener is set. Unlike the button and
 * channel receivers, it does not compare pkgname with this application's package.
 */
package com.milalia.eptt.android.common.telo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Telo390;
import com.milalia.eptt.jcommon.Debugger;

import app.privaren.ActionReceiverBase;

public class TeloKeyboardInputReceiver extends ActionReceiverBase {
    private static final String ACTION_INPUT_FINISHED = "com.android.action.INPUT_FINISHED";
    private static final String INPUT_NUMBER_EXTRA = "com.android.extra.INPUT_NUMBER";
    private static final String PKGNAME = "pkgname";

    private static final String TAG = "TKIR";

    private IntentFilter intentFilter;

    public TeloKeyboardInputReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INPUT_FINISHED);
        intentFilter.setPriority(1000);
    }

    @Override
    public boolean isManufacturerMatch() {
        return PlatformTunablesHelper.tunables() instanceof Telo390;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String a = intent.getAction();
        String p = intent.getStringExtra(PKGNAME);
        Debugger.i(TAG, "onReceive: a=" + a + ", p=" + p);
        // A null or different action ends here without touching the listener.
        if (a != null && a.equals(ACTION_INPUT_FINISHED)) {
            intent.getStringExtra(INPUT_NUMBER_EXTRA);
            if (listener != null) {
                listener.onTriggered();
            }
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

}
