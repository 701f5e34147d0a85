/*
 * Helpers for touch handling: names for motion action codes, a rule for when an alert-call view
 * should close, and API level checks.
 */
package app.ui2;

import android.os.Build;

import app.audio3.CallInfo;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class KeyActionUtils {

    // Motion event action names by action code.
    public static final Map<Integer, String> actionNames = MapsKt.mapOf(
            new Pair<>(0, "ACTION_DOWN"),
            new Pair<>(1, "ACTION_UP"),
            new Pair<>(2, "ACTION_MOVE"),
            new Pair<>(3, "ACTION_CANCEL"),
            new Pair<>(4, "ACTION_OUTSIDE"),
            new Pair<>(5, "ACTION_POINTER_DOWN"),
            new Pair<>(6, "ACTION_POINTER_UP"),
            new Pair<>(7, "ACTION_HOVER_MOVE"),
            new Pair<>(8, "ACTION_SCROLL"),
            new Pair<>(9, "ACTION_HOVER_ENTER"),
            new Pair<>(10, "ACTION_HOVER_EXIT"),
            new Pair<>(11, "ACTION_BUTTON_PRESS"),
            new Pair<>(12, "ACTION_BUTTON_RELEASE")
    );

    public static final boolean shouldDismissOnAction(CallInfo alertCall, int action) {
        // Whatever the action, the view is dismissed when the alert call is active and its floor
        // is held. It is also dismissed on action 3 or 4, which actionNames lists as ACTION_CANCEL
        // and ACTION_OUTSIDE.
        if ((alertCall != null && alertCall.isActiveCall() && alertCall.isFloorHeld()) || action == 3 || action == 4) {
            return true;
        }
        // Otherwise only ACTION_DOWN (0) dismisses. For example, action 1 (ACTION_UP) with no held
        // floor returns false.
        return action == 0;
    }

    /**
     * API 29 is Android 10 (Q) and API 24 is Android 7.0 (N), which matches the two method names.
     */
    public static final boolean isApiAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static final boolean isApiAtLeastN() {
        return Build.VERSION.SDK_INT >= 24;
    }
}
