package app.call3;

import com.milalia.eptt.android.domain.FilterType;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ListManagementResponse;

import java.util.ArrayList;

import app.callevent.ChatContactItem;

/**
 * View contract for the contact list, covering its search text, its filter type and which entries
 * are checked or selected.
 */
public interface ContactListView {
    void addContact(String callTime, long startTime, boolean isGroup);

    boolean filterContactList();

    void setSearchText(String text);

    void setLoading(boolean isLoading);

    void refresh();

    void setFilterType(FilterType filterType);

    void updateEntries(ArrayList<ListManagementResponse.LmEntry> list);

    FilterType getFilterType();

    ContactList getContactList();

    void setSearchEnabled(boolean z);

    ContactList.Entry getContactAt(int position);

    boolean isEmpty();

    xc.g_2<ContactList> getContactListFlow();

    ArrayList<ChatContactItem> toContactItems(ContactList contactList);

    String getSearchText();

    void setListener(ContactListViewCallback listener);

    void setCheckedContact(ContactList.Entry contactEntry, boolean isChecked);

    void selectContact(ContactList.Entry contactEntry);

    void removeContacts(ContactList.Entry[] contacts);

    /**
     * Supplied through setListener; gives the item count and shows toast messages.
     */
    public interface ContactListViewCallback {
        int getCount();

        void showToast(String message);
    }
}
