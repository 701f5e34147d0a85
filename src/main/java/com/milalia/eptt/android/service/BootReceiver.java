/*
 * Reacts to the boot-completed broadcast in two independent steps: it starts the service when
 * ESChatService allows it, and, when the platform tunables say the app has no other way to be
 * started, it opens the launch activity. Any other action, or a null intent, is only logged.
 */
package com.milalia.eptt.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;

import app.core3.LogcatObserver;
import app.dynamite.ContactNameFormatter;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Applied before any logging so the boot path logs under the same debug tag as the rest of
        // the service.
        CoreServiceManager.applyDebugTag(context);

        String action = intent != null ? intent.getAction() : null;

        if (intent != null) {
            Log.i(LogcatObserver.logTag, "BootReceiver: onReceive, action=" + intent.getAction());
        }
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)){
            if (ESChatService.canStartService(context)) {
                Log.i(LogcatObserver.logTag, "BootReceiver: Power on start enabled: " + Build.VERSION.SDK_INT);
                ESChatService.checkKeyStoreAndStartService(context,true);
            } else {
                Log.i(LogcatObserver.logTag, "BootReceiver: Power on start disabled or no config or already started by app layer");
            }

            // Checked regardless of whether the service was started above.
            if (PlatformTunablesHelper.tunables().hasNoWayToStartApp) {
                Log.i(LogcatObserver.logTag, "No way to start app. Launch UI now.");
                Class ActivityClass = ContactNameFormatter.getLaunchActivity(context);
                // A null class means no launch activity could be resolved, so no UI is opened.
                if (ActivityClass != null) {
                    Intent launchIntent = new Intent(context, ActivityClass);
                    // NEW_TASK is needed because a receiver context is not an activity and has no
                    // task to start the activity in.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    context.startActivity(launchIntent);
                }
            }
        }
    }

}
