/*
 * Compares ChatContactItem entries for a contact list. It reads the sort level from the
 * ContactListUseCase's list options on every call, so a changed option takes effect on the next
 * sort. Presence decides first, then favorites when enabled, and ties fall through to a comparison
 * of the formatted names.
 */
package app.call3;

import app.callevent.ChatContactItem;
import app.dynamite.ContactNameFormatter;
import com.milalia.eptt.android.domain.ContactListUseCase;
import java.util.Comparator;

// Orders contacts with visible presence first, then favorites first when the list's sort level is at least 3,
// then by formatted name.
public final class ContactComparator implements Comparator {
    public final ContactListUseCase contactList;

    public ContactComparator(ContactListUseCase contactList) {
        this.contactList = contactList;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        ChatContactItem left = (ChatContactItem) lhs;
        ChatContactItem right = (ChatContactItem) rhs;
        ContactListView.Options listOptions = this.contactList.listOptions;
        byte favoritesFirst;
        // Favorites-first ordering applies only from sort level 3 up, and it is off when the list
        // has no options.
        if (listOptions != null && listOptions.sortLevel() >= 3) {
            favoritesFirst = 1;
        } else {
            favoritesFirst = 0;
        }

        // A null item sorts ahead of any other: a null left returns MIN_VALUE and a null right
        // returns MAX_VALUE, both of which place the null first. For example, compare(null, x) is
        // negative and compare(x, null) is positive.
        if (left != null && (!ContactListUseCase.hasVisiblePresence(left.contactEntry)
            || right == null || ContactListUseCase.hasVisiblePresence(right.contactEntry))) {
            if (right != null && (ContactListUseCase.hasVisiblePresence(left.contactEntry)
                || !ContactListUseCase.hasVisiblePresence(right.contactEntry))) {
                return favoritesFirst != 0 && left.contactEntry.favorite && !right.contactEntry.favorite
                    ? Integer.MIN_VALUE
                    : (favoritesFirst != 0 && !left.contactEntry.favorite && right.contactEntry.favorite
                    ? Integer.MAX_VALUE
                    : kotlin.comparisons.ComparisonsKt.compareValues(ContactNameFormatter.formatName(left.contactEntry, true),
                    ContactNameFormatter.formatName(right.contactEntry, true)));
            } else {
                return Integer.MAX_VALUE;
            }
        } else {
            return Integer.MIN_VALUE;
        }
    }
}
