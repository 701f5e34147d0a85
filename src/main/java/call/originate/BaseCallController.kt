/*
 * Decides whether a push-to-talk (PTT) call can start and originates it, choosing between channel
 * mode (a TX channel) and default-callee mode depending on whether commonUseCase can show
 * channels. Every lateinit dependency must be assigned before any method runs, or a property
 * access throws. startCall first gives subclasses a chance through originateCallToSelectedEntries,
 * and only if that originates nothing does it fall back to a TX call or a default callee call.
 * createCallRequest builds the CallEndedEvent request from group or contact ids, and subclasses
 * override it to replace the contact list.
 */
package call.originate

import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListController
import app.callevent.CallEndedEvent
import app.ui2.KeyActionUtils
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger

/**
 * Base controller for common call actions.
 */
abstract class BaseCallController {

    lateinit var commonUseCase: CoreFacade
    lateinit var defaultCallee: DefaultCalleeUseCase
    lateinit var callManager: CalleeCallController
    lateinit var contactListUseCase: ContactListUseCase
    lateinit var channelListUseCase: ChannelListUseCase
    lateinit var groupListUseCase: GroupListController

    /**
     * Only counts in single channel mode: then true when any active call is connected; a null call
     * list or no connected call gives false, and outside single channel mode it is always false.
     */
    fun hasActiveAdhocCall(): Boolean {
        if (channelListUseCase.isSingleChannelMode) {
            return callManager.getActiveCalls()?.any {
                it.isConnected
            } == true
        }
        return false
    }

    /**
     * For a group request the group is looked up only when channelId is positive, so channelId 0
     * leaves groupEntry null. For a contact request each id is resolved and unknown ids are
     * skipped: ucin [5, 9] with only 5 known gives one contact and one participant with userId 5.
     * A null or empty ucin leaves contacts and participants null, not empty.
     */
    open fun createCallRequest(forGroup: Boolean, reason: Int, isEpoundOnRepeat: Boolean, ucin: IntArray?, channelId: Int): CallEndedEvent {
        var groupEntry: GroupList.Entry? = null
        var contacts: ArrayList<ContactList.Entry>? = null
        var participants: ArrayList<Participant>? = null

        if (forGroup) {
            if (channelId > 0) {
                groupEntry = groupListUseCase.getGroupByGid(channelId)
            }
        } else if (ucin != null && ucin.isNotEmpty()) {
            contacts = ArrayList(ucin.size)
            participants = ArrayList()

            for (ucinValue in ucin) {
                contactListUseCase.getEntryByUid(ucinValue)?.let { contactEntry ->
                    contacts.add(contactEntry)
                    // Each participant copies the id and name fields from its resolved contact, so
                    // contacts and participants stay the same length and order.
                    val participant = Participant().also { p ->
                        p.userId = ucinValue
                        p.name = contactEntry.username
                        p.firstName = contactEntry.firstName
                        p.lastName = contactEntry.lastName
                    }
                    participants.add(participant)
                }
            }

        }

        // The third constructor argument comes from shouldDismissOnAction with a null first
        // argument and the given reason.
        val call = KeyActionUtils.shouldDismissOnAction(null, reason).let { disableAdhocCall ->
            CallEndedEvent(
                false, reason, disableAdhocCall, isEpoundOnRepeat, forGroup, contacts, groupEntry, participants,
                contactListUseCase, groupListUseCase, null, true, 0, false
            )
        }

        return call
    }

    /**
     * Denotes whether this controller can start call.
     */
    open fun canStartCall(): Boolean = canStartCallChannelMode() || (!commonUseCase.canShowChannels()
            && !callManager.isRemoteAudioOn() && defaultCallee.hasDefaultCallee())

