/*
 * Fills an Android context menu for a contact and carries out the chosen item: calling, blocking,
 * messaging, map, removal, default callee and favorite actions. populateMenu must run first,
 * because it stores the clicked contact and any other selected contacts in fields that
 * contextMenuSelected reads later. Several outcomes go out through the optional
 * ContactMenuListener or the FavoriteObserver registry.
 */
package com.milalia.eptt.android.contextmenus.handler

import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import app.call3.CalleeCallController
import app.call3.CoreFacade
import util.CallbackRegistry
import com.milalia.eptt.android.contextmenus.contact_list_context_menu
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.DialogUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

class ContactListMenuHandler(
        private val common: CoreFacade,
        private val contactListUseCase: ContactListUseCase,
        private val channels: ChannelListUseCase,
        private val defaultCallee: DefaultCalleeUseCase,
        private val callManager: CalleeCallController,
        private val ucDialog: DialogUseCase
) {
    fun populateMenu(menu: ContextMenu,
                     contact: ContactList.Entry,
                     others: ArrayList<ContactList.Entry> = ArrayList(),
                     inDefaultList: Boolean = false,
                     hasContactInfo: Boolean = false
    ) {
        Debugger.i("CLMH", "contact=$contact,others=${otherSelections.size}")
        // These two fields are the state shared with contextMenuSelected; the list is kept by
        // reference, so a contact appended there later also shows up in the caller's list.
        selectedContact = contact
        otherSelections = others

        contact_list_context_menu(
                common,
                defaultCallee,
                channels,
                contact,
                others,
                inDefaultList,
                hasContactInfo
        ).menus.filter {
            // Only visible entries are added, all in group Menu.FIRST and in the order the builder
            // declared them.
            it.visible
        }.forEachIndexed { _, m ->
            menu.add(Menu.FIRST, m.itemId, Menu.NONE, m.title)
        }
    }

    interface ContactMenuListener {
        fun onSendMessage(contacts: ArrayList<ContactList.Entry>)
        fun onRemoveContacts(contactArr: Array<ContactList.Entry>)
        fun onShowContactInfo(contact: ContactList.Entry)
        fun onShowOnMap(contacts: ArrayList<ContactList.Entry>)
        fun onContactUpdated(contact: ContactList.Entry)
    }

    interface FavoriteObserver {
        fun onFavoriteSet(contact: ContactList.Entry)
    }

    /**
     * Renames the property setter for Java callers, since its default name setListener would clash
     * with the setListener function below.
     */
    @set:JvmName("assignListener")
    var listener: ContactMenuListener? = null
    val favoriteObservers = CallbackRegistry<FavoriteObserver>()
    /**
     * An empty entry until populateMenu stores the clicked contact.
     */
    private var selectedContact = ContactList.Entry()
    private var otherSelections: ArrayList<ContactList.Entry> = ArrayList()

    fun contextMenuSelected(item: MenuItem) {
        Debugger.i("CLMH", "contextMenuSelected itemTitle=${item.title} otherSelectionsSize=${otherSelections.size}")
        when (item.itemId) {
            R.id.alert_call -> callManager.originateContactCall(selectedContact)
            // An unblocked contact gets the block dialog, with true passed as the new state
            // because blocked is false here; an already blocked contact goes to setDoNotDisturb
            // instead.
            R.id.block_calls -> selectedContact.run {
                if (!blocked) {
                    ucDialog.showBlockContactDialog(selectedContact, !selectedContact.blocked)
                } else {
                    contactListUseCase.setDoNotDisturb(selectedContact)
                }
            }
            R.id.send_message -> {
                listener?.let { listener ->
                    // If the selected contact list does not contain the mainly clicked contact, append...
                    var containsAny = containsEntry(otherSelections, selectedContact)
                    if (!containsAny) {
                        otherSelections.add(selectedContact)
                    }
                    listener.onSendMessage(otherSelections)
                }
            }
            R.id.show_on_map -> {
                listener?.let { listener ->
                    // If the selected contact list does not contain the mainly clicked contact, append...
                    var containsAny = containsEntry(otherSelections, selectedContact)
                    if (!containsAny) {
                        otherSelections.add(selectedContact)
                    }
                    listener.onShowOnMap(otherSelections)
                }
            }
            // Unlike send_message and show_on_map, this appends the clicked contact even when no
            // listener is set.
            R.id.remove_contact -> {
                // If the selected contact list does not contain the mainly clicked contact, append...
                var containsAny = containsEntry(otherSelections, selectedContact)
                if (!containsAny) {
                    otherSelections.add(selectedContact)
                }
                listener?.onRemoveContacts(otherSelections.toTypedArray())
            }
            R.id.set_default_callee -> {
                // When channels can be shown, the contact goes onto the channel list; otherwise it
                // becomes the single default callee.
                if (common.canShowChannels()) {
                    channels.setOnChannelList(selectedContact)
                } else {
                    // The old default is read before it is replaced so that both the new and the
                    // previous default rows get onContactUpdated; it is null when no default
                    // existed.
                    val currentDefault = defaultCallee.getDefaultContact()
                    defaultCallee.setDefaultCallee(selectedContact)
                    updateContact(selectedContact)
                    currentDefault?.let { updateContact(currentDefault) }
                }
            }
            R.id.remove_default_callee -> {
                if (common.canShowChannels()) {
                    channels.removeFromChannelList(selectedContact, true)
                } else {
                    // Clearing the default refreshes only the clicked contact's row.
                    defaultCallee.setDefaultCallee(null)
                    updateContact(selectedContact)
                }
            }
            R.id.contact_info -> {
                listener?.onShowContactInfo(selectedContact)
            }
            R.id.set_favorite -> {
                // Every observer registered in favoriteObservers is told about the clicked
                // contact.
                favoriteObservers.notify { onFavoriteSet(selectedContact) }
            }
        }
    }

    // Entries match by id, participants by user id, depending on the type of the given entry
    private fun containsEntry(list: Iterable<Any>, entry: Any): Boolean =
            list.any {
                // Each list element is cast to the type of entry, so the list must hold that same
                // type; an entry of any other type never matches.
                when (entry) {
                    is ContactList.Entry -> (it as ContactList.Entry).id == entry.id
                    is GroupList.Entry -> (it as GroupList.Entry).id == entry.id
                    is GroupMemberList.Entry -> (it as GroupMemberList.Entry).id == entry.id
                    is Participant -> (it as Participant).userId == entry.userId
                    else -> false
                }
            }

    private fun updateContact(contact: ContactList.Entry) = listener?.onContactUpdated(contact)

    /**
     * A null argument is ignored, so this cannot clear the listener; only assigning the property
     * directly can.
     */
    fun setListener(l: ContactMenuListener?) {
        if (l != null)
            listener = l
    }
}
