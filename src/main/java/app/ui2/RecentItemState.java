package app.ui2;

/**
 * Immutable value holding the top item id and the selected item id of the recent-items list.
 * Equality compares both ids.
 */
public final class RecentItemState {

    public final long topId;
    public final long selectedItemId;

    public RecentItemState(long topId, long selectedItemId) {
        this.topId = topId;
        this.selectedItemId = selectedItemId;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RecentItemState)) return false;
        RecentItemState that = (RecentItemState) other;
        if (topId != that.topId) return false;
        if (selectedItemId != that.selectedItemId) return false;
        return true;
    }

    @Override public final int hashCode() {
        long j = topId;
        // XOR of the high and low 32 bits. For example, topId 4294967296 (1L<<32) gives
        // 4294967297, which casts to int 1. With selectedItemId 2 the result is 1*31+2 = 33.
        int result = (int) (j ^ (j >>> 32));
        long itemId = selectedItemId;
        return result * 31 + (int) (itemId ^ (itemId >>> 32));
    }

    @Override public final String toString() {
        return "RecentItemState(topId=" + topId + ", selectedItemId="
                + selectedItemId + ')';
    }
}