    /**
     * All four conditions must hold: channels shown, a TX channel set, no call active on it, and
     * the channel entry allowing initiation. Fewer calls must also be running than
     * maxConcurrentCalls, so at a limit of 2 one running call still allows a start and two do not.
     */
    fun canStartCallChannelMode(): Boolean {
        Debugger.i(
            LOG_TAG,
            "canStartCallChannelMode txChannel=${channelListUseCase?.txChannel}," +
            "isTxSet=${channelListUseCase?.hasTxChannel()}," +
            "isTxNotActive=${channelListUseCase?.txChannel?.isCallActive != true},"+
            "txCanInitiate=${channelListUseCase?.txChannel?.entry?.canInitiate == true},"+ "availableCallSlots=${callManager.getCallCount() < ChannelListUseCase.maxConcurrentCalls}"
        )

        // The comparison to false makes a null txChannel fail the check rather than pass it.
        return commonUseCase.canShowChannels() && channelListUseCase?.hasTxChannel() == true
                && channelListUseCase.txChannel?.isCallActive == false
                && channelListUseCase.txChannel?.entry?.canInitiate == true
                && callManager.getCallCount() < ChannelListUseCase.maxConcurrentCalls
    }

    /**
     * Determines whether PTT is pressable.
     */
    open fun isPttPressable(): Boolean {
        // With FK_SHOW_CHANNELS, PTT is pressable when a TX call can start or is already running.
        if (commonUseCase.canShowChannels()) {
            // An already active TX call keeps PTT pressable even though canStartCallChannelMode is
            // then false.
            if (canStartCallChannelMode() || channelListUseCase.txChannel?.isCallActive == true) {
                return true
            }
        } else {
            Debugger.i(
                LOG_TAG, "isPttPressable defaultCallee:c=${defaultCallee.getDefaultContact() != null}," +
                        "g=${defaultCallee.getDefaultGroup() != null}," +
                        "canInitiateToDefaultGroup=${defaultCallee.getDefaultGroup()?.canInitiate ?: false}"
            )
            // Only a default group that can initiate makes PTT pressable; a default contact alone
            // leaves entry null and returns false.
            if (defaultCallee.getDefaultContact() != null || defaultCallee.getDefaultGroup() != null) {
                val entry = defaultCallee.getDefaultGroup()
                return entry?.canInitiate == true
            }
        }
        return false
    }

    /**
     * The limit check runs only when the active call list is non-null; at or above
     * maxConcurrentCalls the result is false regardless of checkActiveCall. When checkActiveCall
     * is true, any active call also blocks origination.
     */
    fun canOriginateAdhocCall(checkActiveCall: Boolean): Boolean {
        callManager.getActiveCalls()?.let {
            if (it.size >= ChannelListUseCase.maxConcurrentCalls) {
                return false
            }
        }
        return !checkActiveCall || !callManager.hasActiveCall()
    }

    /**
     * Starts a default callee call.
     */
    fun makeDefaultCalleeCall(): Boolean {
        // A default call is placed only when a default callee exists and no call is active;
        // otherwise nothing is originated and false is returned.
        val defaultCallIfApplicable = defaultCallee.hasDefaultCallee() && !callManager.hasActiveCall()
        Debugger.i(
            LOG_TAG, "makeDefaultCalleeCallIfApplicable $defaultCallIfApplicable "
                    + "isSet=${defaultCallee.hasDefaultCallee()},"
                    + "isAdhocCallActive=${callManager.getActiveCalls()}"
        )
        if (defaultCallIfApplicable) {
            callManager.originateDefaultCall()
            return true
        }
        return false
    }

