/*
 * Pairs each call floor state with the border drawable and status string resource that the in-call
 * screen shows, and @Keep stops code shrinking from removing or renaming the enum.
 */
package com.milalia.eptt.android.model;

import androidx.annotation.Keep;

import com.syscom.eptt.android.R;

@Keep
public enum UiCallFloorStates {
    IDLE(R.drawable.call_idle_border, R.string.call_idle),
    EMERGENCY(R.drawable.call_idle_border, R.string.emergency),
    /**
     * GRANTED is the only state drawn with the transmitting border; every other state uses the
     * idle border.
     */
    GRANTED(R.drawable.transmitting_border, R.string.transmitting),
    TAKEN(R.drawable.call_idle_border, R.string.empty),
    REVOKE(R.drawable.call_idle_border, R.string.call_idle),
    DENY(R.drawable.call_idle_border, R.string.call_idle),
    WaitingForFloor(R.drawable.call_idle_border, R.string.waitForFloor),
    ;

    private final int inCallBorderId;
    private final int stringId;

    UiCallFloorStates(final int inCallBorderId, final int stringId) {
        this.inCallBorderId = inCallBorderId;
        this.stringId = stringId;
    }

    public final int getInCallBorderId() {
        return inCallBorderId;
    }

    public final int getStringId() {
        return stringId;
    }
}
