/*
 * Scrolls the contact list's RecyclerView to a stored position when run, doing nothing for a
 * negative position or one past the adapter's entries.
 */
package app.fragment.observers;

import app.binding.RefreshListBaseBinding;
import app.util.CommonUtils;
import com.milalia.eptt.android.adapter.ContactListAdapter;
import com.milalia.eptt.android.fragment.ContactListFragment;

public final class ContactListScrollRunnable implements Runnable {
    public final int position;
    public final ContactListFragment fragment;

    public void run() {
        int i = this.position;
        ContactListFragment contactListFragment = this.fragment;
        ContactListFragment.Companion companion = ContactListFragment.Companion;
        CommonUtils.checkNotNullParam(contactListFragment, "this$0");
        // Negative positions, such as -1, mean there is no target, and the runnable returns
        // without touching the adapter or binding.
        if (i > -1) {
            ContactListAdapter contactListAdapter = contactListFragment.viewAdapter;
            // The adapter is checked before the range test, so an uninitialized adapter fails even
            // when the position would have been skipped.
            if (contactListAdapter == null) {
                CommonUtils.throwUninitialized("viewAdapter");
                throw null;
            } else if (i < contactListAdapter.getEntries().size()) {
                RefreshListBaseBinding refreshListBaseBinding = contactListFragment.binding;
                if (refreshListBaseBinding != null) {
                    refreshListBaseBinding.itemList.scrollToPosition(i);
                } else {
                    CommonUtils.throwUninitialized("binding");
                    throw null;
                }
            }
        }
    }

    public ContactListScrollRunnable(int i, ContactListFragment contactListFragment) {
        this.position = i;
        this.fragment = contactListFragment;
    }
}
