/*
 * Reports whether Do Not Disturb is on by reading the notification manager's current interruption
 * filter; the alarms-only, none and priority filters count as on.
 */
package app.audio3;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;

@TargetApi(23)
public final class DoNotDisturbUtil {
    public static boolean isDoNotDisturbEnabled(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // -1 matches no filter constant, so a missing manager returns false, as do the all and
        // unknown filters.
        int interruptionFilter = -1;

        if (null != notificationManager) {
            interruptionFilter = notificationManager.getCurrentInterruptionFilter();
        }

        if (NotificationManager.INTERRUPTION_FILTER_ALARMS == interruptionFilter ||
                NotificationManager.INTERRUPTION_FILTER_NONE == interruptionFilter ||
                NotificationManager.INTERRUPTION_FILTER_PRIORITY == interruptionFilter) {
            return true;
        } else {
            return false;
        }
    }
}
