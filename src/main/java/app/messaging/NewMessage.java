/*
 * Notice of newly arrived message ids in one context, compared by context id and array contents.
 */
package app.messaging;

import java.util.Arrays;

public final class NewMessage {

    public final long contextId;

    public final long[] newMessageIds;

    public NewMessage(final long contextId, final long[] newMessageIds) {
        this.contextId = contextId;
        // The caller's array is kept by reference, so later writes to it change this object's
        // equals, hashCode and toString.
        this.newMessageIds = newMessageIds;
    }

    @Override
    public String toString() {
        return "NewMessage(contextId=" + this.contextId + ", newMessageIds=" + Arrays.toString(this.newMessageIds) + ')';
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof final NewMessage that)) return false;
        if (this.contextId != that.contextId) return false;

        // Arrays.equals compares element by element and treats two null arrays as equal;
        // Arrays.hashCode gives 0 for null, so a null array is tolerated throughout.
        return Arrays.equals(this.newMessageIds, that.newMessageIds);
    }

    @Override
    public int hashCode() {
        int result = 0;
        final long contextIdHash = (int) (this.contextId ^ (this.contextId >>> 32));
        result = 31 * result + (int) (contextIdHash);
        result = 31 * result + Arrays.hashCode(this.newMessageIds);
        return result;
    }
}
