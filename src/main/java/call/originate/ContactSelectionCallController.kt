/*
 * Originates calls to contacts the user selected (selectedContacts) or focused (focusedEntry),
 * overriding the base rules so that a selection takes precedence over TX and default callee calls.
 * canStartCall and isPttPressable accept a selection first and fall back to the base checks.
 * Origination first settles the TX channel: a single contact on the channel list becomes the TX
 * channel, otherwise TX is cleared. It then places either a single-contact call or an adhoc call
 * with the focused entry first. createCallRequest swaps the base contact list for the current
 * selection.
 */
package call.originate

import app.callevent.CallEndedEvent
import app.callevent.ChatContactItem
import app.layout.AppUtils
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.util.datastructures.SelectedContactsMap
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger

/**
 * Controller for contact selection.
 */
class ContactSelectionCallController : BaseCallController() {

    var focusedEntry: ChatContactItem? = null

    val selectedContacts = SelectedContactsMap()

    val selectedEntries: Collection<ContactList.Entry> = selectedContacts.values

    override fun createCallRequest(forGroup: Boolean, reason: Int, isEpoundOnRepeat: Boolean, ucin: IntArray?, channelId: Int): CallEndedEvent {
        val call = super.createCallRequest(forGroup, reason, isEpoundOnRepeat, ucin, channelId)
        val contacts = ArrayList<ContactList.Entry>().apply {
            addAll(selectedEntries)
        }
        // Contacts are replaced by the selection even for group requests and regardless of ucin,
        // while participants stay as the base built them.
        call.contacts = contacts
        return call
    }

    override fun canStartCall(): Boolean {
        // While an adhoc call is connected in single channel mode nothing can start, even with a
        // selection.
        return !hasActiveAdhocCall() && (canOriginateSelectedEntries() || super.canStartCall())
    }

    override fun isPttPressable(): Boolean {
        // Remote audio or any selected entry makes PTT pressable without consulting the base
        // channel or default callee rules.
        return callManager.isRemoteAudioOn() || selectedEntries.isNotEmpty() || super.isPttPressable()
    }

    override fun originateCallToSelectedEntries(): Boolean {
        Debugger.i(LOG_TAG, "originateCallToSelectedEntries")
        val selectedEntriesCopy = selectedEntries
        Debugger.i(LOG_TAG, "${canOriginateSelectedEntries()},${selectedEntriesCopy.isNotEmpty()}")
        if (canOriginateSelectedEntries()) {
            // TX handling comes before origination, so the call goes out with TX either pointing
            // at the contact's channel or cleared.
            if(selectedEntriesCopy.size == 1) {
                // A single selected contact that is in the channel list is selected as TX channel.
                if(channelListUseCase.isContactInChannelList(selectedEntriesCopy.first())) {
                    val contact = selectedEntriesCopy.first()
                    val selectionType = ChannelListUseCase.TxSelectionType.USER
                    val reason = "user originated call from contact screen"
                    Debugger.i("CHLUC", "selectTxContact $reason")
                    // Channel whose group belongs to this contact
                    val channel = channelListUseCase.channelMap.values.firstOrNull {
                        it.entry.uid == contact.id && it.entry.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST
                    }
                    if (channel != null) {
                        val channelId = channel.entry.id
                        Debugger.i("CHLUC", "selectTxContact contact found to select")
                        channelListUseCase.selectTxById(channelId, selectionType, reason)
                    }
                } else {
                    clearTxForAdhocCall()
                }
            } else {
                clearTxForAdhocCall()
            }
            Debugger.s(
                LOG_TAG, "Originate call to focus=${focusedEntry?.contactEntry?.username}"
                        + " sel=${selectedEntriesCopy.map { it.username }}"
            )
            // A lone selection with no focus is a one-to-one call; any focus, or several
            // selections, goes to the adhoc branch.
            if ((selectedEntriesCopy.size == 1) && (focusedEntry == null)) {
                // With a network type the call goes through callManager; without one it is placed
                // by id through the bound service, and nothing is placed when the service is
                // unbound or its core is null, though true is still returned.
                if (AppUtils.hasNetworkType(selectedEntriesCopy.first())) {
                    callManager.originateContactCall(selectedEntriesCopy.first())
                } else {
                    val entry = selectedEntriesCopy.first()
                    if (ESChatServiceConnection.bound) {
                        val core = ESChatServiceConnection.coreManager?.service?.coreManager
                        if (core != null) {
                            Debugger.i("CMUC", "originateAdhocCall")
                            Debugger.s("CMUC", "originateAdhocCallById $entry,username=${entry.username}")
                            core.callManager.originateAdhocCallById(entry.id, entry.username)
                        }
                    }
                }
            } else {
                // The focused entry is put first: focus A with selection B and C gives [A, B, C];
                // focus alone with an empty selection gives [A].
                val contacts =
                    focusedEntry?.let { f ->
                        callManager.originateAdhoc(
                            arrayOf(f.contactEntry)
                                .plus(selectedEntriesCopy.toTypedArray())
                        )
                    }
                // The selection-only call runs when focusedEntry is null or the focused call
                // returned null.
                if (contacts == null) {
                    callManager.originateAdhoc(selectedEntriesCopy.toTypedArray())
                }
            }
            return true
        }
        return false
    }

    fun clearSelections(): Unit {
        Debugger.i(LOG_TAG, "clearSelections")
        selectedContacts.clear()
    }

    /**
     * Origination is refused when there is neither a selection nor a focus, when any call is
     * active, or when a selected entry is already a callee; the callee check looks only at
     * selected entries, not at the focused one.
     */
    fun canOriginateSelectedEntries(): Boolean {
        val canOriginate = !((selectedEntries.isEmpty() && (focusedEntry == null))
                || callManager.hasActiveCall()
                || callManager.containsAnyCallee(getSelectedEntriesArray()))

        Debugger.i(
            LOG_TAG,
            "$canOriginate,selectedContactsNotEmpty=${selectedEntries.isNotEmpty()},"
                    +"isAdhocCallActive=${callManager.hasActiveCall()},"
                    +"isAnySelectedContactInCall=${callManager.containsAnyCallee(getSelectedEntriesArray())}"
        )
        return canOriginate
    }

    fun getSelectedEntriesArray(): Array<ContactList.Entry> = selectedEntries.toTypedArray()

    /**
     * Denotes whether exactly one entry is selected and it has a network type.
     */
    fun isSingleEntryTxCapable(): Boolean = selectedEntries.size == 1 && !selectedContacts.isEmpty() && selectedEntries.firstOrNull()?.let { AppUtils.hasNetworkType(it) } == true

    /**
     * Returns the count of all selected contacts.
     */
    fun getSelectedCount(): Int = selectedContacts.size

    companion object {
        private const val LOG_TAG = "OCC"
    }
}
