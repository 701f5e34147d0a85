/*
 * Shared state for the messaging screens. Each set method stores a MessagingDestination in
 * destinationLiveData and its payload in a matching LiveData, wrapped in a ViewEvent or emitted as
 * a single event. The group, contact and ad hoc setters return false and publish nothing when that
 * destination is already current with the same group id, contact ids or participant ids.
 * setMessagingCall rebuilds the last ad hoc call as a contact list and passes it to
 * setMessagingContacts. At construction a collector on the message icon state starts sending close
 * events, and an image cache hands images to the viewer by conversation id.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.MessageReceiver
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import app.navigation.MessageIconViewModel
import app.messaging.ContactEntry
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.ui2.SingleLiveEvent
import app.ui2.ViewEvent
import app.widget.CallWidgetState
import app.events.CloseMessageActorEvent
import app.compose.ComposePopEvent
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.compose.MessageCleared
import app.messaging.ImageRequest
import app.messaging.MessageReadEvent
import com.milalia.eptt.android.messaging.MessageListState
import app.conversation.MessageThread
import app.call3.ContextPositionStore

/**
 * The setters publish with LiveData.setValue, which must be called on the main thread.
 */
class MessageViewModel(
        defaultCalleeUsc: DefaultCalleeUseCase,
        private val channels: ChannelListUseCase,
        private val convThreadUsc: ContextPositionStore,
        private val featureMngL: MessageIconViewModel) : ViewModel() {

    // shared navigation control bus and [destination] variable carrier
    val destinationLiveData = MutableLiveData<MessagingDestination>()

    /**
     * setMessagingContacts compares this payload by entry id to skip repeated requests.
     */
    val contactsLiveData = MutableLiveData<ViewEvent<ComposeRequest<ArrayList<ContactList.Entry>>>>()

    val messageEventFlow = SingleLiveEvent<MessageReadEvent>()

    /**
     * Only setMessagingThread publishes here.
     */
    val threadLiveData = MutableLiveData<ViewEvent<ComposeRequest<MessageThread>>>()

    private val identityLiveData = MutableLiveData<ContactEntry>()

    private var _messagingInitialized = false

    // both accessors log the flag
    var messagingInitialized: Boolean
        get() {
            Debugger.i(TAG, "_messagingInitialized get $_messagingInitialized")
            return _messagingInitialized
        }
        set(enable) {
            Debugger.i(TAG, "_messagingInitialized set $_messagingInitialized -> $enable")
            _messagingInitialized = enable
        }

    /**
     * setGroupMessaging compares this payload by group id to skip repeated requests.
     */
    val groupLiveData = MutableLiveData<ViewEvent<ComposeRequest<GroupList.Entry>>>()

    /**
     * clear(true) changes the popped flag of the current value in place.
     */
    val composeState = MutableLiveData<ComposePopEvent>()

    /** A channel whose conversation the channel list opens on the compose screen. */
    val openChannelEvent = SingleLiveEvent<ESChatChannel>()

    val stringFlow = SingleLiveEvent<String>()

    val statusFlow = SingleLiveEvent<CallWidgetState>()
    val receiverFlow = SingleLiveEvent<ComposeRequest<Array<MessageReceiver>>>()
    val messageStateFlow = SingleLiveEvent<MessageListState>()

    /**
     * Example: while group 7 is shown, a request for group 7 returns false, and a request for
     * group 8 switches to it and returns true.
     */
    fun setGroupMessaging(group: ComposeRequest<GroupList.Entry>): Boolean {
        val type = MessagingDestination.GROUP_CHANNEL_LIST
        if (isDestination(type)) {
            val groupId = group.data.id
            val groupLive =
                groupLiveData.value?.content?.data
            if (groupId == groupLive?.id) {
                return false
            }
        }
        // The destination is set before the payload. LiveData notifies active observers
        // synchronously, so a destination observer that reads groupLiveData right away still sees
        // the previous group.
        destinationLiveData.value = type
        groupLiveData.value = ViewEvent(group)
        Debugger.s(TAG, "setMessagingGroup name=${group.data.name}")
        return true
    }

    /**
     * Unlike the other setters this never skips a repeat request, and it always switches to
     * MESSAGE_LIST; the destination argument goes only into the ComposeRequest. It returns false
     * only for a null entry.
     */
    fun setMessagingThread(destination: MessagingDestination, entry: ContactEntry?): Boolean {
        if (entry == null) {
            return false
        }

        // A timestamp of -1 means there is no stored conversation, so all five figures below
        // become -1.
        val cid = entry.contextInfo.timestamp.takeIf { it != -1L }
        val threadTotal: Int
        val threadUnopened: Int
        val lastSeenMessPos: Int
        val lastSeenMid: Long
        val latestMid: Long
        if (cid == null) {
            threadTotal = -1
            threadUnopened = -1
            lastSeenMessPos = -1
            lastSeenMid = -1L
            latestMid = -1L
        } else {
            threadTotal = convThreadUsc.getContextPosition(cid)
            threadUnopened = convThreadUsc.getUnreadCount(cid)
            lastSeenMid = convThreadUsc.getLastMidForContext(cid)
            latestMid = convThreadUsc.getLatestMessageId(cid)
            // When the last seen message id is -1 there is nothing to locate, so the position
            // stays -1 without a store lookup.
            lastSeenMessPos =
                    if (lastSeenMid == -1L) -1
                    else convThreadUsc.getPositionOfMessage(cid, lastSeenMid)
        }
        Debugger.s(TAG, "setMessagingThreadId total=$threadTotal unopened=$threadUnopened cid=${entry.contextInfo.timestamp} lastSeenMid=$lastSeenMid lastSeenMessPos=$lastSeenMessPos")
        destinationLiveData.value = MessagingDestination.MESSAGE_LIST
        val request = ComposeRequest(
            destination,
            MessageThread(
                threadTotal,
                threadUnopened,
                lastSeenMessPos,
                lastSeenMid,
                latestMid,
                entry)
        )
        threadLiveData.value = ViewEvent(request)
        return true
    }

    /**
     * Skips when the contact list is already shown with the same number of entries and matching
     * ids, in any order. If nothing is shown yet or the sizes differ, the request is always
     * published.
     */
    fun setMessagingContacts(contactsRequest: ComposeRequest<ArrayList<ContactList.Entry>>): Boolean {
        val type = MessagingDestination.CONTACT_LIST
        if (isDestination(type)) {
            val contactsLive =
                contactsLiveData.value?.content?.data

            val sameGroups = contactsLive?.let { contactsRequest.data.size == it.size } == true
            if (sameGroups) {
                // Example: shown ids [1, 2] and requested ids [2, 1]. Each requested id matches
                // exactly one shown entry, so the method returns false. A request for [1, 3] fails
                // on 3 and is published.
                val commonGroups = contactsRequest.data.all { strangerGroup ->
                    contactsLive?.filter { activeGroup ->
                        activeGroup.id == strangerGroup.id
                    }?.size == 1
                }
                if (commonGroups) {
                    return false
                }
            }
        }
        Debugger.i(TAG, "setMessagingContacts size=${contactsRequest.data.size}")
        destinationLiveData.value = type
        contactsLiveData.value = ViewEvent(contactsRequest)
        return true
    }

    val adhocParticipantsFlow = SingleLiveEvent<Array<Participant>>()

    /**
     * Uses the same skip rule as setMessagingContacts, matching userId against the participants
     * last published here.
     */
    fun setAdhocCall(participants: Array<Participant>): Boolean {
        if (isDestination(MessagingDestination.ADHOC_CALL)) {
            val nominee = participants.size
            val given = adhocParticipantsFlow.value?.size
            val equal = nominee == given
            if (equal) {
                val leadership = participants.all {
                    adhocParticipantsFlow.value?.filter { active ->
                        active.userId == it.userId
                    }?.size == 1
                }
                if (leadership) {
                    return false
                }
            }
        }

        destinationLiveData.value = MessagingDestination.ADHOC_CALL
        adhocParticipantsFlow.value = participants
        return true
    }

    /**
     * Reopens the last ad hoc call as a contact list: a mobile-originated call lists its
     * participants, any other call only its originator. Uids without a contact entry are dropped.
     * Returns false if there is no last call, the service is unbound, no core manager is
     * reachable, no uid resolves, or setMessagingContacts skips a repeat.
     */
    fun setMessagingCall(): Boolean {
        var success = false
        val last = channels.lastAdhocCall
        if (last != null && ESChatServiceConnection.bound) {
            val mCoreManager =
                    ESChatServiceConnection.coreManager?.service?.coreManager
            if (mCoreManager != null) {
                val directive =
                    if (last.isMobileOriginated) last.participantUids else arrayOf(last.originatorUid)
                val contactsList = arrayListOf<ContactList.Entry>()
                for (contactUid in directive) {
                    val contact = mCoreManager.contacts?.getEntryByUid(contactUid)
                    if (contact !== null) {
                        contactsList.add(contact)
                    }
                }
                if (contactsList.isNotEmpty()) {
                    val type = MessagingDestination.CONTACT_LIST
                    val newAlign = contactsList.toCollection(arrayListOf<ContactList.Entry>())
                    val dispatchNode = ComposeRequest(type, newAlign)
                    success = setMessagingContacts(dispatchNode)
                } else {
                    Debugger.w(TAG, "setMessagingCall skip null/empty $contactsList")
                }
            }
        }
        return success
    }

    /**
     * Returns false until a destination has been set; after that it is an equality check against
     * the given type.
     */
    fun isDestination(type: MessagingDestination): Boolean {
        val list = listOf(type)
        val messagingDestination = destinationLiveData.value ?: return false
        for (element in list) {
            if (messagingDestination == element) {
                return true
            }
        }
        return false
    }

    private fun onStarted() {
        Debugger.i(TAG, "onStarted type=${destinationLiveData.value} init=$messagingInitialized")
        viewModelScope.launch {
            // The collector runs in viewModelScope and stops when the view model is cleared. Only
            // an unavailable messaging state produces an event.
            featureMngL.state.collectLatest {
                closeMessageActors(it.unavailable)
            }
        }
    }

    val closeActorsFlow = SingleLiveEvent<CloseMessageActorEvent>()

    /**
     * A false flag is dropped, so no event ever reports that messaging is available again.
     */
    private fun closeMessageActors(closeActors: Boolean) {
        if (closeActors) {
            Debugger.i(TAG, "closeMessageActors closeActors = $closeActors")
            closeActorsFlow.value = CloseMessageActorEvent(closeActors)
        }
    }

    val messageClearedFlow = SingleLiveEvent<MessageCleared>()

    /** Images tapped on the compose screen, by conversation id; the image viewer reads them here. */
    val cachedImages = HashMap<Long, String>()

    /** Which conversation's image the image viewer shows. */
    val requestImage = MutableLiveData<ImageRequest>()

    /** Sign-out: the cached images go; with all, so does the compose screen's return state. */
    fun clear(all: Boolean) {
        cachedImages.clear()
        if (all) {
            // This changes the current event object in place without setting a new value, so
            // composeState observers are not notified. It does nothing if no event was ever set.
            composeState.value?.popped = false
        }
    }

    fun viewImage(conversationId: Long, image: String) {
        // The cache is written before the request is published, so a viewer reacting to
        // requestImage finds the image under that id. A second image for the same id replaces the
        // first.
        cachedImages[conversationId] = image
        requestImage.value = ImageRequest(conversationId)
    }

    // runs after every property above is initialized
    init {
        // viewModelScope runs on Dispatchers.Main.immediate, so the collector may start inside
        // this call and needs closeActorsFlow to exist already.
        onStarted()
    }

    companion object {
        private const val TAG = "SharedMessVM"
    }
}
