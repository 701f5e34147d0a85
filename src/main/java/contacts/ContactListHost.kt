package contacts

import android.view.View
import app.callevent.ChatContactItem

/**
 * The screen that hosts a contact list adapter: told when a selected row is removed or the whole
 * selection is cleared, and asked to drop its listeners from the list view.
 */
interface ContactListHost {
    fun onContactClick(entry: ChatContactItem)

    fun onItemRemoved(entry: ChatContactItem)

    fun onClear()

    fun detachListeners(view: View)
}
