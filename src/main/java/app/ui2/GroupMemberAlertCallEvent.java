/*
 * Value event that wraps a single alert call. Equality is decided only by the calls, through
 * CommonUtils.equalsNullable.
 */
package app.ui2;

import app.audio3.CallInfo;
import app.util.CommonUtils;

public final class GroupMemberAlertCallEvent {

    public final CallInfo alertCall;

    public GroupMemberAlertCallEvent(CallInfo alertCall) {
        this.alertCall = alertCall;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GroupMemberAlertCallEvent)) return false;
        GroupMemberAlertCallEvent that = (GroupMemberAlertCallEvent) other;
        if (!CommonUtils.equalsNullable(alertCall, that.alertCall)) return false;
        return true;
    }

    @Override public final int hashCode() {
        // Takes the call's own hash, or 0 when the call is null. With no other fields, nothing is
        // combined with it.
        return alertCall == null ? 0 : alertCall.hashCode();
    }

    @Override public final String toString() {
        return "GroupMemberAlertCallEvent(alertCall=" + alertCall + ')';
    }
}
