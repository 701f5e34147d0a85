/*
 * Builds the PendingIntent that a notification action fires to start a call from the app's main
 * activity, aimed at either a group or a list of contacts. MessageNotifier passes its sender and
 * group here for the PTT action.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Intent;

import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.core.common.MessageReceiver;

import java.util.ArrayList;
import java.util.Arrays;

import app.dynamite.ContactNameFormatter;

public final class CallIntentFactory {
    public ESChatService service;

    public CallIntentFactory(ESChatService service) {
        this.service = service;
    }

    /**
     * Returns null when there is neither a group nor a non-null first contact. When both are
     * given, the group wins and the contacts are dropped.
     */
    public PendingIntent startCallPendingIntent(MessageReceiver[] contactData, MessageReceiver groupData, int callType, int method){
        PendingIntent pi = null;

        if ((contactData != null && contactData.length > 0 && contactData[0] != null) || groupData != null) {
            Intent ci = new Intent(service, ContactNameFormatter.getActivityClass(service));
            ci.setAction("com.milalia.eptt.android.intent.action.START_CALL");
            ci.putExtra("com.milalia.eptt.android.intent.extra.START_CALL", true);

            if (groupData != null) {
                ci.putExtra("type", 1);
                ci.putExtra("group", groupData);
            } else {
                ci.putExtra("type", 0);
                ci.putExtra("contacts", new ArrayList<>(Arrays.asList(contactData)));
            }

            // callType travels as the "requestCode" extra, while method becomes the PendingIntent
            // request code. FLAG_CANCEL_CURRENT replaces any earlier intent under that code, and
            // ONE_SHOT lets it fire once.
            ci.putExtra("requestCode", callType);
            pi = PendingIntent.getActivity(service, method, ci,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        return pi;
    }

}
