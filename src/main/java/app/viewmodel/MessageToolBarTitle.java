/*
 * Holds a toolbar title as a string resource id plus a label. It has value equality over both
 * fields and a copy helper that works like a data class copy.
 */
package app.viewmodel;

import java.util.Objects;

public final class MessageToolBarTitle {

    public final int resId;
    public final String label;

    public MessageToolBarTitle(int resId, final String label) {
        this.resId = resId;
        this.label = label;
    }

    // Bits in mask select which values are taken from title instead of the arguments.
    public static MessageToolBarTitle copy(MessageToolBarTitle title, int resId, String string, int mask) {
        if ((mask & 1) != 0) {
            resId = title.resId;
        }
        if ((mask & 2) != 0) {
            string = title.label;
        }
        return new MessageToolBarTitle(resId, string);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof MessageToolBarTitle)) {
            return false;
        } else {
            MessageToolBarTitle other = (MessageToolBarTitle) o;
            if (this.resId != other.resId) {
                return false;
            } else {
                return Objects.equals(this.label, other.label);
            }
        }
    }

    @Override
    public final int hashCode() {
        // The hash is the resId hash times 31 plus the label's hash, which matches equals because
        // equals compares both fields.
        int hashCode = Integer.hashCode(this.resId);
        return hashCode * 31 + this.label.hashCode();
    }

    @Override
    public final String toString() {
        return "MessToolBarTitle(resId=" + this.resId + ", string=" + this.label + ')';
    }
}
