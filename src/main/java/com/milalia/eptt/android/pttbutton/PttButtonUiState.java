/*
 * Lists each look the push-to-talk button can take. Every state has a debug text, a string
 * resource for its label, a drawable resource for its background, and a flag for whether the
 * button accepts presses. Several states share a label or a drawable and differ only in the other;
 * FLOOR_TAKEN and FLOOR_TAKEN_PRESSABLE, for instance, show the same text over the rx and the idle
 * drawables.
 */
package com.milalia.eptt.android.pttbutton;

import androidx.annotation.Keep;
import androidx.annotation.StringRes;

import com.syscom.eptt.android.R;

@Keep
public enum PttButtonUiState {

    GREY_CS_CALL("grey cs call", R.string.cs_call_active, R.drawable.ptt_button_in_call_rx, true),
    GREY_PUSH_TO_TALK("grey idle", R.string.pushToTalk, R.drawable.ptt_button_in_call_rx, true),
    GREEN_PUSH_TO_TALK("green idle", R.string.pushToTalk, R.drawable.ptt_button_idle, true),
    GREEN_PUSH_TO_ALERT("green idle remote", R.string.pushToAlert, R.drawable.ptt_button_idle, true),
    WAITING("waiting", R.string.waitForFloor, R.drawable.ptt_button_waiting_for_floor, true),
    FLOOR_TAKEN_RELEASE("floor taken release ptt", R.string.releasePtt, R.drawable.ptt_button_in_call_rx, true),
    FLOOR_TAKEN("floor taken", R.string.floorTaken, R.drawable.ptt_button_in_call_rx, true),
    FLOOR_TAKEN_PRESSABLE("floor taken non tx", R.string.floorTaken, R.drawable.ptt_button_idle, true),
    FLOOR_GRANTED("floor granted", R.string.releaseToStop, R.drawable.ptt_button_in_call_pressed, true),
    /**
     * This is the only state built with pressable false.
     */
    GREY_LISTEN_ONLY("monitor only", R.string.monitor_only, R.drawable.ptt_button_in_call_rx, false),
    PUSH_TO_LISTEN("push to monitor", R.string.pushToMonitor, R.drawable.ptt_button_idle, true),
    ;
    /**
     * Free-form text for logs, not a resource.
     */
    private final String debug;
    private final int label;
    /**
     * Despite its name, this field holds a drawable resource id, so load it as a drawable, not as
     * a color.
     */
    private final int backgroundColor;
    private final boolean pressable;

    PttButtonUiState(final String debug,
                     @StringRes final int label,
                     final int backgroundColor,
                     final boolean pressable) {
        this.debug = debug;
        this.label = label;
        this.backgroundColor = backgroundColor;
        this.pressable = pressable;
    }

    public final String getDebug() {
        return debug;
    }

    public final int getLabel() {
        return label;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final boolean getPressable() {
        return pressable;
    }

}
