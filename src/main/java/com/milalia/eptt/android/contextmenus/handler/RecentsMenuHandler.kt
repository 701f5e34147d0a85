/*
 * Turns a selection in the recents context menu into listener notifications, dialogs or core
 * calls, chosen by the menu item id. Except for playback, which uses the entry passed in, every
 * branch reads the selectedEntry and selectedGroup fields, so callers must set them before
 * contextMenuItemSelected runs. Playback, delete and send message go to RecentsActions listeners
 * through actionNotifier. Map, default callee and contact-added events go to RecentsCallbacks
 * listeners through callbackNotifier. Blocking opens dialogs, unblocking and adding a contact
 * reach the core service through ESChatServiceConnection, and alert call starts a contact call.
 */
package com.milalia.eptt.android.contextmenus.handler

import android.view.MenuItem
import app.call3.CalleeCallController
import app.call3.ConfigurationApplier
import app.call3.CoreFacade
import app.call3.GroupListController
import app.call3.TalkBurstPlayer
import app.privaren.AbstractCallEntry
import app.privaren.NoCallEntry
import app.layout.AppUtils
import util.CallbackRegistry
import app.util.CommonUtils
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.DialogUseCase
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.DndState
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.core.common.MessageReceiver
import com.milalia.eptt.jcommon.Debugger
import com.milalia.eptt.jcommon.lists.ListHelper
import com.syscom.eptt.android.R

/**
 * Two group controllers and two contact use cases are injected: blocking looks entries up through
 * grpListUsc and conctLUsc, while unblocking and alert call use gluc and cluc.
 */
