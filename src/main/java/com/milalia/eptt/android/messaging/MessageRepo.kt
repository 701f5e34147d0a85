/*
 * Keeps the in-memory message list of one active conversation thread, pages it in from the
 * messaging store and pushes changes to collectors through shared flows. Pages arrive in three
 * ways: loadConversation reads the first maxPageSize entries, loadNext appends the page after the
 * last held position, and loadFrom prepends the page before the first one. After a page arrives,
 * the loadResult cursor is rewritten from positions that convThreadUsc reports. A send inserts a
 * temp entry whose id waits in pendingTempIds until the service's MessageSent callback swaps it
 * for the stored message. Delivery, update, failed-send and reset events are queued through an
 * actor that stop() must start first, and sentLock serialises the list edits made on the send,
 * new-message and actor paths.
 */
package com.milalia.eptt.android.messaging

import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.android.util.messaging.PagingDirection
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.dispatch.DispatcherProvider
import app.conversation.ConversationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.messaging.ConvLoadParam
import app.messaging.ConvLoadResult
import app.messaging.LoadingMoreMessages
import app.messaging.MessageChanged
import app.messaging.MessageDelivery
import app.messaging.MessageEvent
import app.messaging.MessageListener
import app.messaging.MessageRepository
import app.messaging.MessageSent
import app.messaging.MessageManager
import app.messaging.NewMessage
import app.messaging.ComposedMessage
import app.messaging.PagingConfig
import app.messaging.PreviousMessageLoad
import app.privaren.ButtonEvent
import app.privaren.KeyEventMetaData
import app.call3.ContextPositionStore
import app.call3.MessagingRepository
import app.util.CommonUtils
import kotlin.coroutines.CoroutineContext

private const val TAG = "MESSREPO"

