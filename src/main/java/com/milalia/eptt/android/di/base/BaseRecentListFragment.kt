/*
 * Shows a list of recent calls in a RecyclerView and serves as the listener for both the recents
 * adapter and the recents context-menu handler. onCreateView must run first to set the binding.
 * onViewCreated then restores the saved selection ids, builds the adapter, registers the fragment
 * with the adapter and the menu handler, and observes the list view model; onDestroyView undoes
 * both registrations. A long press resolves the entry, its contacts and its group onto the menu
 * handler before the menu is built, and a chosen item is passed back to that handler. Playback and
 * messaging helpers only push state into their view models.
 */
package com.milalia.eptt.android.di.base

import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.contacts.RecentsAdapter
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.contextmenus.handler.RecentsMenuHandler
import com.milalia.eptt.android.contextmenus.recents_list_context_menu
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewmodel.CallViewModel
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.android.viewmodel.RecentsListViewModel
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.MessageReceiver
import com.milalia.eptt.jcommon.Debugger
import com.milalia.eptt.jcommon.lists.ListHelper
import com.syscom.eptt.android.R
import app.binding.AbstractListBinding
import helpers.adhocGroupName
import helpers.isAdhocGroup
import helpers.readStoredId
import javax.inject.Inject
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.ui2.SelfUser
import app.ui2.PlayBackState
import app.ui2.RecentItemState
import app.viewmodel.PlayBackViewModel
import app.observers.ListEventObserver
import app.privaren.SingleKeyHandler
import app.privaren.NoCallEntry
import app.privaren.AbstractCallEntry
import ui.UiHelper
import app.call3.CoreFacade
import app.call3.GroupListController
import app.call3.TalkBurstPlayer

