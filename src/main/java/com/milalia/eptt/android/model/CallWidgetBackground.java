/*
 * Maps each call widget state to the drawable resource id its background uses, returned by getId.
 */
package com.milalia.eptt.android.model;

import androidx.annotation.Keep;

import com.syscom.eptt.android.R;

@Keep
public enum CallWidgetBackground {
    Idle(R.drawable.talker_view),
    Granted(R.drawable.talker_view_grant),
    WaitingForFloor(R.drawable.call_idle_border),
    Emergency(R.drawable.talker_view_emergency),
    ;

    private final int id;

    CallWidgetBackground(int id) {  this.id = id; }

    public final int getId() {
        return this.id;
    }
}
