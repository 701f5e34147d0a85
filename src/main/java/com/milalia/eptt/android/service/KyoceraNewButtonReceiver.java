/*
 * Broadcast receiver for a device maker's hardware PTT, SOS and camera key intents. When the
 * service is not running, only the release of the PTT key acts, by opening the main UI. When it is
 * running, key down and up are re-sent as app-local PTT or SOS down/up broadcasts, with the camera
 * key handled as SOS. assignKeys asks the device to route these three keys to this package.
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

public class KyoceraNewButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "KNBR";
    private static final String INTENT_ACTION_PTT_KEY = "com.kyocera.intent.action.PTT_BUTTON";
    private static final String INTENT_ACTION_SOS_KEY = "com.kyocera.intent.action.SOS_BUTTON";
    private static final String INTENT_ACTION_CAMERA_KEY = "com.kyocera.intent.EXTEND_ACTION_CAMERAKEYEVENT";
    /**
     * Sends one broadcast naming this package as the owner of the PTT, camera and SOS keys.
     */
    public static void assignKeys(Context ctx) {
        final Intent assignkeyIntent = new Intent("com.kyocera.intent.action.assignkey");
        assignkeyIntent.putExtra("android.intent.extra.PACKAGE_NAME", ctx.getPackageName());
        assignkeyIntent.putExtra("assignKeyPtt", "Kyocera");

        assignkeyIntent.putExtra("assignKeyCamera", "Kyocera");
        assignkeyIntent.putExtra("assignKeySos", "Kyocera");
        ctx.sendBroadcast(assignkeyIntent);
    }

    /**
     * Returns the KeyEvent action from EXTRA_KEY_EVENT, or -1 when the extra is missing; -1
     * matches neither ACTION_DOWN nor ACTION_UP, so such intents send nothing.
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
        // After this check, action is non-null, so the string switch below cannot receive null.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (Debugger.getInstance() == null) {
            CoreServiceManager.applyDebugTag(ctx);
            Log.i(LogcatObserver.logTag, TAG + " Broadcast received: " + intent.getAction());
        }
        else {
            Debugger.i(TAG, "Broadcast received: " + intent.getAction());
            Debugger.i(TAG, ButtonEventReceiver.intentToString(intent));
        }

        String action = intent.getAction();

        // note: KeyEvent.ACTION_DOWN is 0
        // note: KeyEvent.ACTION_UP is 1
        int keyEventAction = getKeyEvent(intent);

        // Checked on every broadcast. Example: a PTT press while the service is stopped ignores
        // the down event and opens the main UI once, on the up event.
        if (!ESChatService.isServiceRunning(ctx)) {
            if (action != null && action.equals(INTENT_ACTION_PTT_KEY) && keyEventAction == KeyEvent.ACTION_UP) {
                ESChatService.startMainApp(ctx);
            }
        }
        else {
            switch (action) {
                case INTENT_ACTION_SOS_KEY:
                // The camera key falls through into the SOS branch, so it raises the same SOS down
                // and up broadcasts.
                case INTENT_ACTION_CAMERA_KEY:
                    switch (keyEventAction) {
                        case KeyEvent.ACTION_DOWN:
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.SOS.down"));
                            break;

                        case KeyEvent.ACTION_UP:
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.SOS.up"));
                            break;
                    }
                    break;

                case INTENT_ACTION_PTT_KEY:
                    switch (keyEventAction) {
                        case KeyEvent.ACTION_DOWN:
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.PTT.down"));
                            break;

                        case KeyEvent.ACTION_UP:
                            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.milalia.eptt.android.local.PTT.up"));
                            break;
                    }
                    break;

                // Actions outside the three handled ones are only logged.
                default:
                    Debugger.w(TAG, "Unknown intent received: " + intent.getAction());
                    break;
            }
        }
    }
}