abstract class BaseRecentListFragment : ESChatDaggerFragment(), RecentsMenuHandler.RecentsActions,
    RecentsAdapter.RecentsListener {

    @Inject
    lateinit var playBackUsc: TalkBurstPlayer
    @Inject
    lateinit var groupListUseCase: GroupListController
    @Inject
    lateinit var contactListUseCase: ContactListUseCase
    @Inject
    lateinit var menuHandler: RecentsMenuHandler
    /**
     * Supplies the current user's id, name and configuration, and is passed to the adapter with
     * each list update.
     */
    @Inject
    lateinit var cuc: CoreFacade

    /**
     * Set in onCreateView; any access before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AbstractListBinding
    /**
     * Written only by onEntrySelected, which copies it into the activity-scoped call view model.
     */
    private var selectedCall: AbstractCallEntry? = null
    /**
     * Created in onViewCreated; onDestroyView and onContextItemSelected rely on it already
     * existing.
     */
    lateinit var viewAdapter: RecentsAdapter

    /**
     * Scoped to this fragment, so rangeStart and rangeEnd outlive view recreation while the
     * fragment stays alive.
     */
    val listManagerViewModel: RecentsListViewModel by viewModels { viewModelFactory }
    private val messageVm: MessageViewModel by viewModels { viewModelFactory }
    private val playbackViewModel: PlayBackViewModel by viewModels { viewModelFactory }
    /**
     * Activity-scoped, so the selected recent entry is shared with other fragments of the same
     * activity.
     */
    val callViewModel: CallViewModel by activityViewModels { viewModelFactory }

    /**
     * Returns PlayBackState(hasRecordings, started); recordings are loaded only when the entry
     * differs from the playback view model's current entry, so tapping the same entry twice yields
     * (true, true) and then (true, false).
     */
    fun getPlayBackState(recentCall: AbstractCallEntry): PlayBackState {
        val playback = playbackViewModel
        return if (playback.playBackUseCase.hasRecordedTalkBursts(recentCall)) {
            Debugger.i(TAG, "onPlayClick hasRecordedTalkBursts")
            val started: Boolean
            // For a channel entry without participants, the stored copy from findRecentCall is
            // compared and loaded instead of the passed object; if that lookup returns null while
            // an entry is current, the current entry becomes null, nothing loads, and started is
            // still true.
            if (recentCall.channel > 0 && recentCall.participants == null) {
                val entry = listManagerViewModel.recentUsc.findRecentCall(recentCall)
                started = playbackViewModel.currentEntry.value != entry
                if (started) {
                    playbackViewModel.setCurrentEntry(entry)
                    if (entry != null) {
                        playbackViewModel.loadRecordedTalkBursts(entry)
                    }
                } else {
                    Debugger.i(TAG, "onPlayClick skip entry " + entry?.id)
                }
            } else {
                started = playbackViewModel.currentEntry.value != recentCall
                if (started) {
                    playbackViewModel.setCurrentEntry(recentCall)
                    playbackViewModel.loadRecordedTalkBursts(recentCall)
                } else {
                    Debugger.i(TAG, "onPlayClick skip call " + recentCall.id)
                }
            }
            PlayBackState(true, started)
        } else {
            Debugger.i(TAG, "onPlayClick no recordings to play")
            PlayBackState(false, false)
        }
    }

    /**
     * Stores the resolved entry, contacts and group on menuHandler, then adds each visible item of
     * recents_list_context_menu under menu group 4.
     */
    final override fun showContextMenu(menu: ContextMenu, item: AbstractCallEntry) {
        val handler = menuHandler
        var entry: AbstractCallEntry? = item
        // An entry without participants is replaced by the service's copy with the same id; if the
        // service is not bound or any link in the chain is null, the entry becomes null, and then
        // no contacts or group are resolved.
        if (item.participants == null) {
            // Look the entry up in the call history of the bound service
            entry = if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.recentsManager?.getRecentCall(item.id)
            } else {
                null
            }
        }
        handler.selectedEntry = entry

        var contacts: Array<ContactList.Entry>? = null
        // Contacts are resolved only for a NoCallEntry, and only when both the configuration and
        // the contact list are available.
        if (entry is NoCallEntry) {
            val configuration = handler.cuc.configuration
            val list = handler.cluc.getContactList()
            if (configuration != null && list != null) {
                val found = ArrayList<ContactList.Entry>()
                val userId = configuration.userId
                val username = configuration.username
                // With a non-negative own id, this collects a contact for every participant who is
                // not the user, or for the originator when there are no participants; an empty
                // result leaves contacts null.
                if (userId >= 0) {
                    val participants = entry.participants
                    if (participants != null && participants.size != 0) {
                        for (participant in participants) {
                            if (!ListHelper.isSameUser(participant, userId, username)) {
                                val contact = ListHelper.getContact(list, participant.userId, participant.username)
                                if (contact != null) {
                                    found.add(contact)
                                }
                            }
                        }
                    } else {
                        val originator = entry.originator
                        if (originator != null
                            && !ListHelper.isSameUser(originator.userId, originator.username, userId, username)
                        ) {
                            val contact = ListHelper.getContact(list, originator.userId, originator.username)
                            if (contact != null) {
                                found.add(contact)
                            }
                        }
                    }
                    contacts = if (found.size > 0) found.toTypedArray() else null
                }
                // Fall back to the other party of a one to one call
                if (contacts == null) {
                    if (!entry.mobileOriginated) {
                        val originator = entry.originator
                        if (originator != null && ListHelper.isValidUser(originator.userId, originator.username)) {
                            val contact = ListHelper.getContact(list, originator.userId, originator.username)
                            if (contact != null) {
                                contacts = arrayOf(contact)
                            }
                        }
                    } else {
                        val participants = entry.participants
                        if (participants != null && participants.size == 2) {
                            for (participant in participants) {
                                if (participant != null) {
                                    val otherUserId = participant.userId
                                    if (otherUserId != configuration.userId) {
                                        val contact = ListHelper.getContact(list, otherUserId, participant.username)
                                        if (contact != null) {
                                            contacts = arrayOf(contact)
                                        }
                                        // Stops at the first participant who is not the user, even
                                        // when that participant has no contact.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        handler.selectedContacts = contacts

        val current = handler.selectedEntry
        // A group is looked up only when the resolved entry is a SingleKeyHandler; a null entry
        // gives a null group.
        val group = if (current is SingleKeyHandler) handler.gluc.getGroupByGid(current.groupId) else null
        handler.selectedGroup = group

        // The menu is built from the original item, not the resolved entry, with an empty array
        // standing in for missing contacts.
        recents_list_context_menu(
            item, handler.selectedContacts ?: emptyArray(), group, handler.cuc, handler.dcu,
            handler.cluc, playBackUsc, handler.gluc, handler.uiTunable
        ).menus
            .filter { it.visible }
            .forEach { menu.add(4, it.itemId, 0, it.title) }
    }

    /**
     * Group id 4 must match the id used in showContextMenu; items from other groups return false
     * so other handlers can process them.
     */
    final override fun onContextItemSelected(item: MenuItem): Boolean {
        val selectedEntry = viewAdapter.pressedEntry

        // The entry is the long-pressed row's (the menu's), not the adapter's highlighted selection.
        if (selectedEntry != null && item.groupId == 4) {
            Debugger.i(TAG, "context menu selected in dpad recent fragment")
            menuHandler.contextMenuItemSelected(item, selectedEntry)
            return true
        }

        return false
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Uses the fragment's own layoutInflater rather than the parameter; attachToRoot is false
        // because the fragment manager attaches the root view.
        binding = AbstractListBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    /** Common logic for sending messages on *all* screens that have a recents list. */
    fun sendToReceivers(t: Array<MessageReceiver>?, g: GroupList.Entry?): Boolean {
        // Acts only when exactly one of t and g is non-null; with both null or both set, it
        // returns false and changes nothing.
        var res = false
        if (t != null && g == null) { // adhoc group
            Debugger.i(TAG, "sending an adhoc message")
            messageVm.apply {
                val newMessage = ComposeRequest(MessagingDestination.RECENT_LIST, t)

                // When messaging already targets the recents list, a request whose receivers match
                // the current ones by uid is ignored. For example, current [A, B] and new [B, A]
                // have equal sizes and each uid appears once, so the method returns false.
                if (isDestination(MessagingDestination.RECENT_LIST)) {
                    val toSend = t
                    val current: Array<MessageReceiver>? = receiverFlow.value?.data
                    val allSame = if (toSend != null && current != null && toSend.size == current.size) {
                        toSend.all { recipient ->
                            // Each new receiver has to match exactly one current receiver
                            current.count { it.uid == recipient.uid } == 1
                        }
                    } else {
                        false
                    }
                    if (allSame) {
                        // The same receivers are already set
                        return false
                    }
                }

                // On a change, the destination is set, the compose request is published, and true
                // is returned.
                destinationLiveData.value = MessagingDestination.RECENT_LIST
                receiverFlow.value = newMessage
                res = true
            }
        } else if (g != null && t == null) { // group
            Debugger.i(TAG, "sending a group message")
            messageVm.apply {
                val newMessage = ComposeRequest(MessagingDestination.RECENT_LIST, g)
                // The result for a group comes from setGroupMessaging.
                res = setGroupMessaging(newMessage)
            }
        }
        return res
    }

    /**
     * The registrations are tied to the view, so removing them here stops callbacks into a
     * destroyed view while the fragment lives on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        menuHandler.actionNotifier.remove(this)
        viewAdapter.selectionCallbacks.remove(this) // For the recent item selection
    }

    /**
     * The end id is passed first and the start id second.
     */
    final override fun getSelectionRange(): RecentItemState {
        val model = listManagerViewModel
        return RecentItemState(model.rangeEnd, model.rangeStart)
    }

    /**
     * rangeEnd and rangeStart, set here and by onSelectedId, form the range that getSelectionRange
     * reports.
     */
    final override fun onLatestCall(id: Long) {
        listManagerViewModel.rangeEnd = id
    }

    final override fun onSelectedId(id: Long) {
        listManagerViewModel.rangeStart = id
    }

    final override fun findEntry(id: Long): AbstractCallEntry? {
        return listManagerViewModel.recentUsc.getRecentCall(id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let {
            with(listManagerViewModel) {
                // Restore the stored selection if the one in memory is gone
                if (rangeStart == -1L) {
                    rangeStart = readStoredId(it, "SELECTED_ITEM_ID")
                    rangeEnd = readStoredId(it, "TOP_RECENT_ITEM_ID")
                }
            }
        }

        viewAdapter = RecentsAdapter(this)
        with(binding) {
            rvRecentList.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = viewAdapter
                // Gives the list focus so key navigation starts inside it.
                requestFocus()
            }
        }
        menuHandler.actionNotifier.add(this)
        viewAdapter.selectionCallbacks.add(this) //For the recent item selection

        // The ids handed back when the view model is cleared are stored for the next start.
        listManagerViewModel.uiState.observe(viewLifecycleOwner, ListEventObserver(this, 1))

        // Each emission replaces the adapter's entries.
        listManagerViewModel.recents.observe(viewLifecycleOwner) {
            viewAdapter.updateEntries(it, cuc)
        }
    }

    /**
     * An ad hoc group is named from the group and contact lists and falls back to the "unknown"
     * string; the results of the two get calls are discarded. Other groups are named by UiHelper.
     */
    override fun getGroupName(w: SingleKeyHandler): String {
        val str = if (isAdhocGroup(w)) {
            groupListUseCase.getGroupList()
            contactListUseCase.getContactList()
            adhocGroupName(w, groupListUseCase, contactListUseCase) ?: run {
                getString(R.string.unknown)
            }
        } else {
            UiHelper.getGroupName(
                w, getString(R.string.unknown),
                getString(R.string.group)
            )
        }
        return str
    }

    /**
     * Builds the user from the id and name currently held by cuc.
     */
    final override fun getCurrentUser() = cuc.let { SelfUser(it.getUserId(), it.getUsername()) }

    /**
     * Does nothing when detached or when there is no configuration. The playback warning is shown
     * when feature key 6 is positive and the player holds recordings for the entry.
     */
    final override fun onDeleteCall(g: AbstractCallEntry) {
        Debugger.i(TAG, "deleteHistoryItem : call entry is being deleted")
        if (context != null) {
            val configuration = cuc.getConfiguration() ?: return
            val usc = playBackUsc
            val cxt = requireContext()
            val title: String
            val message: String
            if (configuration.featureKeyInts[6] > 0 &&
                usc.player?.hasRecordedTalkBursts(g) == true
            ) {
                title = cxt.getString(R.string.call_playback_delete_title)
                message = cxt.getString(R.string.call_playback_delete_warning)
            } else {
                title = cxt.getString(R.string.recent_delete_title)
                message = cxt.getString(R.string.recent_delete_warning)
            }
            dialogFactory.showYesNoDialog(
                title,
                message,
                getString(R.string.ok),
                {
                    with(listManagerViewModel) {
                        recentUsc.deleteRecentCall(g.id)
                        // Clears the selection start so it does not point at the deleted id.
                        if (g.id == rangeStart) {
                            rangeStart = -1L
                        }
                    }

                    Debugger.i(TAG, "viewAdapter.entries.size=" + viewAdapter.entries.size)
                    // Reloads the list so the observer in onViewCreated can push the entries
                    // without the deleted call.
                    listManagerViewModel.refreshRecents()
                },
                getString(R.string.cancel),
                { },
                dialogTag = "TAG_DELETE_RECENT_CALL"
            )
        }
    }

    final override fun onEntrySelected(g: AbstractCallEntry) {
        // Kept locally and mirrored into the activity-scoped call view model.
        selectedCall = g
        callViewModel.recentEntry = selectedCall
    }

    final override fun onListChanged() {
        with(binding.rvRecentList) {
            // Scrolls to the top whenever the list contents change.
            scrollToPosition(0)
        }
    }

    companion object {
        /**
         * Log tag for every Debugger call in this class.
         */
        private const val TAG = "BaseRListFrag"
    }
}
