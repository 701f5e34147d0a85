/*
 * Callback for building a context menu for one contact entry, which is passed alongside a list of
 * entries.
 */
package app.callback;

import android.view.ContextMenu;

import com.milalia.eptt.core.common.ContactList;

import java.util.ArrayList;

public interface ContactMenuListener {
    void onCreateContextMenu(ContextMenu contextMenu, ContactList.Entry entry, ArrayList<ContactList.Entry> arrayList);
}
