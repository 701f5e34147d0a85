/*
 * Closed set of actions on the recent-items list. Two are field-free singletons, and one carries
 * the top item id and the last selected id to be saved.
 */
package app.ui2;

public abstract class RecentItemAction {

    public static final class ResetTop extends RecentItemAction {
        /**
         * ResetTop and ClearSelection have no fields and do not override equals, so they compare
         * by identity. Code should always use the shared instance.
         */
        public static final ResetTop instance = new ResetTop();
    }

    public static final class ClearSelection extends RecentItemAction {
        public static final ClearSelection instance = new ClearSelection();
    }

    public static final class SaveTopItemAndLastSelectedItemId extends RecentItemAction {

        public final long topItemId;
        public final long lastSelectedItemId;

        public SaveTopItemAndLastSelectedItemId(long topItemId, long lastSelectedItemId) {
            this.topItemId = topItemId;
            this.lastSelectedItemId = lastSelectedItemId;
        }

        @Override public final boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof SaveTopItemAndLastSelectedItemId)) return false;
            SaveTopItemAndLastSelectedItemId that = (SaveTopItemAndLastSelectedItemId) other;
            if (topItemId != that.topItemId) return false;
            if (lastSelectedItemId != that.lastSelectedItemId) return false;
            return true;
        }

        @Override public final int hashCode() {
            long j = topItemId;
            // Folds each long into an int by XOR-ing its high and low halves. For example,
            // topItemId 5 and lastSelectedItemId 7 give 5*31+7 = 162.
            int result = (int) (j ^ (j >>> 32));
            long itemId = lastSelectedItemId;
            return result * 31 + (int) (itemId ^ (itemId >>> 32));
        }

        @Override public final String toString() {
            // The printed label is "lastSelected", not the field name lastSelectedItemId.
            return "SaveTopItemAndLastSelectedItemId(topItemId=" + topItemId
                    + ", lastSelected=" + lastSelectedItemId + ')';
        }
    }
}