class RecentsMenuHandler(
    val grpListUsc: GroupListController,
    val cuc: CoreFacade,
    val settings: AppUtils?,
    val conctLUsc: ContactListUseCase,
    val dcu: DefaultCalleeUseCase,
    val cluc: ContactListUseCase,
    val stateUseCase: TalkBurstPlayer?,
    val gluc: GroupListController,
    val callManager: CalleeCallController,
    cfgUc: ConfigurationApplier,
    val ucDialog: DialogUseCase,
    val uiTunable: UiTunables
) {
    /**
     * Contract for listeners registered on actionNotifier, which receive user-driven actions on a
     * recents entry.
     */
    interface RecentsActions {
        fun onPlayback(entry: AbstractCallEntry?)
        fun onSendMessage(receivers: Array<MessageReceiver>?, group: GroupList.Entry?)
        fun onDeleteCall(entry: AbstractCallEntry)
    }

    /**
     * Contract for listeners registered on callbackNotifier, which receive map, contact and
     * default-callee events.
     */
    interface RecentsCallbacks {
        fun onShowOnMap(entry: AbstractCallEntry, receivers: Array<MessageReceiver>?, group: GroupList.Entry?)
        fun onContactAdded()
        fun onDefaultCalleeSet(entryId: Int)
        fun onDefaultCalleeRemoved()
    }

    val actionNotifier = CallbackRegistry<RecentsActions>()
    val callbackNotifier = CallbackRegistry<RecentsCallbacks>()

    // Keep references to currently selected menu entry, needed for menu item selection callback
    var selectedEntry: AbstractCallEntry? = null

    /**
     * Only read here, never assigned; it is passed unchanged as the group argument of onShowOnMap
     * and onSendMessage.
     */
    var selectedGroup: GroupList.Entry? = null
    var selectedContacts: Array<ContactList.Entry>? = null


    /**
     * Dispatches on item.itemId; ids not matched by any branch are ignored.
     */
    fun contextMenuItemSelected(item: MenuItem, callEntry: AbstractCallEntry?) {
        when (item.itemId) {
            R.id.playback -> {
                actionNotifier.notify { onPlayback(callEntry) }
            }
            // The notify block always runs, but onDeleteCall is invoked only when selectedEntry is
            // non-null.
            R.id.delete_call -> actionNotifier.notify {
                selectedEntry?.let {
                    onDeleteCall(it)
                }
            }
            // Receivers are built only for a NoCallEntry; any other entry type gives a null
            // receivers argument.
            R.id.show_on_map -> {
                selectedEntry?.let {
                    callbackNotifier.notify {
                        onShowOnMap(
                            it,
                            buildReceivers(
                                this@RecentsMenuHandler,
                                conctLUsc,
                                it as? NoCallEntry
                            ), selectedGroup
                        )
                    }
                }

            }
            // Unlike show on map, this notifies even when selectedEntry is null, in which case
            // receivers is null.
            R.id.send_message -> actionNotifier.notify {
                onSendMessage(
                    buildReceivers(
                        this@RecentsMenuHandler, conctLUsc,
                        selectedEntry as? NoCallEntry
                    ), selectedGroup
                )
            }
            // Group entries are resolved by groupId and private entries by the originator's user
            // id; if the lookup fails, no dialog is shown.
            R.id.block_calls -> {
                selectedEntry?.let { entry ->
                    if (CommonUtils.isGroupEntry(entry)) {
                        grpListUsc.getGroupByGid(entry.groupId)?.let { group ->
                            ucDialog.showBlockGroupDialog(group, true)
                        }
                    } else {
                        conctLUsc.getEntryByUid(CommonUtils.getOriginatorUserId(entry))
                            ?.let { contact ->
                                ucDialog.showBlockContactDialog(contact, true)
                            }
                    }
                }
            }
            R.id.unblock_calls -> {
                selectedEntry?.let { entry ->
                    if (CommonUtils.isGroupEntry(entry)) {
                        // return@let leaves only the let lambda, so a missing or non-Entry group
                        // ends this branch without any effect.
                        val group = gluc.getGroupByGid(entry.groupId) as? GroupList.Entry ?: return@let
                        // The DndState with false is delivered only while the service is bound;
                        // otherwise the selection is dropped without notice.
                        if (ESChatServiceConnection.bound) {
                            ESChatServiceConnection.coreManager?.service?.coreManager?.let { coreService ->
                                val dndState = DndState(group, false)
                                coreService.onDndStateChanged(dndState)
                            }
                        }
                    } else {
                        val contact =
                            cluc.getEntryByUid(CommonUtils.getOriginatorUserId(entry)) as? ContactList.Entry ?: return@let
                        // Contacts are handled locally through cluc rather than through the core
                        // service used for groups.
                        cluc.setDoNotDisturb(contact)
                    }
                }
            }
            R.id.set_default_callee -> {
                Debugger.i("RMH", "set default callee handled")
                selectedEntry?.let { entry ->
                    when {
                        CommonUtils.isGroupEntry(entry) -> {
                            Debugger.i("RMH", "set default callee group id=${entry.groupId}")
                            callbackNotifier.notify {
                                onDefaultCalleeSet(entry.groupId)
                            }
                        }

                        CommonUtils.isPrivateEntry(entry) -> {
                            Debugger.i(
                                "RMH",
                                "set default callee contact id=${CommonUtils.getOriginatorUserId(entry)}"
                            )
                            callbackNotifier.notify {
                                onDefaultCalleeSet(CommonUtils.getOriginatorUserId(entry))
                            }
                        }
                    }
                }
            }
            // Needs no selected entry, because removing the default callee is not tied to one
            // entry.
            R.id.remove_default_callee -> {
                callbackNotifier.notify { onDefaultCalleeRemoved() }
            }
            R.id.add_to_contact_list -> {
                selectedEntry?.let { callEntry ->
                    CommonUtils.getOriginatorParticipant(callEntry)?.let { participant ->
                        val contact = ContactList.Entry().also {
                            it.id = participant.userId
                            it.username = participant.username
                        }
                        // The list entry is sent to the call session only when bound, yet
                        // onContactAdded below fires either way.
                        if (ESChatServiceConnection.bound) {
                            ESChatServiceConnection.coreManager?.service?.coreManager?.let { service ->
                                service.callSession?.sendListEntry(
                                    ListManagementResponse.LmEntry().also {
                                        it.id = contact.id
                                        it.name = contact.username
                                    }
                                )
                            }
                        }
                        callbackNotifier.notify { onContactAdded() }
                    }
                }
            }
            R.id.alert_call -> {
                selectedEntry?.let { callEntry ->
                    CommonUtils.getOriginatorParticipant(callEntry)?.let { participant ->
                        var contact = cluc.getEntryByUid(participant.userId)
                        if (contact == null) {
                            contact = ContactList.Entry().also {
                                it.id = participant.userId
                                it.username = participant.username
                            }
                        }
                        callManager.originateContactCall(contact)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Keeps each participant who is not the local user and who exists in the contact list. For
         * example, participants [self, A in list, B not in list] give [A]. Without a
         * configuration, the self check compares against user id -1 and a null username.
         */
        private fun buildReceivers(
            handler: RecentsMenuHandler,
            cluc: ContactListUseCase,
            callEntry: NoCallEntry?
        ): Array<MessageReceiver>? {
            var dsts: Array<MessageReceiver>? = null
            val msgReceiverList: MutableList<MessageReceiver> =
                ArrayList<MessageReceiver>()
            if (callEntry != null) {
                for (participant in callEntry.participants) {
                    if (!ListHelper.isSameUser(
                            participant,
                            handler.cuc.configuration?.userId ?: -1,
                            handler.cuc.configuration?.username
                        ) && cluc.getEntryByUid(participant.userId) != null
                    ) {
                        val msgReceiver =
                            MessageReceiver(participant.userId, participant.username)
                        msgReceiverList.add(msgReceiver)
                    }
                }
            }
            // An empty result is returned as null rather than an empty array, so listeners must
            // handle a null receivers argument.
            if (msgReceiverList.isNotEmpty()) {
                dsts = msgReceiverList.toTypedArray()
            }
            return dsts
        }
    }
}