    /**
     * An active TX call returns false. A selectable TX channel starts a group call on its entry. A
     * default TX entry instead repeats the last adhoc call recorded in channelListUseCase.
     * Anything else, or no recorded call, returns false.
     */
    fun originateTxCall(): Boolean {
        Debugger.i(LOG_TAG, "originateTxCall ${channelListUseCase.hasTxChannel()}")
        Debugger.s(LOG_TAG, "originateTxCall ${channelListUseCase.txChannel} ${channelListUseCase.lastAdhocCall}")
        val txChannelEntry = channelListUseCase.txChannel
        if (txChannelEntry?.isCallActive == true) {
            return false
        }

        if (txChannelEntry?.isSelectable == true) {
            callManager.originateGroupCall(txChannelEntry.entry, "tx call")
            return true
        } else if (txChannelEntry?.isDefaultEntry == true) {
            val reqHistory = channelListUseCase.lastAdhocCall
            if (reqHistory != null) {
                // A mobile-originated history calls all its participants again; otherwise the call
                // goes back to its originator alone.
                if (reqHistory.isMobileOriginated) {
                    val userIds = reqHistory.participantUids
                    if (ESChatServiceConnection.bound) {
                        val core = ESChatServiceConnection.coreManager?.service?.coreManager
                        if (core != null) {
                            // Known contacts of the participants, one per contact id
                            val entries = userIds.mapNotNull { core.contacts?.getEntryByUid(it) }
                                .distinctBy { it.id }
                                .toTypedArray()
                            if (entries.isNotEmpty()) {
                                Debugger.i("CMUC", "originateAdhocCall multiple (${entries.size}) uids")
                                Debugger.s(
                                    "CMUC",
                                    "originateAdhocCall ${userIds.mapNotNull { core.contacts?.getEntryByUid(it) }}"
                                )
                                // Nothing is requested when no participant resolves to a contact.
                                core.callManager.requestContactsCall(entries)
                            }
                        }
                    }
                } else {
                    val originatorUid = reqHistory.originatorUid
                    if (ESChatServiceConnection.bound) {
                        val core = ESChatServiceConnection.coreManager?.service?.coreManager
                        if (core != null) {
                            Debugger.i("CMUC", "originateAdhocCall single uid")
                            Debugger.s("CMUC", "originateAdhocCall $originatorUid")
                            core.contacts?.let {
                                // The call is requested only when the contact list exists; the
                                // username is null when the originator is not a known contact.
                                core.callManager.requestUserCall(originatorUid, it.getEntryByUid(originatorUid)?.username)
                            }
                        }
                    }
                }
                // True is returned once a history exists, even when the service is not bound, the
                // core is null or no contact resolves, so startCall then reports success without
                // any request sent.
                return true
            }
        }
        return false
    }

    /**
     * Clears the TX channel before an MO adhoc call.
     */
    fun clearTxForAdhocCall() {
        // TX is cleared only with FK_SHOW_CHANNELS and a TX channel set; otherwise this does nothing.
        if (commonUseCase.canShowChannels() && channelListUseCase.hasTxChannel()) {
            Debugger.i(LOG_TAG, "Clear TX to start MO adhoc call")
            // Moves TX to the adhoc channel, so the following adhoc call does not go out on the
            // previously selected TX channel.
            channelListUseCase.selectAdhocChannelForTx()
        }
    }

    /**
     * Starts call for this controller.
     */
    open fun startCall(): Boolean {
        // Selected entries take precedence, and the fallback runs only if they originate nothing.
        // The fallback is a TX call with FK_SHOW_CHANNELS, otherwise a default callee call.
        val res = (originateCallToSelectedEntries()
                || (if (commonUseCase.canShowChannels()) originateTxCall() else makeDefaultCalleeCall()))
        Debugger.i(LOG_TAG, "startCall $res")
        return res
    }

    /**
     * Originate a call to selected entries.
     *
     */
    open fun originateCallToSelectedEntries(): Boolean {
        // The base class has no selection, so it always returns false and startCall goes straight
        // to its fallback.
        Debugger.i(LOG_TAG, "originateCallToSelectedEntries false")
        return false
    }

    /**
     * Returns the class's own private LOG_TAG, which each subclass shadows with its own.
     */
    override fun toString(): String = LOG_TAG

    companion object {
        private const val LOG_TAG = "OGC"
    }
}
