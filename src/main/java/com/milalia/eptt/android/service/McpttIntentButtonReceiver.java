/*
 * Broadcast receiver for the critical-communication PTT and SOS key intents. With the service
 * stopped, only a PTT key release acts, by opening the main UI. With it running, key down and up
 * become app-local PTT or SOS down/up broadcasts, and any other action is only logged.
 */
package com.milalia.eptt.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.privaren.ButtonEventReceiver;
import app.core3.LogcatObserver;

import com.milalia.eptt.jcommon.Debugger;

public class McpttIntentButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "MIBR";
    private static final String INTENT_ACTION_PTT = "com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY";
    private static final String INTENT_ACTION_SOS = "com.mcx.intent.action.CRITICAL_COMMUNICATION_SOS_KEY";

    /**
     * Returns the KeyEvent action carried in EXTRA_KEY_EVENT, or -1 when it is absent, which
     * produces no broadcast below.
     */
    private int getKeyEvent(Intent intent) {
        int action = -1;
        final KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            action = keyEvent.getAction();
        }
        return action;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // A null intent or action is ignored without logging.
        if (intent != null && intent.getAction() != null) {
            if (Debugger.getInstance() == null) {
                CoreServiceManager.applyDebugTag(ctx);
                Log.i(LogcatObserver.logTag, TAG + " Broadcast received: " + intent.getAction());
            } else {
                Debugger.i(TAG, "Broadcast received: " + intent.getAction());
                Debugger.i(TAG, ButtonEventReceiver.intentToString(intent));
            }

            String action = intent.getAction();

            // note: KeyEvent.ACTION_DOWN is 0
            // note: KeyEvent.ACTION_UP is 1
            int keyEvent = getKeyEvent(intent);

            // Example: an SOS key release while the service is stopped does nothing; only the PTT
            // key release starts the app.
            if (!ESChatService.isServiceRunning(ctx)) {
                if (action != null && action.equals(INTENT_ACTION_PTT) && keyEvent == KeyEvent.ACTION_UP) {
                    ESChatService.startMainApp(ctx);
                }
            } else {
                switch (action) {
                    case INTENT_ACTION_SOS:
                        // Key actions other than down and up, including the -1 for a missing
                        // event, fall through without a broadcast.
                        switch (keyEvent) {
                            case KeyEvent.ACTION_DOWN:
                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.SOS.down"));
                                break;

                            case KeyEvent.ACTION_UP:
                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.SOS.up"));
                                break;
                        }
                        break;

                    case INTENT_ACTION_PTT:
                        switch (keyEvent) {
                            case KeyEvent.ACTION_DOWN:
                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.PTT.down"));
                                break;

                            case KeyEvent.ACTION_UP:
                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.PTT.up"));
                                break;
                        }
                        break;

                    default:
                        Debugger.w(TAG, "Unknown intent received: " + intent.getAction());
                        break;
                }
            }
        }
    }
}
