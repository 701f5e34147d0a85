/*
 * Creates a notification channel on Android 8 and later, or returns the one already registered
 * under the same id.
 */
package app.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationChannels {
    @TargetApi(26)
    public static final NotificationChannel createChannel(
            final Context context,
            final String channelId,
            final String channelName,
            final String channelDesc,
            final int notifyImportance,
            final boolean canShowBadge) {

        NotificationChannel nc = null;
        // Below Android 8 nothing is created and null is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            try {
                // A lookup failure is ignored, leaving nc null so that a new channel is created.
                nc = nm.getNotificationChannel(channelId);
            } catch(Exception ex) {}

            // Just create one if one doesn't already exist
            if (nc == null) {
                // An existing channel is returned as it is, so the name, description, importance
                // and badge arguments take effect only the first time.
                nc = new NotificationChannel(channelId, channelName, notifyImportance);
                nc.setDescription(channelDesc);
                nc.setShowBadge(canShowBadge);
                nm.createNotificationChannel(nc);
            }
        }

        return nc;
    }
}
