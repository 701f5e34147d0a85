/*
 * Broadcast receiver that forwards interruption-filter (do-not-disturb) changes to registered
 * FilterChangeListener objects. The owner registers it with its own filter field, which matches
 * only ACTION_INTERRUPTION_FILTER_CHANGED.
 */
package com.milalia.eptt.android.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public final class DndFilterReceiver extends BroadcastReceiver {

    public interface FilterChangeListener {
        void onFilterChanged(int filter);
    }

    public ArrayList<FilterChangeListener> listeners;
    public IntentFilter filter;

    public DndFilterReceiver() {
        listeners = new ArrayList<>();
        filter = new IntentFilter();
        filter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (context != null && intent != null) {
            final String action = intent.getAction();
            // Nothing is delivered when either argument or the NotificationManager is null.
            if (NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED.equals(action)) {
                final NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    for (final FilterChangeListener listener : listeners) {
                        // The filter is read again from NotificationManager for each listener
                        // rather than once per broadcast.
                        listener.onFilterChanged(notificationManager.getCurrentInterruptionFilter());
                    }
                }
            }
        }
    }

}
