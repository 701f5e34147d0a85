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
import com.milalia.eptt.android.contextmenus.recentsContextMenu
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
import messaging.MessagingRequest
import app.ui2.SelfUser
import app.ui2.PlayBackState
import app.ui2.RecentItemState
import playback.PlaybackViewModel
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
    @Inject
    lateinit var cuc: CoreFacade

    lateinit var binding: AbstractListBinding
    private var selectedCall: AbstractCallEntry? = null
    lateinit var viewAdapter: RecentsAdapter

    val recentListVm: RecentsListViewModel by viewModels { viewModelFactory }
    private val messageVm: MessageViewModel by viewModels { viewModelFactory }
    private val playbackViewModel: PlaybackViewModel by viewModels { viewModelFactory }
    val callViewModel: CallViewModel by activityViewModels { viewModelFactory }

    fun getPlayBackState(recentCall: AbstractCallEntry): PlayBackState {
        val playback = playbackViewModel
        return if (playback.playbackManager.hasRecordedTalkBursts(recentCall)) {
            Debugger.i(TAG, "onPlayClick hasRecordedTalkBursts")
            val started: Boolean
            // An entry with calls but no participants is resolved through the repository first,
            // and that resolved entry is what gets compared, stored and played. If it resolves to
            // null, null still becomes the current call but nothing is played.
            if (recentCall.callCount > 0 && recentCall.participants == null) {
                val entry = recentListVm.repository.resolve(recentCall)
                started = playbackViewModel.currentCall.value != entry
                if (started) {
                    playbackViewModel.setCurrentCall(entry)
                    if (entry != null) {
                        playbackViewModel.play(entry)
                    }
                } else {
                    Debugger.i(TAG, "onPlayClick skip entry " + entry?.entryId)
                }
            } else {
                started = playbackViewModel.currentCall.value != recentCall
                if (started) {
                    playbackViewModel.setCurrentCall(recentCall)
                    playbackViewModel.play(recentCall)
                } else {
                    Debugger.i(TAG, "onPlayClick skip call " + recentCall.entryId)
                }
            }
            // The first flag means recordings exist and the second means playback started. The
            // second stays false when the same call is already current, so a repeated click does
            // not restart it.
            PlayBackState(true, started)
        } else {
            Debugger.i(TAG, "onPlayClick no recordings to play")
            PlayBackState(false, false)
        }
    }

    final override fun showContextMenu(menu: ContextMenu, item: AbstractCallEntry) {
        val handler = menuHandler
        var entry: AbstractCallEntry? = item
        // An entry without participants is swapped for the call history entry with the same id.
        // With the service unbound or no match, entry is null, so no contacts or group are
        // selected, but the menu is still built from item.
        if (item.participants == null) {
            // Look the entry up in the call history of the bound service
            entry = if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.callHistory?.findEntry(item.entryId)
            } else {
                null
            }
        }
        handler.selectedEntry = entry

        var contacts: Array<ContactList.Entry>? = null
        if (entry is NoCallEntry) {
            val configuration = handler.cuc.configuration
            val list = handler.cluc.getContactList()
            if (configuration != null && list != null) {
                val found = ArrayList<ContactList.Entry>()
                val userId = configuration.userId
                val username = configuration.username
                // Participants are only collected when the own user id is non-negative. Otherwise
                // contacts stays null and the fallback below decides.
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
                    // An empty result becomes null so that the fallback below still runs.
                    contacts = if (found.size > 0) found.toTypedArray() else null
                }
                // Fall back to the other party of a one to one call
                if (contacts == null) {
                    // For incoming calls the originator is used. For outgoing calls only a
                    // two-party list is used, and the loop stops at the first participant with a
                    // different id even when that id has no contact.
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
        val group = if (current is SingleKeyHandler) handler.gluc.getGroupByGid(current.groupId) else null
        handler.selectedGroup = group

        recentsContextMenu.build(
            item, handler.selectedContacts, group, handler.configurationUseCase, handler.callUseCase,
            handler.messagingUseCase, handler.playBackUseCase, handler.presenceUseCase, handler.permissionsUseCase
        ).items
            .filter { it.visible }
            .forEach { menu.add(4, it.id, 0, it.title) }
    }

    final override fun onContextItemSelected(item: MenuItem): Boolean {
        val selectedEntry = viewAdapter.selectedEntry

        // The entry comes from the adapter's current selection, not from handler.selectedEntry set
        // when the menu was built.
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
        binding = AbstractListBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    /** Common logic for sending messages on *all* screens that have a recents list. */
    fun sendToReceivers(t: Array<MessageReceiver>?, g: GroupList.Entry?): Boolean {
        var res = false
        // Exactly one of t and g must be set. With both or neither set, nothing changes and the
        // result is false.
        if (t != null && g == null) { // adhoc group
            Debugger.i(TAG, "sending an adhoc message")
            messageVm.apply {
                val newMessage = MessagingRequest(MessagingDestination.RECENT_LIST, t)

                if (isComposing(MessagingDestination.RECENT_LIST)) {
                    val toSend = t
                    val current: Array<MessageReceiver>? = recipients.value?.payload
                    // The lists count as the same when their sizes match and each new uid occurs
                    // exactly once among the current receivers, regardless of order. For example,
                    // [A, B] against [B, A] is the same.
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

                destination.value = MessagingDestination.RECENT_LIST
                recipients.value = newMessage
                res = true
            }
        } else if (g != null && t == null) { // group
            Debugger.i(TAG, "sending a group message")
            messageVm.apply {
                val newMessage = MessagingRequest(MessagingDestination.RECENT_LIST, g)
                res = setGroupRecipient(newMessage)
            }
        }
        return res
    }

    /**
     * This undoes the two listener registrations made in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        menuHandler.actionNotifier.remove(this)
        viewAdapter.selectionCallbacks.remove(this) // For the recent item selection
    }

    final override fun getSelectionRange(): RecentItemState {
        val model = recentListVm
        return RecentItemState(model.topItemId, model.selectedItemId)
    }

    final override fun onLatestCall(id: Long) {
        recentListVm.topItemId = id
    }

    final override fun onSelectedId(id: Long) {
        recentListVm.selectedItemId = id
    }

    final override fun findEntry(id: Long): AbstractCallEntry? {
        return recentListVm.repository.find(id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recentListVm.load()

        context?.let {
            with(recentListVm) {
                // Restore the stored selection if the one in memory is gone
                if (selectedItemId == -1L) {
                    selectedItemId = readStoredId(it, "SELECTED_ITEM_ID")
                    topItemId = readStoredId(it, "TOP_RECENT_ITEM_ID")
                }
            }
        }

        viewAdapter = RecentsAdapter(this)
        with(binding) {
            rvRecentList.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = viewAdapter
                requestFocus()
            }
        }
        menuHandler.actionNotifier.add(this)
        viewAdapter.selectionCallbacks.add(this) //For the recent item selection

        // The list scrolls back to the top only when the selection was not made from the UI.
        recentListVm.selectionByUi.observe(viewLifecycleOwner, { byUi ->
            if (!byUi) {
                binding.rvRecentList.run {
                    smoothScrollToPosition(0)
                }
            }
        })

        recentListVm.updatedEntries.observe(viewLifecycleOwner) {
            // Every update rebinds the whole list.
            viewAdapter.notifyDataSetChanged()
        }
    }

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

    final override fun getCurrentUser() = cuc.let { SelfUser(it.getUserId(), it.getUsername()) }

    final override fun onDeleteCall(g: AbstractCallEntry) {
        Debugger.i(TAG, "deleteHistoryItem : call entry is being deleted")
        if (context != null) {
            // Without a configuration, no dialog is shown and nothing is deleted.
            val configuration = cuc.getConfiguration() ?: return
            val usc = playBackUsc
            val cxt = requireContext()
            val title: String
            val message: String
            // The playback delete texts are used only when feature slot 6 is positive and the
            // entry has recorded talk bursts. A missing playback manager counts as having no
            // recordings.
            if (configuration.featureKeyInts[6] > 0 &&
                usc.player?.hasRecordedTalkBursts(g) == true
            ) {
                title = cxt.getString(R.string.call_playback_delete_title)
                message = cxt.getString(R.string.call_playback_delete_warning)
            } else {
                title = cxt.getString(R.string.recent_delete_title)
                message = cxt.getString(R.string.recent_delete_warning)
            }
            DialogFactory.showConfirmDialog(
                E2(),
                title,
                message,
                getString(R.string.ok),
                {
                    with(recentListVm) {
                        repository.delete(g.entryId)
                        // The selection is cleared when the deleted entry was the selected one, so
                        // no stale id is kept. -1L is the same no-selection value checked in
                        // onViewCreated.
                        if (g.entryId == selectedItemId) {
                            selectedItemId = -1L
                        }
                    }

                    Debugger.i(TAG, "viewAdapter.recents.size=" + viewAdapter.recents.size)
                    recentListVm.refresh()
                },
                getString(R.string.cancel),
                { },
                tag = "TAG_DELETE_RECENT_CALL"
            )
        }
    }

    final override fun onEntrySelected(g: AbstractCallEntry) {
        selectedCall = g
        // callViewModel is scoped to the activity, so the chosen call is visible beyond this
        // fragment.
        callViewModel.setRecentCall(selectedCall)
    }

    final override fun scrollToTop() {
        with(binding.rvRecentList) {
            scrollToPosition(0)
        }
    }

    companion object {
        private const val TAG = "BaseRListFrag"
    }
}
