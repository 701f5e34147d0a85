/*
 * Handles the app's alarm broadcast: when the action matches, it first lets the statically
 * registered timer manager process the alarm, then restarts the service if it was not running. The
 * running check is taken before the alarm is handled, and a null manager means the alarm only
 * serves to restart the service.
 */
package com.milalia.eptt.android.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.core3.AlarmTimerManager;
import app.core3.LogcatObserver;

/**
 * Receives the alarm broadcast, forwards it to the registered timer manager and restarts the
 * service when it is not running.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Shared by every receiver instance because the system creates a new receiver per broadcast,
     * so the manager must be set through setUtil beforehand.
     */
    public static AlarmTimerManager util;

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isRunning = ESChatService.isServiceRunning(context);

        Log.w("AlarmReceiver", "onReceive: " + context + ", " + isRunning);

        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.milalia.eptt.android.common.core.ALARM")) {
            // Copied to a local so a concurrent setUtil cannot change the value between the null
            // check and the call.
            AlarmTimerManager util = AlarmReceiver.util;
            if (util != null) {
                util.handleAlarmIntent();
            }

            if (!isRunning) {
                CoreServiceManager.applyDebugTag(context);

                Log.w(LogcatObserver.logTag, "ESChatManager not running. Start it: " + Build.VERSION.SDK_INT);
                ESChatService.checkKeyStoreAndStartService(context, false);
            }
        }
    }

    public static void setUtil(AlarmTimerManager util) {
        AlarmReceiver.util = util;
    }
}
