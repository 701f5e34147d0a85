/*
 * Keeps an in-memory list of conversation metadata in step with a messaging repository and
 * publishes it to a message list screen as LiveData sorted by mid. Each event sent to one actor
 * channel makes it reload all conversations under a mutex, merge them into `messages` by context
 * timestamp, and post the mapped list plus a one-shot screen state. Flow collectors on the two
 * event sources, deletions and onStart all feed that actor, so reloads run one after another in
 * arrival order. Coroutines run on the IO dispatcher under one job that onCleared cancels, and
 * every messageListState write is switched to the main dispatcher.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.milalia.eptt.android.messaging.MessageListState
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import app.dispatch.DispatcherProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import zennonor.ChatEventSource
import zennonor.MessageManagerEventSource
import app.ui2.SingleLiveEvent
import app.messaging.ContactEntry
import app.messaging.MessageDelivery
import app.messaging.MessageListEvent
import app.privaren.KeyEventMetaData
import app.call3.ContextPositionStore
import app.call3.MessagingRepository

private const val LOCTAG = "MESSAGELVM"

class MessageListViewModel(
    private val messUseCase: MessagingRepository,
    val dispatcher: DispatcherProvider,
    private val eschatEventListener: ChatEventSource,
    private val messageManagerEventListener: MessageManagerEventSource,
    private val convThreadUsc: ContextPositionStore
) : ViewModel(), CoroutineScope {

    /**
     * Written only with postValue, so it can be updated from IO coroutines; it holds either the
     * mapped list in descending mid order or an empty list after a clear.
     */
    val messageListLiveData =
        MutableLiveData<List<ContactEntry>>()

    val messageListState = SingleLiveEvent<MessageListState>()

    /** A conversation whose thread the message list opens. */
    val messageEvents = SingleLiveEvent<ContactEntry>()

    /**
     * Working metadata list; emitMessageMetaData and resetMessageList change it under
     * messageMutex, merging by timing timestamp, while the update methods look entries up by mid.
     */
    val messages = mutableListOf<KeyEventMetaData>()

    /**
     * Null until onStart runs; replaced with a new actor whenever the old one is closed for send.
     */
    @JvmField
    var listActor: SendChannel<MessageListEvent>? = null
    /**
     * Stops a second registration from starting duplicate collectors, each of which would trigger
     * its own reloads.
     */
    private var listenersRegistered = false

    private val listenerJobs = hashSetOf<Job>()

    /**
     * Parent of every coroutine launched here, including the actor, so cancelling coroutineContext
     * in onCleared stops all of them.
     */
    private val viewModelJob = Job()

    private val messageMutex = Mutex()

    /**
     * Runs after viewModelJob is initialised, because it sits below that field; onStart reads
     * coroutineContext, which needs the job.
     */
    init {
        onStart()
    }

    fun handleChatEvent(event: ESChatEvent) {
        // Only the SIGNING_OUT state clears the LiveData; `messages` itself is kept.
        if (event is ESChatEvent.SessionStateEvent && event.state == SessionState.SIGNING_OUT) {
            Debugger.i(LOCTAG, "deregistering, clear message list")
            clearMessageLiveData()
        }
    }

    fun onStart() {
        Debugger.i(LOCTAG, "onStart")
        val actor = listActor
        // A repeated onStart reuses a live actor and only sends another reload event.
        if (actor == null || actor.isClosedForSend) {
            Debugger.i(LOCTAG, "initCoverListActor listActor=$listActor")
            val scope = CoroutineScope(coroutineContext)
            // The actor's default rendezvous channel makes send suspend until the loop takes the
            // event, so at most one reload runs at a time.
            listActor = scope.actor<MessageListEvent>(scope.coroutineContext) {
                // Reload the message list for every event sent to the actor
                for (event in channel) {
                    emitMessageMetaData()
                }
            }
        }
        // Launched because send suspends; this event triggers the first load.
        launch { sendMessageListEvent(MessageListEvent.Pause.instance) }
        setUpMessageListeners(true)
    }

    fun publishMessageList() {

        val messageList =
            ArrayList<ContactEntry>().apply {
            // Entries that mapMessage turns into null are skipped. Example: mapped mids 3, 7 and 5
            // are posted as 7, 5, 3.
            for (mess in messages) { add(messUseCase.mapMessage(mess) ?: continue) }
            }
        messageListLiveData.postValue(messageList.sortedByDescending { it.mid })
    }

    fun clearMessageLiveData() {
        Debugger.i(LOCTAG, "resetMessLiveData : resetting messListVm")
        messageListLiveData.postValue(emptyList())
    }

    /**
     * The LiveData empties at once, but `messages` is only cleared once the mutex is free, so a
     * reload already running finishes first.
     */
    fun resetMessageList() {
        Debugger.i(LOCTAG, "resetMessageListVm : resetting the message list VM")
        messageListLiveData.postValue(emptyList())
        launch { messageMutex.withLock { messages.clear() } }
    }


    // Sending can still fail if the channel closes meanwhile;
    // in this case the ClosedSendChannelException is logged and ignored
    suspend fun sendMessageListEvent(event: MessageListEvent) {
        Debugger.i(LOCTAG, "sendMessListEvent")
        listActor?.run {
            // Returns from sendMessageListEvent itself, since run is inline; a null actor also
            // sends nothing.
            if (isClosedForSend) {
                Debugger.i(LOCTAG, "sendMessListEvent closed for send")
                return
            }
            try {
                send(event)
            } catch (innocent: ClosedSendChannelException) {
                Debugger.w(LOCTAG, "Skip sendMessListEvent $innocent")
                Debugger.s(LOCTAG, "Skip sendMessListEvent event=$event")
            }
        }
    }

    private fun setUpMessageListeners(register: Boolean) {

        Debugger.i(LOCTAG, "setUpMessageListeners : register listeners =$register")
        // Registering twice or unregistering while unregistered does nothing.
        if (register && !listenersRegistered) {

            listenerJobs.add(
                launch {
                    messageManagerEventListener.events().collect {
                        sendMessageListEvent(MessageListEvent.Pause.instance)
                    }
                })

            listenerJobs.add(
                launch {
                    // Two collectors run on chat events: this one only reacts to sign-out, and the
                    // next one reloads the list for every chat event.
                    eschatEventListener.events().collect { event ->
                        handleChatEvent(event)
                    }
                })

            listenerJobs.add(
                launch {
                    eschatEventListener.events().collect {
                        sendMessageListEvent(MessageListEvent.Pause.instance)
                    }
                })

            listenersRegistered = true
        } else if (!register && listenersRegistered) {
            Debugger.i(LOCTAG, "unregister ")
            listenerJobs.forEach {
                it.cancel()
            }
            listenerJobs.clear()
            listenersRegistered = false
        }
    }

    /**
     * Replaces the entry at its position only when the new data has a sourceName or tag; otherwise
     * the old entry stays. Nothing is published, so a reload event has to follow for the UI to
     * change.
     */
    suspend fun updateMessageData(message: KeyEventMetaData) {
        // Update the message data with the new details

        messages.firstOrNull { it.mid == message.mid }?.apply {
            val index = messages.indexOf(this)
            if ((message.sourceName != null || message.tag != null) && index != -1) {
                Debugger.i(LOCTAG, "upDateMessageData update index=$index")
                messages[index] = message

            }
        } ?: run {
            Debugger.w(LOCTAG, "updateMessageData skip mid=${message.mid}")
        }
    }

    suspend fun updateMessageDeliveryStatus(messDelivery: MessageDelivery) {

        // Copies the delivery counts into the existing object in place, then writes that same
        // object back at its index.
        messages.firstOrNull { it.mid == messDelivery.mid }?.apply {
            val index = messages.indexOf(this)
            this.apply {
                total = messDelivery.total
                received = messDelivery.received
                opened = messDelivery.opened
            }
            if (index != -1) {
                Debugger.i(LOCTAG, "updateMessageDeliveryStatus update index=$index")
                messages[index] = this

            }
        } ?: run {
            Debugger.w(LOCTAG, "updateMessageDeliveryStatus skip mid=${messDelivery.mid}")
        }
    }

    /**
     * Rebuilt on each read from the same job and the IO dispatcher, so every launch shares one
     * parent.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelJob + dispatcher.ioDispatcher()

    /**
     * Clears the UI, cancels the listener jobs, then cancels the parent job, which also ends the
     * actor.
     */
    override fun onCleared() {
        Debugger.i(LOCTAG, " onCleared : message list VM has been cleared")
        clearMessageLiveData()
        setUpMessageListeners(false)
        coroutineContext.cancel()

        super.onCleared()
    }

    suspend fun contextDeleted(contextId: Long) {
        Debugger.i(LOCTAG, "contextDeleted: contextId=$contextId")

        // contextId is matched against timing.timestamp; only the first match is removed, and a
        // reload is sent only if removal succeeded.
        messages.firstOrNull { it.timing.timestamp == contextId }?.let {
            val message = it
            if (messages.remove(message)) {
                Debugger.i(LOCTAG, "contextDeleted: contextId=$contextId thread was deleted")
                sendMessageListEvent(MessageListEvent.Pause.instance)
            }
        }
    }

    fun deleteAllMessageThreads() {
        Debugger.i(LOCTAG, "Deleting all messages in VM")
        // resetMessageList starts its own coroutine, so `messages` may be emptied after the two
        // states below are set.
        launch {

            messUseCase.syncAll()
            resetMessageList()
            showDeleteAllState()
            showEmptyMessBannerState()
        }
    }

    /** Delete a message **/
    suspend fun deleteMessageThread(mess: ContactEntry) {

        Debugger.i(LOCTAG, "deleteMessage : deleting  message ${mess.mid} ")

        // Deletes in the repository and resets the unread count by context timestamp, then removes
        // the local copy and sends a reload event; the reload puts the thread back if the
        // repository still returns it.
        messUseCase.deleteConversation(mess.contextInfo.timestamp)
        convThreadUsc.resetNewMessageCount(mess.contextInfo.timestamp)

        // Delete the metadata from view model list
        purgeContextThreadMessage(mess)
        sendMessageListEvent(MessageListEvent.Pause.instance)
        deleteContextEvent()
    }

    suspend fun emitMessageMetaData() {
        // The whole reload holds the mutex, so resetMessageList's clear cannot interleave with it.
        messageMutex.withLock {
        Debugger.i(LOCTAG, "emitMessageMetaData : pulling data from core")
        val emittedMessageList = messUseCase.loadAllConversations()

        // A null or empty result clears the LiveData and sets RefreshingState instead of merging.
        if (!emittedMessageList.isNullOrEmpty()) {
            // When messages exist, post data to observers and hide the banner
            Debugger.i(LOCTAG, "emitMessageMetaData : we got data from the core")
            emittedMessageList.forEach {

                // Each summary is fetched again by mid, and null results are skipped. Example:
                // summaries with timestamps 10 and 20, with `messages` already holding 10, replace
                // entry 10 and append 20.
                val freshMessage = messUseCase.findConversation(it.mid, true)

                freshMessage?.let { message ->
                    // Check if the context thread already exists
                    val existingContextThread = messages.any { it.timing?.timestamp == message.timing?.timestamp }

                    if (!existingContextThread) {
                        // Add message to the local list if it doesn't exist
                        messages.add(message)
                    } else {
                        // Update existing message thread if it already exists
                        updateExistingContextMessage(message)
                    }
                }

            }

            // Hide empty messages banner
            hideEmptyMessBannerState()
            // After processing, publish the updated message list to the UI
            publishMessageList()
        } else {
            // When the set is empty, clear live data and show a clean state
            Debugger.i(LOCTAG, "emitMessageMetaData : message meta emitted is null")
            clearMessageLiveData()
            showEmptyMessBannerState()
        }
        }
    }

    /**
     * Returns the launched Job so callers can wait for or cancel the refresh.
     */
    fun markAllAsRead() =
        launch {
            Debugger.i(LOCTAG, "markAllAsRead : marking all messages as read")
            messUseCase.refresh()
        }

    fun markAllContextMessAsRead(contextId: Long) = launch {
        messUseCase.clearHistory(contextId)
    }


    // remove the message thread from the list
    private suspend fun purgeContextThreadMessage(mess: ContactEntry) {
        messages.firstOrNull { it.mid == mess.mid }?.let {
            val index = messages.indexOf(it)

            // indexOf can match an equal entry other than the first mid match; this check only
            // guards against a missing one.
            if (index >= 0 && index < messages.size) {
                messages.remove(it)
            }
        } ?: run {
            Debugger.i(LOCTAG, "purgeContextThreadMessage null mess")
        }

    }

    private fun updateExistingContextMessage(message: KeyEventMetaData) {
        Debugger.i(LOCTAG, "updateExistingContextMessage")
        // Replaces only the first entry with the same timestamp, keeping its position in the list.
        messages.firstOrNull { it.timing.timestamp == message.timing.timestamp }?.let {
            val index = messages.indexOf(it)

            if (index >= 0 && index < messages.size) {
                messages[index] = message // update the message
            }
        }
    }

    private suspend fun deleteContextEvent() {
        withContext(dispatcher.mainDispatcher()) {
            // Runs on the main dispatcher, like every other state write below.
            messageListState.setValue(MessageListState.EmptyState.INSTANCE)
        }
    }

    private suspend fun hideEmptyMessBannerState() {
        withContext(dispatcher.mainDispatcher()) {
            messageListState.setValue(MessageListState.ErrorState.INSTANCE)
        }
    }

    suspend fun showEmptyMessBannerState() {
        withContext(dispatcher.mainDispatcher()) {
            messageListState.setValue(MessageListState.RefreshingState.INSTANCE)
        }
    }

    suspend fun showDeleteAllState() {
        withContext(dispatcher.mainDispatcher()) {
            messageListState.setValue(MessageListState.IdleState.INSTANCE)
        }
    }

    suspend fun showErrorState(errorCode: Int) {
        withContext(dispatcher.mainDispatcher()) {
            // Carries the caller's error code into PositionSelectedState unchanged.
            messageListState.setValue(MessageListState.PositionSelectedState(errorCode))
        }
    }
}