class MessageRepo(
    serviceApi: MessageManager,
    internal val messUsc: MessagingRepository,
    private val dispatcher: DispatcherProvider,
    internal val convThreadUsc: ContextPositionStore,
    uiTunable: UiTunables
) : MessageRepository,
    CoroutineScope,
    MessageListener {
    /**
     * pageSize sizes the pages of loadNext and loadFrom, and maxPageSize is used only by
     * loadConversation's first load.
     */
    private val pagingConfig = PagingConfig(uiTunable.thresholds.pageSize, uiTunable.thresholds.maxPageSize)
    /**
     * These four flows are MutableSharedFlow with no replay or buffer. emit suspends until every
     * current collector has taken the value, and a value emitted while nobody collects is dropped,
     * so a screen that subscribes late sees only later emissions.
     */
    private val messDataFlow = MutableSharedFlow<List<KeyEventMetaData>>()
    private val messStatusFlow = MutableSharedFlow<ConversationState>()
    private val loadingState = MutableSharedFlow<LoadingMoreMessages>()
    private val uiState = MutableSharedFlow<ComposeState>()
    /**
     * Held list for the active thread. reset, prependMessages and loadConversation replace it with
     * a new list, and other paths change it in place, so a reference kept across those calls can
     * go stale. It can hold the same mid twice, and emitMessages drops repeats only in what it
     * sends.
     */
    internal var messages: MutableList<KeyEventMetaData> = mutableListOf()
    /**
     * Stays 0 until setActiveThread is called. onNewMessage, image sends, getLastSeenMessage and
     * emitOrLoadThread read it.
     */
    internal var activeThreadId: Long = 0
    /**
     * Ids returned by insertConversation for messages still waiting on onMessageSent.
     * purgeSendingMessage removes a list entry only when its id is here, and loadNext shows
     * SendingState(true) while any id remains.
     */
    private val pendingTempIds: ArrayList<Long> = arrayListOf()
    /**
     * A kotlinx Mutex is not reentrant. Code that already holds it, such as loadNext under
     * onNewMessage or addTempId, or emitOrLoadThread under onMessageSent, must not take it again,
     * or the coroutine waits forever.
     */
    private val sentLock = Mutex()
    /**
     * Paging cursor. It stays all -1 and false until the first load, so loadNext returns at once
     * before loadConversation has run. reset later sets positions to 0 and keys to -1 but leaves
     * threadId as it was.
     */
    var loadResult: ConvLoadResult = ConvLoadResult(
        threadId = -1,
        endLoadPos = -1,
        nextMessKey = -1,
        prevMessKey = -1,
        nextLoadStartPos = -1,
        nextPrevLoadStartPos = -1,
        loadMoreItems = false,
        loadPrevItems = false
    )
    /**
     * Null until stop() runs, and null again after cancel(). While it is null, sendEvent drops
     * every event.
     */
    private var messageActor: SendChannel<MessageEvent>? = null
    private var isInitialized = false
    /**
     * Holds each mid taken from a loaded page once. reset clears it.
     */
    private val load_events = mutableListOf<Long>()

    init {
        Debugger.i(TAG, " init called in messRepo")
        // The listener is set here, so service callbacks can arrive before stop() has built the
        // actor, and sendEvent drops the events they queue until then.
        serviceApi.listener = this
        launch { registerMessSdkListener(serviceApi) }
    }

    override fun stop() {
        // Builds the actor only when none exists or the old one is closed, so repeated calls keep
        // the running one. It runs on a fresh Job taken from coroutineContext and handles one
        // event at a time, in arrival order.
        if (messageActor == null || messageActor!!.isClosedForSend) {
            Debugger.i(TAG, "initActor messageActor=$messageActor")
            messageActor = CoroutineScope(coroutineContext).actor {
                for (event in channel) {
                    when (event) {
                        is MessageEvent.MessDelivered -> {
                            // The status change and the re-emission happen together under
                            // sentLock, so they cannot interleave with a send's purge or a
                            // new-message load.
                            sentLock.withLock {
                                updateMessageDeliveryStatus(event.delivery)
                                emitMessages(messages, PagingDirection.DOWN)
                            }
                        }

                        is MessageEvent.MessUpdate -> {
                            sentLock.withLock {
                                updateMessageData(event.message)
                                emitMessages(messages, PagingDirection.DOWN)
                            }
                        }

                        is MessageEvent.MessSent -> {
                            // remove the message from the sending queue
                            sentLock.withLock { purgeSendingMessage(event.tmpId) }
                            // Launched in the actor's scope after the lock is released. It reads
                            // the messages field when it runs, so it marks as seen whatever entry
                            // is last at that moment.
                            this.launch {
                                getLastSeenMessage(messages)
                            }
                        }

                        is MessageEvent.Reset -> {
                            // Only the emitted list is emptied here; reset() has already replaced
                            // the messages field.
                            emitMessages(mutableListOf(), PagingDirection.DOWN)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * With the actor's default zero capacity, send suspends until the actor takes the event. With
     * no actor the event is dropped silently, and a close that races the isClosedForSend check is
     * caught and logged.
     */
    suspend fun sendEvent(messageEvent: MessageEvent) {
        try {
            messageActor?.also {
                if (it.isClosedForSend) {
                    Debugger.i(TAG, "sendEvent closed for send")
                } else {
                    it.send(messageEvent)
                }
            }
        } catch (e: ClosedSendChannelException) {
            Debugger.w(TAG, "Skip sendEvent $e")
            Debugger.s(TAG, "Skip sendEvent event=$messageEvent")
        }
    }

    /**
     * Ignores negative ids. Example: with pendingTempIds [42, 43], messId 42 leaves [43] and drops
     * every list entry with mid 42. messId 50 is not pending, so the list is left untouched.
     */
    private fun purgeSendingMessage(messId: Long) {
        Debugger.i(TAG, "purgeSendingMessage : we have to let you go")
        if (messId > -1) {
            if (pendingTempIds.contains(messId)) {
                pendingTempIds.removeAll { it == messId }
                messages.removeAll {
                    it.mid == messId
                }
            }
        }
    }

    /**
     * Events already queued are still received by the actor loop. Later sendEvent calls are
     * dropped until stop() builds a new actor.
     */
    override fun cancel() {
        Debugger.i(TAG, "closingMessageActor")
        messageActor?.close()
        messageActor = null
    }

    override fun loadingState(): Flow<LoadingMoreMessages> = loadingState

    // every call hands out a fresh job on the io dispatcher
    override val coroutineContext: CoroutineContext
        get() = Job() + dispatcher.ioDispatcher()

    override fun messageList(): Flow<List<KeyEventMetaData>> = messDataFlow

    override fun conversationState(): Flow<ConversationState> = messStatusFlow

    /**
     * Returns the live cursor object, which reset later mutates in place.
     */
    override fun unloadedPrevMessages() = loadResult

    /**
     * Only stores the id. It neither loads messages nor clears the held list, which is left to
     * reset.
     */
    override fun setActiveThread(threadId: Long) {
        Debugger.i(TAG, "setActiveThread cid=$threadId")
        activeThreadId = threadId
    }

    override fun getThreadId() = activeThreadId

    override fun messUiState(): Flow<ComposeState> = uiState

    override suspend fun setCompUiState(state: ComposeState) {
        Debugger.v(TAG, "emitUiState state=${state.name}")
        uiState.emit(state)
    }

    /**
     * Service send us a normal single message, etc
     */
    override fun onNewMessage(message: NewMessage) {
        Debugger.i(
            TAG,
            "newMessage : new mess for contextId ${message.contextId} current Mess is ${load_events.size}"
        )
        // Messages for any other thread are ignored here. For the active thread, loadNext runs
        // under sentLock, so its page is appended only after any send or event in progress has
        // finished its list edits. It still does nothing unless loadResult.loadMoreItems is true.
        launch {
            withContext(dispatcher.ioDispatcher()) {
                if (message.contextId == activeThreadId) {
                    sentLock.withLock { loadNext() }
                }
            }
        }
    }

    /**
     * Service let us know that a mess we sent was delivered
     */
    override fun onMessageDelivery(messageDelivery: MessageDelivery) {
        Debugger.i(TAG, "messageDelivery : mess has been delivered in MESSREPO ")
        // Routed through the actor so that delivery changes apply in order with updates, failed
        // sends and resets.
        launch {
            sendEvent(
                MessageEvent.MessDelivered(messageDelivery)
            )
        }
    }

    /**
     * Service let us know that some mess has been updated
     */
    override fun onMessageUpdate(messageChanged: MessageChanged) {
        Debugger.i(TAG, "messageUpdate : update in progress")
        launch {
            sendEvent(
                MessageEvent.MessUpdate(messageChanged.message)
            )
        }
    }

    override fun onMessageSent(messSent: MessageSent) {
        Debugger.i(
            TAG,
            "messageSent : mess sent mid = ${messSent.mid} tempMid = ${messSent.tmpId}"
        )
        // A result of 0 is success. The temp message gives way to the stored one under its real
        // mid and the list is re-emitted directly (or loaded, when the purge left it empty); then
        // the compose screen hears that the send is done (its hint returns).
        // Any other value shows an error and goes through the actor, which also purges and then
        // marks the last message as seen.
        if (messSent.result == 0) {
            val tempMessId = messSent.tmpId
            val messId = messSent.mid
            Debugger.i(
                TAG,
                "getMessageById : mid = $messId tempMid = $tempMessId"
            )
            // Example: the held mids are [40, 41, 42] and 42 is pending. A send reported as mid 57
            // gives sentAt 2, the purge leaves [40, 41], and the stored 57 is inserted at index 2.
            // If 42 was not pending, the purge keeps it and no insert happens.
            launch(dispatcher.ioDispatcher()) {
                sentLock.withLock {
                    val sentAt = messages.indexOfFirst { it.mid == tempMessId }
                    purgeSendingMessage(tempMessId)
                    // the purged entry gives way to the stored message under its real mid
                    if (sentAt > -1 && messages.none { it.mid == tempMessId || it.mid == messId }) {
                        messUsc.findConversation(messId)?.let { messages.add(sentAt, it) }
                    }
                    emitOrLoadThread()
                }
                // Emitted after the lock is released, so the compose screen hears of it only once
                // the list has been emitted or loaded.
                setCompUiState(ComposeState.SentState.INSTANCE)
            }
        } else {
            Debugger.i(TAG, " messageSent errorCode ${messSent.result}  ")
            // The error state and the actor event run in separate coroutines on separate jobs, so
            // their order is not fixed.
            launch {
                setCompUiState(ComposeState.ErrorState(CommonUtils.toErrorCode(messSent.result)))
            }
            launch {
                sendEvent(MessageEvent.MessSent(messSent.tmpId))
            }
        }
    }

    /**
     * Runs without sentLock. Setting loadMoreItems and loadPrevItems to false keeps loadNext idle
     * until loadConversation fills the cursor again. The empty list reaches collectors only if the
     * actor is running.
     */
    override fun reset() {
        Debugger.i(TAG, "cleanUpMessageThread cid=$activeThreadId")
        pendingTempIds.clear()
        // apply mutates the existing cursor object, so a value returned earlier by
        // unloadedPrevMessages changes with it.
        loadResult.apply {
            endLoadPos = 0
            nextMessKey = -1L
            nextLoadStartPos = 0
            prevMessKey = -1L
            nextPrevLoadStartPos = 0
            loadMoreItems = false
            loadPrevItems = false
        }
        load_events.clear()
        messages = mutableListOf()
        launch {
            sendEvent(MessageEvent.Reset)
        }
    }

    /**
     * Puts the given page in front of the held list and replaces the messages field. Example: with
     * held mids [20..29], page [10..19] and firstThreadMid 10, loadPrev is false, so loadPrevItems
     * is true only if the store places mid 10 above position 0. Only nextMessKey and the prev-side
     * fields change, and nextLoadStartPos keeps its value.
     */
    suspend fun prependMessages(
        messages: Array<KeyEventMetaData>,
        oldestLoadKey: PreviousMessageLoad
    ): ConvLoadResult {

        Debugger.i(
            TAG,
            "prependMessages : messList size b4 prepend = ${this.messages.size}"
        )

        val messList = messages.toMutableList().apply {
            addAll(this@MessageRepo.messages)
        }.also {
            Debugger.i(
                TAG,
                "prependMessages : after prepend new size = ${it.size}"
            )
            this@MessageRepo.messages = it
        }
        // The result can be empty only when both the page and the held list are empty, and the
        // cursor is then returned as it was.
        if (messList.isEmpty()) {
            return unloadedPrevMessages()
        }
        val loadPrev: Boolean
        firstMessage(messList).also { oldestMessage ->
            loadPrev = oldestMessage != oldestLoadKey.firstThreadMid
            findMessPosInDb(oldestLoadKey.threadId, oldestMessage).also { index ->
                loadResult = loadResult.copy(
                    nextMessKey = lastMessage(messList),
                    prevMessKey = firstMessage(messList),
                    nextPrevLoadStartPos = index,
                    loadPrevItems = (loadPrev || index > 0),
                )
                Debugger.i(
                    TAG,
                    "prependMessages : loadResult is  loadPrevItems = ${loadResult.loadPrevItems}  prevMessKey = ${loadResult.prevMessKey} prevLoadStartPos  = ${loadResult.nextPrevLoadStartPos}"
                )
            }
        }
        // Collectors receive the flag before the list, and the list is sorted by mid because the
        // direction is UP.
        setCompUiState(ComposeState.PrevLoadState(loadResult.loadPrevItems))
        emitMessages(messList, PagingDirection.UP)
        return loadResult
    }

    /**
     * A threadId of -1 shows the retry error and inserts nothing. Any other value clears the
     * compose field first. Configs other than NORMAL and MULTI stop after that.
     */
    override suspend fun sendMessage(message: ComposedMessage) {
        Debugger.i(TAG, "sendOutGoingMess in repo")
        if (message.threadId != -1L) {
            setCompUiState(ComposeState.ResetComposeState.INSTANCE)
        } else {
            Debugger.w(
                TAG,
                "sendMessage : cannot send message invalid cid=$activeThreadId"
            )
            setCompUiState(ComposeState.ErrorState(R.string.retry_sending_message))
            return
        }

        when (message.config) {
            MessageConfig.NORMAL -> {
                Debugger.v(
                    TAG,
                    "sendOutGoingMess NORMAL"
                )
                // A returned -1 gives SendingState(false) and is skipped by addTempId. Any other
                // id is queued as a temp entry.
                messUsc.insertConversation(message.buttonEvent).also {
                    setCompUiState(ComposeState.SendingState(it != -1L))
                    addTempId(it)
                }
            }
            MessageConfig.MULTI -> {
                Debugger.v(
                    TAG,
                    "sendOutGoingMess MULTI"
                )
                messUsc.insertConversation(message.buttonEvent).also {
                    setCompUiState(ComposeState.SendingState(it != -1L))
                    addTempId(it)
                }
                // Each image is a separate insert tied to activeThreadId, not message.threadId,
                // and gets no SendingState of its own. An insert that returns -1 is skipped by
                // addTempId.
                message.unsentImages?.apply {
                    forEach { imageUri ->
                        val buttonEvent =
                            ButtonEvent(
                                activeThreadId,
                                imageUri
                            )
                        messUsc.insertConversation(buttonEvent).also {
                            addTempId(it)
                        }
                    }
                }
            }
            else -> {}
        }
    }


    /**
     * Emits the loaded messages. A thread with none loaded (a new one, or one whose only message
     * was the sent one just purged) loads its first page, which holds the stored message.
     */
    private suspend fun emitOrLoadThread() {
        // callers hold sentLock, so a sent message's load and its purge come one after the other
        if (messages.isEmpty()) loadConversation(ConvLoadParam(activeThreadId, 0, 0, -1L)) else emitMessages(messages)
    }

    /**
     * Ignores -1 and ids already queued. When no further page is marked (loadMoreItems false or
     * nextLoadStartPos at most -1), a separate coroutine emits or loads the thread and is not
     * awaited. Otherwise loadNext runs here under sentLock, and the call returns only after it.
     */
    private suspend fun addTempId(messId: Long) {
        if (messId == -1L || pendingTempIds.contains(messId)) {
            return
        }

        Debugger.i(TAG, "addTempId : adding temp mess in queue $messId")
        pendingTempIds.add(messId)
        withContext(dispatcher.ioDispatcher()) {
            if (
                !loadResult.loadMoreItems ||
                loadResult.nextLoadStartPos <= -1
            ) {
                Debugger.i(TAG, "addTempId : just pull the new sent mess")
                Debugger.i(TAG, " getting temp mess for id $messId")
                this@MessageRepo.launch(dispatcher.ioDispatcher()) {
                    sentLock.withLock { emitOrLoadThread() }
                }
            } else {
                Debugger.i(TAG, "addTempId : we first load some prev mess for now ")
                // under sentLock too: the page holds the temp entry before MessageSent replaces it
                sentLock.withLock { loadNext() }.also { loadResult = it }
                Debugger.i(
                    TAG, "addTempId : " +
                            "loadResult is  nextMessKey = ${loadResult.nextMessKey} " +
                            " itemsAfter  = ${loadResult.loadMoreItems} " +
                            "prevMessKey = ${loadResult.prevMessKey} " +
                            "lastSeenMessInDb  = ${loadResult.nextLoadStartPos}"
                )
            }
        }
    }

    /**
     * Appends the page that starts just past nextLoadStartPos. Example: with nextLoadStartPos 30
     * and pageSize 20, the load starts at position 31. If the last held mid then sits at position
     * 50, the next call starts at 51. The cursor comes back unchanged when loadMoreItems is false,
     * the cursor fails canLoadMore, or the store returns null.
     */
    override suspend fun loadNext(): ConvLoadResult {
        return withContext(dispatcher.ioDispatcher()) {
            // with captures the cursor at entry, so threadId, nextLoadStartPos and loadMoreItems
            // below read that snapshot even after loadResult is reassigned.
            with(loadResult) {
                if (!loadMoreItems || !canLoadMore(threadId, nextLoadStartPos, pagingConfig.pageSize)) {
                    Debugger.i(
                        TAG, "loadMoreMessages :  nextLoadPos =   $nextLoadStartPos " +
                                "or cxtId    =   $threadId " +
                                " loadAfter   =   $loadMoreItems "
                    )
                    return@withContext loadResult
                }

                setLoadingState(LoadingMoreMessages(true))

                val loadSize = pagingConfig.pageSize

                val messArray = messUsc.loadMessages(
                    contextId = threadId, startPos = nextLoadStartPos + 1, pageSize = loadSize
                )
                if (messArray == null) {
                    setLoadingState(LoadingMoreMessages(false))
                    return@withContext loadResult
                }

                Debugger.i(
                    TAG, "loadMoreMessages initial Config" +
                            ":  nextLoadPos = $nextLoadStartPos " +
                            "items after = $loadMoreItems "
                )
                Debugger.i(
                    TAG,
                    "loadMoreMessages : mess pulled ${messArray.size}"
                )
                messArray.mapTo(ArrayList()) { it.mid }.cacheUiMessages()
                // The page is appended only when the held list is not empty. With nothing held,
                // the page is dropped, loading is switched off and the cursor stays as it was.
                messages.takeIf { it.isNotEmpty() }?.also {
                    it.addAll(messArray)
                    if (it.isNotEmpty()) {
                        val firstPos =
                            findMessPosInDb(
                                threadId,
                                firstMessage(it),
                            )
                        val lastPos =
                            findMessPosInDb(threadId, lastMessage(it))
                        // loadMoreItems stays true whenever the store finds the last held mid, and
                        // loadPrevItems whenever it finds the first.
                        loadResult = loadResult.copy(
                            threadId = threadId,
                            nextMessKey = lastMessage(it),
                            prevMessKey = firstMessage(it),
                            nextLoadStartPos = lastPos,
                            nextPrevLoadStartPos = firstPos,
                            loadMoreItems = (lastPos > -1),
                            loadPrevItems = firstPos > -1,
                        )
                        Debugger.i(
                            TAG, "loadMoreMessages : " +
                                    "loadResult is  nextMessKey = ${loadResult.nextMessKey} " +
                                    " itemsAfter  = ${loadResult.loadMoreItems} " +
                                    "prevMessKey = ${loadResult.prevMessKey} " +
                                    " lastSeenMessInDb  = ${loadResult.nextLoadStartPos}"
                        )
                        setLoadingState(LoadingMoreMessages(false))
                        // This coroutine is a child of the withContext scope, and withContext
                        // waits for its children, so it finishes before loadNext returns.
                        launch {
                            // messages still waiting to be sent are shown as sending again
                            if (pendingTempIds.isNotEmpty()) {
                                setCompUiState(ComposeState.SendingState(true))
                            }
                        }
                        emitMessages(it)
                        return@withContext loadResult
                    }
                }
                setLoadingState(LoadingMoreMessages(false))
                loadResult
            }
        }
    }

    /**
     * An empty list gives -1, which findMessPosInDb then turns into position -1 without a query.
     */
    private fun lastMessage(messages: List<KeyEventMetaData>): Long {
        return messages.lastOrNull()?.mid ?: -1L
    }

    fun firstMessage(messages: List<KeyEventMetaData>): Long {
        return messages.firstOrNull()?.mid ?: -1L
    }

    /**
     * Adds each mid once, and contains scans the whole list for every mid.
     */
    internal fun ArrayList<Long>.cacheUiMessages() {
        Debugger.i(
            TAG, "cacheUiMessage no of messages being cached=$size "
        )
        this.forEach {
            if (!load_events.contains(it)) load_events.add(it)
        }
    }

    /**
     * Of loadParam, only convId is read. Loads positions from 0 up to maxPageSize and puts that
     * page before the held list. Example: held [57] and page [40, 41, 57] make the field [40, 41,
     * 57, 57] and emit [40, 41, 57], with first and last keys 40 and 57. A null page returns the
     * cursor unchanged, and no loading state is emitted either way.
     */
    override suspend fun loadConversation(loadParam: ConvLoadParam): ConvLoadResult {
        return withContext(dispatcher.ioDispatcher()) {
            with(loadParam) {
                val messArray = messUsc.loadMessages(
                    contextId = convId,
                    startPos = 0,
                    pageSize = pagingConfig.maxPageSize
                ) ?: return@with loadResult

                val messList = mutableListOf<KeyEventMetaData>().apply {
                    addAll(messArray)
                    addAll(messages)
                }
                Debugger.i(
                    TAG, "loadConversation : after load size = ${messList.size}"
                )

                messArray.mapTo(ArrayList()) { it.mid }.cacheUiMessages()
                messages = messList

                val firstPos = findMessPosInDb(
                    convId,
                    firstMessage(
                        messages,
                    ),
                )

                val lastPos = findMessPosInDb(convId, lastMessage(messages))

                loadResult = loadResult.copy(
                    threadId = convId,
                    nextMessKey = lastMessage(messages),
                    prevMessKey = firstMessage(messages),
                    nextPrevLoadStartPos = firstPos,
                    nextLoadStartPos = lastPos,
                    loadMoreItems = (lastPos > -1),
                    loadPrevItems = (firstPos > -1)
                )

                Debugger.i(
                    TAG, "loadConversation initial Config" +
                            ":  nextLoadPos = ${loadResult.nextLoadStartPos} " +
                            "nextPrevLoadStartPos = ${loadResult.nextPrevLoadStartPos} " +
                            "itemsAfter  = ${loadResult.loadMoreItems} " +
                            "itemsBefore = ${loadResult.loadPrevItems} " +
                            "endLoadPos = ${loadResult.endLoadPos} " +
                            ": mess pulled = ${messArray.size}"
                )

                emitMessages(
                    messages
                )
                loadResult
            }
        }
    }

    /**
     * Takes no lock. loadNext brackets a page load with true and then false.
     */
    suspend fun setLoadingState(state: LoadingMoreMessages) {
        Debugger.i(TAG, " emitLoadingState loadingState=${state.loading}")
        loadingState.emit(state)
    }

    /**
     * The list is copied, so later changes to the messages field do not alter what collectors
     * received. UP sorts by mid ascending, and DOWN keeps the given order of the first of each mid.
     */
    suspend fun emitMessages(
        messages: List<KeyEventMetaData> = ArrayList(),
        direction: PagingDirection = PagingDirection.DOWN
    ) {
        var mutableMessages: List<KeyEventMetaData>
        withContext(dispatcher.ioDispatcher()) {
            // a message loaded by more than one load (a page and a new-message load) shows once
            mutableMessages = messages.distinctBy { it.mid }.toMutableList().also {
                // re-align for Ui for loading up or down
                if (direction == PagingDirection.UP) it.sortBy { sort -> sort.mid }
            }
            messDataFlow.emit(mutableMessages)
        }
    }

    /**
     * A negative thread or message id gives -1 without a query, for example the -1 key of an empty
     * list. Otherwise it returns the store's position, and callers treat -1 as no position.
     */
    fun findMessPosInDb(threadId: Long, messageId: Long): Int {
        return if (threadId > -1 && messageId > -1) {
            Debugger.i(TAG, "findMessPosInDb : messPos for cxtId=$threadId messId=$messageId")
            convThreadUsc.getPositionOfMessage(threadId, messageId)
        } else -1
    }

    /**
     * A page size of 0 passes the check, while thread -1 or a negative position fails it.
     */
    fun canLoadMore(threadId: Long, nextLoadPos: Int, pageSize: Int): Boolean {
        return threadId != -1L && nextLoadPos > -1 && pageSize > -1
    }

    /**
     * Marks the last entry of the given list as seen for activeThreadId. An empty list writes
     * nothing.
     */
    suspend fun getLastSeenMessage(messages: List<KeyEventMetaData>) {
        withContext(dispatcher.ioDispatcher()) {
            messages.lastOrNull()?.let {
                convThreadUsc.setLastSeenMessage(activeThreadId, it.mid)
            }
        }
    }

    /**
     * Loads the page ending where the held range starts: startPos is nextPrevLoadStartPos minus
     * pageSize, floored at 0. Example: 45 and 20 give 25. 10 and 20 give 0, so that page spans
     * positions 0 to 19 and can repeat mids already held, which emitMessages shows once. The
     * thread comes from loadKey, not from the cursor, and a null page returns the cursor
     * unchanged.
     */
    override suspend fun loadFrom(loadKey: PreviousMessageLoad): ConvLoadResult {
        return withContext(dispatcher.ioDispatcher()) {
            with(loadKey) {
                val startPos = (loadResult.nextPrevLoadStartPos - pagingConfig.pageSize).coerceAtLeast(0)
                val messArray = messUsc.loadMessages(
                    contextId = threadId,
                    startPos = startPos,
                    pageSize = pagingConfig.pageSize
                ) ?: return@with loadResult

                Debugger.i(
                    TAG, "loadPreviousMessages initial Config" +
                            ":  nextLoadPos = ${loadResult.nextLoadStartPos} " +
                            "nextPrevLoadStartPos = ${loadResult.nextPrevLoadStartPos} " +
                            "itemsAfter  = ${loadResult.loadMoreItems} " +
                            "itemsBefore = ${loadResult.loadPrevItems} " +
                            "endLoadPos = ${loadResult.endLoadPos} " +
                            ": mess pulled = ${messArray.size}"
                )
                prependMessages(messArray, loadKey)
            }
        }
    }
}
