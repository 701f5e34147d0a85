/*
 * Comparator that orders service-connection callbacks by their priority field.
 */
package com.milalia.eptt.android;

import app.layout.AppUtils;

import com.milalia.eptt.android.ESChatServiceConnection.Callback;

import java.util.Comparator;

// orders callbacks by descending priority
public final  class CallbackPriorityComparator<T> implements Comparator<Callback> {
    public int compare(Callback a, Callback b) {
        // b's priority is passed first, so for priorities 5 and 1 the order is 5, then 1.
        return AppUtils.compareNullable(Integer.valueOf(b.priority), Integer.valueOf(a.priority));
    }
}
