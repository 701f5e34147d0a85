/*
 * Adapter callback action that hands the adapter's currently selected entries to a listener's
 * onSelectionChanged.
 */
package com.milalia.eptt.android.adapter

internal class AddContactSelectionAction(private val holder: ContactPresenceAdapter) :
    Function1<ContactPresenceAdapter.SelectionListener, Unit> {
    override fun invoke(listener: ContactPresenceAdapter.SelectionListener) {
        listener.onSelectionChanged(holder.selectedEntries)
    }
}
