/*
 * Pairs a recent-call entry with a selection flag and an index for a recent calls list. selected
 * always starts false and is the only field that can change afterwards. equals and hashCode cover
 * selected, entry and selectedIndex.
 */
package app.callevent;

import app.privaren.AbstractCallEntry;
import app.util.CommonUtils;

/**
 * Representation of a Recent Call Entry.
 */
public final class RecentCallItem {
    public boolean selected;
    public final AbstractCallEntry entry;
    public final int selectedIndex;

    public RecentCallItem(AbstractCallEntry entry, int selectedIndex, int mask) {
        // Bit 4 of mask replaces selectedIndex with -1. For example, index 3 with mask 4 stores
        // -1, and with mask 0 it stores 3.
        int index = (mask & 4) != 0 ? -1 : selectedIndex;
        this.selected = false;
        this.entry = entry;
        this.selectedIndex = index;
    }

    @Override
    public final String toString() {
        StringBuilder x = new StringBuilder("RecentCallEntry(selected=");
        x.append(this.selected);
        x.append(", entry=");
        x.append(this.entry);
        x.append(", selectedIndex=");
        return x.append(this.selectedIndex).append(')').toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecentCallItem)) {
            return false;
        }
        RecentCallItem otherObject = (RecentCallItem) other;
        if (this.selected != otherObject.selected) {
            return false;
        }
        if (!CommonUtils.equalsNullable(this.entry, otherObject.entry)) {
            return false;
        }
        return this.selectedIndex == otherObject.selectedIndex;
    }

    @Override
    public final int hashCode() {
        int result = 0;
        // The fold runs over selected, entry and selectedIndex with multiplier 31, matching
        // equals. An unselected item hashes to the entry hash times 31 plus selectedIndex.
        if (this.selected) {
            result = 1;
        }

        result *= 31;

        result = (result + this.entry.hashCode()) * 31;
        return result + this.selectedIndex;
    }
}
