/*
 * Wraps a group entry with the state a group list row needs. selected and filteredOut are mutable
 * and start false, while searchResult and divider are fixed when the item is built. equals and
 * hashCode cover the entry and all four flags, so two rows match only when both entry and state
 * agree.
 */
package app.callevent;

import app.util.CommonUtils;
import com.milalia.eptt.core.common.GroupList;

/**
 * Representation of a Group with its list state.
 */
public final class ChatGroupItem {
    public final GroupList.Entry groupEntry;
    public boolean selected = false; // true if the group is selected
    public boolean filteredOut = false; // true if item was filtered out
    public final boolean searchResult; // true if item is a search result
    public final boolean divider; // true if item is a divider

    public ChatGroupItem(GroupList.Entry entry) {
        // Mask 0 clears nothing, so both fixed flags come out false only because false is passed
        // for them.
        this(entry, false, false, 0);
    }

    public ChatGroupItem(GroupList.Entry entry, boolean searchResult, boolean divider, int mask) {
        this.groupEntry = entry;
        // Bit 8 of mask forces searchResult false and bit 16 forces divider false. Mask 24 with
        // both arguments true still gives false for both.
        this.searchResult = (mask & 8) != 0 ? false : searchResult;
        this.divider = (mask & 16) != 0 ? false : divider;
    }

    @Override
    public final String toString() {
        StringBuilder x = new StringBuilder("ESChatGroup(groupEntry=");
        x.append(this.groupEntry);
        x.append(", isSelected=");
        x.append(this.selected);
        x.append(", isFilteredOut=");
        x.append(this.filteredOut);
        x.append(", isSearchResult=");
        x.append(this.searchResult);
        x.append(", isDivider=");
        return x.append(this.divider).append(')').toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatGroupItem)) {
            return false;
        }
        ChatGroupItem otherObject = (ChatGroupItem) other;
        if (!CommonUtils.equalsNullable(this.groupEntry, otherObject.groupEntry)) {
            return false;
        }
        if (this.selected != otherObject.selected) {
            return false;
        }
        if (this.filteredOut != otherObject.filteredOut) {
            return false;
        }
        if (this.searchResult != otherObject.searchResult) {
            return false;
        }
        return this.divider == otherObject.divider;
    }

    @Override
    public final int hashCode() {
        // Uses the same multiplier-31 fold, in the same field order equals checks. Flipping
        // selected or filteredOut on a stored item changes its hash.
        int hash = this.groupEntry.hashCode() * 31;
        int selectedHash = this.selected ? 1 : 0;

        hash = (hash + selectedHash) * 31;
        int filteredOutHash = this.filteredOut ? 1 : 0;
        hash = (hash + filteredOutHash) * 31;
        int searchResultInt = this.searchResult ? 1 : 0;
        int dividerInt = this.divider ? 1 : 0;
        return (hash + searchResultInt) * 31 + dividerInt;
    }
}
