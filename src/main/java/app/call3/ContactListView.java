package app.call3;

import com.milalia.eptt.android.domain.FilterType;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.ListManagementResponse;

import java.util.ArrayList;

import app.callevent.ChatContactItem;
import kotlinx.coroutines.flow.SharedFlow;

/**
 * View contract for the contact list, covering its search text, its filter type and the search
 * results shown below the filtered contacts.
 */
public interface ContactListView {
    FilterType getFilterType();

    void setFilterType(FilterType filterType);

    void cancelSearchTimer();

    ArrayList<ChatContactItem> filterContacts(ContactList contactList);

    void queryFilter(String filter, long searchDelay, boolean allowLocalMatches);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void removeSearchResult(ContactList.Entry contact);

    void onContactSearchResults(ArrayList<ListManagementResponse.LmEntry> searches);

    ContactList getContactList();

    void setFavoriteContact(ContactList.Entry contact, boolean state);

    void removeContacts(ContactList.Entry[] contacts);

    ContactList.Entry getEntryByUid(int userId);

    void setFilterString(String filterString);

    String getFilterString();

    boolean getAllowLocalMatches();

    void setAllowLocalMatches(boolean allowLocalMatches);

    SharedFlow<ContactList> getContactsFlow();

    void setListener(ContactListViewCallback listener);

    /** How the list is ordered; from sort level 3 favorites come first (ContactComparator). */
    public interface Options {
        int sortLevel();
    }

    /**
     * Supplied through setListener; receives the search text when a search is due.
     */
    public interface ContactListViewCallback {
        int currentSessionId();

        void onSearchText(String text);
    }
}
