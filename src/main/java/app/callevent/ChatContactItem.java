/*
 * Holds one contact entry plus its list flags (selected, filteredOut, searchResult, divider) for a
 * chat contact list. Only the five-argument constructor assigns fields, and the shorter
 * constructors pass selected and filteredOut as false. copy builds a separate item around a clone
 * of the entry with the same four flags. equals and hashCode cover the entry and all four flags.
 */
package app.callevent;

import app.util.CommonUtils;
import com.milalia.eptt.core.common.ContactList;

public final class ChatContactItem {
    public final ContactList.Entry contactEntry;
    public boolean selected;
    public boolean filteredOut;
    public boolean searchResult;
    public boolean divider;

    public ChatContactItem(ContactList.Entry entry) {
        this(entry, false, false, false, false);
    }

    public ChatContactItem(ContactList.Entry entry, boolean searchResult, boolean divider) {
        this(entry, false, false, searchResult, divider);
    }

    /**
     * Bit 8 of mask forces searchResult to false and bit 16 forces divider to false. For example,
     * mask 24 yields both false whatever was passed, while mask 0 keeps both arguments.
     */
    public ChatContactItem(ContactList.Entry entry, boolean searchResult, boolean divider, int mask) {
        this(entry, false, false, (mask & 8) != 0 ? false : searchResult, (mask & 16) != 0 ? false : divider);
    }

    public final ChatContactItem copy() {
        ContactList.Entry clone = this.contactEntry.clone();
        // The clone result is checked against null before the new item is built around it.
        CommonUtils.checkNotNullWithMessage(clone, "contactEntry.clone()");
        return new ChatContactItem(clone, this.selected, this.filteredOut, this.searchResult, this.divider);
    }

    @Override
    public final String toString() {
        StringBuilder x = new StringBuilder("ESChatContact(contactEntry=");
        x.append(this.contactEntry);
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
        if (!(other instanceof ChatContactItem)) {
            return false;
        }
        ChatContactItem otherObject = (ChatContactItem) other;
        if (!CommonUtils.equalsNullable(this.contactEntry, otherObject.contactEntry)) {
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
        // Folds the entry hash and the four flags with multiplier 31, in the same order equals
        // compares them. With every flag false the result is the entry hash times 31 to the fourth
        // power. Because the flags are mutable and hashed, change them only while the item is not
        // a key in a hash-based collection.
        int hash = this.contactEntry.hashCode() * 31;
        int selectedHash = this.selected ? 1 : 0;

        hash = (hash + selectedHash) * 31;
        int filteredOutHash = this.filteredOut ? 1 : 0;
        hash = (hash + filteredOutHash) * 31;
        int searchResultHash = this.searchResult ? 1 : 0;
        int dividerHash = this.divider ? 1 : 0;
        return (hash + searchResultHash) * 31 + dividerHash;
    }

    public ChatContactItem(ContactList.Entry contactEntry, boolean selected, boolean filteredOut, boolean searchResult, boolean divider) {
        this.contactEntry = contactEntry;
        this.selected = selected;
        this.filteredOut = filteredOut;
        this.searchResult = searchResult;
        this.divider = divider;
    }

}
