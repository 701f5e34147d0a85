/*
 * Holds an immutable pair of flags with value equality. Two states are equal exactly when both
 * flags match, and hashCode agrees with equals.
 */
package app.messaging.ui;

// Which actions the message list offers: delete and mark as read
public final class MessListActionState {
    public final boolean showDelete;
    public final boolean showMarkAsRead;

    public MessListActionState(boolean showDelete, boolean showMarkAsRead) {
        this.showDelete = showDelete;
        this.showMarkAsRead = showMarkAsRead;
    }

    @Override
    public String toString() {
        return "MessListActionState(showDelete=" + this.showDelete + ", showMarkAsRead=" + this.showMarkAsRead + ')';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so comparing with null returns false.
        if (!(obj instanceof MessListActionState)) {
            return false;
        }
        MessListActionState messListActionState = (MessListActionState) obj;
        return this.showDelete == messListActionState.showDelete && this.showMarkAsRead == messListActionState.showMarkAsRead;
    }

    @Override
    public int hashCode() {
        int showDelete = this.showDelete ? 1 : 0;
        // Hash is delete * 31 + markAsRead, so the four combinations give 0, 1, 31 and 32. For
        // example, delete only gives 31.
        int result = showDelete * 31;
        int showMarkAsRead = this.showMarkAsRead ? 1 : 0;
        return result + showMarkAsRead;
    }
}
