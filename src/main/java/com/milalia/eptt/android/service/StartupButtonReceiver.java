/*
 * Receiver that only starts the main UI, and only while the service is not running, when a PTT key
 * release is reported. It accepts either the dedicated key-up action or a hard-key report or press
 * intent whose key code is KEYCODE_PTT and report type KEY_ACTION_UP. android.intent.action.PTT is
 * ignored entirely, and nothing happens while the service runs.
 */
package com.milalia.eptt.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.core3.LogcatObserver;

import com.milalia.eptt.jcommon.Debugger;

public class StartupButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "SSBR";
    private static final String INTENT_ACTION_PTT = "android.intent.action.PTT";
    private static final String INTENT_ACTION_SAMSUNG1 = "com.samsung.android.knox.intent.action.HARD_KEY_REPORT";
    private static final String INTENT_ACTION_SAMSUNG2 = "com.samsung.android.knox.intent.action.HARD_KEY_PRESS";
    private static final String INTENT_ACTION_PTT_KEY_UP = "com.sonim.intent.action.PTT_KEY_UP"; // this is the one of interest
    private static final String EXTRA_KEY_CODE = "com.samsung.android.knox.intent.extra.KEY_CODE";
    private static final String EXTRA_REPORT_TYPE = "com.samsung.android.knox.intent.extra.KEY_REPORT_TYPE";
    private static final int KEY_ACTION_UP = 2;
    private static final int KEYCODE_PTT = 1015; // this is the one of interest

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // A null intent gives a null action, which passes the outer check but fails the action !=
        // null test below, so it only logs.
        String action = intent != null ? intent.getAction() : null;
        if (Debugger.getInstance() == null) {
            CoreServiceManager.applyDebugTag(ctx);
            Log.i(LogcatObserver.logTag, TAG + " Broadcast received: " + action);
        }
        else {
            Debugger.i(TAG, "Broadcast received: " + action);
        }

        // The generic PTT action, matched without regard to case, skips all handling here.
        if (action == null || !action.equalsIgnoreCase(INTENT_ACTION_PTT)) {


            if (!ESChatService.isServiceRunning(ctx)) {
                // Example: a hard-key report with key code 1015 and report type 2 opens the main
                // UI; a missing extra reads as 0 and fails the match.
                if (action != null && (
                        action.equalsIgnoreCase(INTENT_ACTION_PTT_KEY_UP)
                                || (
                                (
                                        action.equalsIgnoreCase(INTENT_ACTION_SAMSUNG1)
                                                || action.equalsIgnoreCase(INTENT_ACTION_SAMSUNG2)
                                )
                                        && intent.getIntExtra(EXTRA_KEY_CODE, 0) == KEYCODE_PTT
                                        && intent.getIntExtra(EXTRA_REPORT_TYPE, 0) == KEY_ACTION_UP))) {
                    ESChatService.startMainApp(ctx);
                }
            }
        }
    }
}
