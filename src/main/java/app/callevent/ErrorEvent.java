/*
 * Carries an integer error code with optional extra text. It is printed, compared and hashed by
 * both fields.
 */
package app.callevent;

import app.util.CommonUtils;

/**
 * An error code with optional extra text.
 */
final public class ErrorEvent {
    final public int error;
    final public String extra;

    /**
     * Neither argument is checked, so extra may be passed as null.
     */
    public ErrorEvent(int error, String extra) {
        this.error = error;
        this.extra = extra;
    }

    @Override
    public String toString() {
        StringBuilder x = new StringBuilder("ErrorEvent(error=");
        x.append(this.error);
        x.append(", extra=");
        x.append(this.extra);
        x.append(')');

        return x.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ErrorEvent)) {
            return false;
        }

        ErrorEvent otherObject = (ErrorEvent) other;
        if (this.error != otherObject.error) {
            return false;
        }

        if (!CommonUtils.equalsNullable(this.extra, otherObject.extra)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        String extra = this.extra;
        // A null extra contributes 0, so error 5 with no extra hashes to 155.
        return (this.error * 31 + (extra != null ? extra.hashCode() : 0));
    }

}
