/*
 * Records which message row was long-pressed: the entry and its bind-time position are stored as a
 * new ContextItem in the adapter's pendingLongPress. The view is then marked pressed, and false is
 * returned so the long press is not consumed and other long-click handling, such as a context
 * menu, can still run.
 */
package app.contacts;

import android.view.View;

import app.contextmenu.ContextItem;
import app.messaging.ContactEntry;

public final class MessageLongClickListener implements View.OnLongClickListener {

    public final MessageListAdapter adapter;
    public final ContactEntry entry;
    public final int position;

    public MessageLongClickListener(MessageListAdapter adapter, ContactEntry entry, int position) {
        this.adapter = adapter;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        MessageListAdapter adapter = this.adapter;
        ContactEntry entry = this.entry;
        int position = this.position;

        adapter.pendingLongPress = new ContextItem<ContactEntry>(entry, position);

        view.setPressed(true);
        return false;
    }
}
