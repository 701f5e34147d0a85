/*
 * Immutable value of three header name strings, any of which may be null. equals compares each
 * name null-safely, and hashCode is built to stay consistent with it, so equal states always hash
 * alike.
 */
package app.swipe;

import java.util.Objects;

public final class HeaderState {
    public final String displayName;
    public final String customerName;
    public final String departName;

    public HeaderState(String displayName, String customerName, String departName) {
        this.displayName = displayName;
        this.customerName = customerName;
        this.departName = departName;
    }

    @Override
    public String toString() {
        return "HeaderState(displayName=" + displayName + ", customerName=" + customerName + ", departName=" + departName + ')';
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HeaderState)) {
            return false;
        }
        HeaderState headerState = (HeaderState) other;
        // Objects.equals treats two nulls as equal, so two states whose names are all null compare
        // equal.
        if (!Objects.equals(displayName, headerState.displayName)) {
            return false;
        }
        if (!Objects.equals(customerName, headerState.customerName)) {
            return false;
        }
        if (!Objects.equals(departName, headerState.departName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode lets null names hash as zero.
        return 31 * (31 * Objects.hashCode(displayName) + Objects.hashCode(customerName)) + Objects.hashCode(departName);
    }

}
