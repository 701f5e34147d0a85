/*
 * Connects a click on a contact list row to the static handleClick of ContactListAdapter's row
 * holder, passing the adapter, contact and holder captured when the listener was created.
 */
package app.contacts;

import android.view.View;

import app.callevent.ChatContactItem;

import com.milalia.eptt.android.adapter.ContactListAdapter;

public final class ContactClickListener implements View.OnClickListener {
    public final ContactListAdapter adapter;
    public final ChatContactItem entry;
    public final ContactListAdapter.ContactListViewHolderContactListItem holder;

    public ContactClickListener(ContactListAdapter adapter, ChatContactItem chatContactItem, ContactListAdapter.ContactListViewHolderContactListItem contactListViewHolderContactListItem) {
        this.adapter = adapter;
        // The entry is fixed at construction, so a row rebound to another contact needs a new
        // listener or its clicks report the old contact.
        this.entry = chatContactItem;
        this.holder = contactListViewHolderContactListItem;
    }

    @Override
    public final void onClick(View view) {
        ContactListAdapter.ContactListViewHolderContactListItem.handleClick(adapter, entry, holder);
    }
}
