/*
 * Backs a message compose screen by turning the message repository's flows into LiveData, opening
 * or creating a conversation thread, paging its messages in both directions and packaging typed
 * text and picked images for sending. A screen first picks a thread through
 * initGroupMessageThread, initAdhocMessageThread or setUpMessageThread. Each of these goes through
 * setConversationThreadId, which resets the paging fields and tells the repository which thread is
 * active, and then starts a first load on appScope. Scrolling later calls loadMoreMessages or
 * loadPreviousMessages, which share the loadingMess guard so only one page load runs at a time.
 * Every load result is written into pageState.
 */
package com.milalia.eptt.android.viewmodel

import android.net.Uri
import android.text.SpannableString
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import app.call3.ContextPositionStore
import app.call3.CoreFacade
import app.call3.MessagingRepository
import app.conversation.ConversationState
import app.compose.ScrollEvent
import app.conversation.MessageThread
import app.dispatch.DispatcherProvider
import app.privaren.ButtonEvent
import app.image.ImageUriDecoder
import app.messaging.BannerAction
import app.messaging.ChatMessage
import app.messaging.ContactResolver
import app.messaging.ConvLoadParam
import app.messaging.ConvLoadResult
import app.messaging.LoadingMoreMessages
import app.messaging.MessageRepository
import app.messaging.ComposedMessage
import app.messaging.PagingConfig
import app.messaging.PreviousMessageLoad
import app.ui2.SingleLiveEvent
import com.milalia.eptt.android.messaging.ComposeState
import com.milalia.eptt.android.messaging.MessageConfig
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.MessageTextFormatter
import util.escape.StringEscapes

class MessageComposeViewModel(
    private val commonUseCase: CoreFacade,
    private val dispatcher: DispatcherProvider,
    private val messUsc: MessagingRepository,
    private val messContactUsc: ContactResolver,
    private val convThreadUsc: ContextPositionStore,
    private val messRepo: MessageRepository,
    private val sendImageHelperImpl: ImageUriDecoder,
    private val appScope: CoroutineScope,
    private val uiTunable: UiTunables
) : ViewModel() {

    /**
     * Guard shared by loadMoreMessages and loadPreviousMessages; it is set only through
     * claimLoading and cleared in a finally block, so a load that throws still frees it.
     */
    @Volatile
    private var loadingMess: Boolean = false
    /**
     * Path of the first picked image after conversion; processMessageEvent places it in the
     * outgoing event's action.
     */
    private var imagePath: String? = null
    /**
     * Start position chosen by setUpMessageThread for the first page, never below 0;
     * resetMessageThread puts it back to 0.
     */
    private var startPos: Int = 0
    /**
     * All -1 until setUpMessageThread replaces it; its firstThreadMid is what
     * checkIfFirstMessageIsDisplayed compares against.
     */
    private var convParams = ConvLoadParam(-1L, -1, -1, -1L)
    /**
     * Latest page result from any load; the coroutine that finishes last wins.
     */
    var pageState = ConvLoadResult(-1L, -1, -1L, -1L, -1, -1, false, false)
    /**
     * pageSize decides in setUpMessageThread whether a thread is long enough to open part-way
     * through rather than from position 0.
     */
    private val pageParams = PagingConfig(uiTunable.thresholds.pageSize, uiTunable.thresholds.maxPageSize)
    /**
     * Id of the thread's first message; loadPreviousMessages stops paging backward once the
     * repository's prevMessKey equals it.
     */
    private var firstMessId = -1L

    /**
     * Read from the core configuration in onStarted and null when that configuration is null;
     * initAdhocMessageThread adds it to the participants.
     */
    var userId: Int? = -1
    var contactIds: ArrayList<Int> = ArrayList()
    /**
     * -1 means no active thread; processMessageEvent stamps this value onto each outgoing event.
     */
    var threadId: Long = -1L
    /**
     * Converted paths of the extra images from a multi-image send, handed to the repository as
     * unsentImages.
     */
    var imagePaths: ArrayList<String> = ArrayList()

    // configuration value
    // MessageConfig.NORMAL - message operations will occur normally
    // MessageConfig.MULTI - set when more than one image is sent
    var messageConfig: MessageConfig = MessageConfig.NORMAL

    // one-shot events for the fragment
    val jumpToBottom = SingleLiveEvent<ScrollEvent>()
    /**
     * Posted through postBannerState: HideBanner when an existing thread is opened, ShowBanner
     * when a new one is created.
     */
    val bannerState = SingleLiveEvent<BannerAction>()

    /**
     * Kotlin runs initializers in declaration order, so this runs before messages, viewState and
     * the other LiveData properties below are assigned.
     */
    init {
        onStarted()
    }

    // Live data for Recycler View
    val messages: LiveData<List<ChatMessage>> = messRepo.messageList()
        .mapNotNull { list ->
            list.map {
                // Maps each repository item to a list row; received fills two consecutive
                // arguments, summary and sourceName pass through MessageTextFormatter, and a null
                // tag becomes an empty string.
                ChatMessage(
                    it.mid,
                    it.opened,
                    it.received,
                    it.received,
                    it.total,
                    it.timestamp.time,
                    it.status,
                    it.type,
                    MessageTextFormatter.format(it.summary),
                    MessageTextFormatter.format(it.sourceName),
                    it.tag ?: "",
                    it.sender.uid,
                    it.sender,
                    it.timing
                )
            }
        }
        .asLiveData(dispatcher.ioDispatcher())

    //=========================Mutable live data================================

    val viewState: LiveData<ComposeState> = liveData {
        // The liveData builder collects only while the LiveData is observed, and filterNotNull
        // means observers never receive null.
        messRepo.messUiState()
            .filterNotNull()
            .collectLatest {
                Debugger.v(TAG, "viewState=$it")
                emit(it)
            }
    }

    //==========================================================================

    // Message load state from the repository
    val messLoadingState: LiveData<LoadingMoreMessages> = liveData {
        // Same pattern for the paging progress state: nulls are dropped and each value is
        // forwarded as it arrives.
        messRepo.loadingState()
            .filterNotNull()
            .collectLatest {
                Debugger.i(TAG, " messLoadingState $unOpenedMess")
                emit(it)
            }
    }

    // unopened message info from the repository
    val unOpenedMess: LiveData<ConversationState> = liveData {
        // Carries newMessageCount for unopened messages; nulls from the repository are dropped.
        messRepo.conversationState()
            .filterNotNull()
            .collectLatest {
                Debugger.i(TAG, " unOpened mess from repo ${it.newMessageCount}")
                emit(it)
            }
    }

    /**
     * For an empty list this returns a fresh empty list without calling the decoder; otherwise the
     * whole list goes to convertUris.
     */
    private suspend fun processRemainingImages(unsentImages: ArrayList<Uri>): ArrayList<String> {
        val imageList: ArrayList<String> = arrayListOf()

        if (unsentImages.isEmpty()) return imageList

        Debugger.i(TAG, "processRemainingImages : processing the remaining images")

        return sendImageHelperImpl.convertUris(unsentImages)
    }

    //store the convId for which the messages are to be displayed
    private fun setConversationThreadId(cId: Long) {
        Debugger.i(TAG, "setConversationThreadId cid=$cId this=$this")
        // A -1 id is ignored, so the current thread and paging positions stay as they are.
        if (cId != -1L) {
            // Reset runs first because it sets threadId to -1; the assignment below then installs
            // the new id.
            resetMessageThread()
            threadId = cId
            messRepo.setActiveThread(cId)
        }
    }

    /**
     * Clears the paging positions and the thread id; the list is emptied only when messages is a
     * MutableLiveData, otherwise the cast gives null and nothing is cleared.
     */
    fun resetMessageThread() {
        Debugger.i(TAG, "resetMessageThread cid=$threadId this=$this")
        startPos = 0
        firstMessId = -1L
        threadId = -1L
        (messages as? MutableLiveData<List<ChatMessage>>)?.value = emptyList()
    }

    fun initGroupMessageThread(group: GroupList.Entry) {
        Debugger.i(TAG, "initGroupMessageThread : init groupMess")

        // The branch below treats -1 as the group having no thread yet.
        val messThreadId =
            messUsc.getIdForIndex(group.id)

        if (messThreadId != -1L) {

            resetMessageThread()
            setConversationThreadId(messThreadId)
            postBannerState(BannerAction.HideBanner.instance)
            Debugger.i(
                TAG,
                "initGroupMessageThread : pulling prev grp ctx Mess "
            )
            // Runs on appScope rather than a ViewModel scope, so the load continues after the
            // ViewModel is cleared; the first page starts at 0 and uses -1 as the first message
            // id.
            appScope.launch(dispatcher.ioDispatcher()) {
                val loadResult = messRepo.loadConversation(ConvLoadParam(messThreadId, 0, 0, -1L))
                pageState = loadResult
                Debugger.i(
                    TAG,
                    "initGroupMessageThread : loadResult is  nextMessKey = ${pageState!!.nextMessKey}  itemsAfter  = ${pageState!!.loadMoreItems} prevMessKey = ${pageState!!.prevMessKey} "
                )
            }

        } else {
            // create thread
            val messageThreadId = messUsc.createGroupConversation(group)
            // A -1 result leaves the current state and the banner untouched.
            if (messageThreadId != -1L) {
                resetMessageThread()
                setConversationThreadId(messageThreadId)
                Debugger.i(TAG, "initGroupMessageThread :created a new grp cxtId ")
                postBannerState(BannerAction.ShowBanner.instance)
            }
        }
    }

    // sets up the conversation for a contact group created from multiple selections
    fun initAdhocMessageThread(contacts: ArrayList<ContactList.Entry>) {
        Debugger.i(TAG, "initAdhocMessageThread size=${contacts.size}")
        // Rebuilt on every call, so participants from an earlier call do not carry over.
        contactIds.clear()
        for (id in contacts) {
            contactIds.add(id.id)
        }

        // Adds the user's own id when it is missing; a null userId adds nothing.
        if (!contactIds.contains(userId)) {
            userId?.let { contactIds.add(it) }
        }

        // A -1 result means no conversation matched these ids, which sends control to the else
        // branch below.
        val existingConversationThreadId = messUsc.createConversation(contactIds)
        Debugger.i(
            TAG,
            "initAdhocMessageThread cid=$existingConversationThreadId"
        )
        if (existingConversationThreadId != -1L) {
            //existing message thread initial load
            Debugger.i(
                TAG,
                "initAdhocMessageThread existing cid=$existingConversationThreadId"
            )
            setConversationThreadId(existingConversationThreadId)
            postBannerState(BannerAction.HideBanner.instance)

            appScope.launch(dispatcher.ioDispatcher()) {
                val loadResult =
                    messRepo.loadConversation(
                        ConvLoadParam(
                            existingConversationThreadId,
                            0,
                            0,
                            -1L
                        )
                    )

                pageState = loadResult

                Debugger.i(
                    TAG,
                    "initAdhocMessageThread : loadResult is  nextMessKey = ${pageState!!.nextMessKey} itemsAfter  = ${pageState!!.loadMoreItems}  itemsBefore = ${pageState!!.loadPrevItems} prevMessKey = ${pageState!!.prevMessKey} "
                )

            }
        } else {
            // has no conversation
            val contactArray = contacts.toTypedArray()
            // Second attempt, this time passing the full contact entries instead of bare ids.
            val messageThreadId: Long =
                messUsc.createConversationWithContacts(contactArray)
            Debugger.i(
                TAG,
                "initAdhocMessageThread new cid=$messageThreadId"
            )
            if (messageThreadId != -1L) {
                Debugger.i(
                    TAG,
                    "initAdhocMessageThread : created a new contacts cxtId "
                )
                setConversationThreadId(messageThreadId)
                postBannerState(BannerAction.ShowBanner.instance)
            }
        }
    }

    // Picks the start position of the first page: before the unread messages,
    // before the last seen message, or from the beginning of the thread
    fun setUpMessageThread(messThread: MessageThread) {

        // The thread id is taken from contextInfo.timestamp; cId below reads the same value.
        setConversationThreadId(messThread.conversation.contextInfo.timestamp)

        Debugger.i(
            TAG,
            " setUpMessageThread : firstMessId is = ${messThread.firstMid} "
        )

        firstMessId = messThread.firstMid

        Debugger.i(
            TAG,
            " conversationParams : decompose thread is $messThread "
        )

        Debugger.i(
            TAG,
            " conversationParams :  pageSize = ${pageParams.pageSize} maxPageSize = ${pageParams.maxPageSize}"
        )

        val cId = messThread.conversation.contextInfo.timestamp
        // Unread case, for example totalCount 100, unreadCount 30, pageSize 20 and a retryLimit of
        // 5: startPos is (100 - 30) - 5 = 65, so the page opens a few messages before the first
        // unread one.
        val startFrom = if (messThread.unreadCount > 0 && messThread.totalCount > pageParams.pageSize) {
            startPos = (messThread.totalCount - messThread.unreadCount) - uiTunable.retryLimit
            // Clamps negative starts; with totalCount 25, unreadCount 24 and a retryLimit of 5, 1
            // - 5 = -4 becomes 0.
            startPos = if (startPos < 0) 0 else startPos
            convParams.copy(
                convId = cId,
                startPos = startPos,
                endPos = messThread.totalCount,
                firstThreadMid = messThread.firstMid
            )
        } else if (messThread.seenPos != -1 && messThread.seenPos > pageParams.pageSize) {
            Debugger.i(TAG, "conversationParams : last seen mess pos Case A")
            startPos = messThread.seenPos - uiTunable.retryLimit
            startPos = if (startPos < 0) 0 else startPos

            convParams.copy(
                convId = cId,
                startPos = startPos,
                endPos = messThread.totalCount,
                firstThreadMid = messThread.firstMid
            )
        } else {
            // Covers short threads and a seenPos of -1: the page starts at position 0.
            Debugger.i(TAG, "conversationParams :  free fall for all  ")
            convParams.copy(
                convId = cId,
                startPos = 0,
                endPos = messThread.totalCount,
                firstThreadMid = messThread.firstMid
            )
        }

        // Kept so checkIfFirstMessageIsDisplayed can compare against firstThreadMid later.
        convParams = startFrom
        Debugger.i(TAG, " getThreadConversation : conv params $startFrom ")

        // This load runs on the default dispatcher, while the group and ad hoc loads use the IO
        // dispatcher.
        appScope.launch(dispatcher.defaultDispatcher()) {
            val loadResult = messRepo.loadConversation(startFrom)

            pageState = loadResult

            Debugger.i(
                TAG,
                "getThreadConversation : loadResult is nextMessKey = ${pageState!!.nextMessKey} itemsAfter  = ${pageState!!.loadMoreItems} itemsBefore = ${pageState!!.loadPrevItems} prevMessKey = ${pageState!!.prevMessKey} nextLoadStartPos= ${pageState!!.nextLoadStartPos} nextPrevLoadPos= ${pageState!!.nextPrevLoadStartPos}"
            )
        }
    }

    /**
     * Loads older messages when the saved item is not the thread's first message; until
     * setUpMessageThread runs, firstThreadMid is -1, so any real id triggers a load.
     */
    fun  checkIfFirstMessageIsDisplayed(savedItem: Long) {
        Debugger.i(
            TAG,
            "checkIfFirstMessageIsDisplayed : firstMessId is = ${convParams.firstThreadMid} messId = $savedItem"
        )

        if (convParams.firstThreadMid != savedItem) {
            Debugger.i(
                TAG,
                "checkIfFirstMessageIsDisplayed  pull first mess"
            )
            appScope.launch {
                loadPreviousMessages()
            }
        }
    }

    // Loads the next page of messages
    suspend fun loadMoreMessages(lastSeeCMessage: ChatMessage?, jumpToBottom: Boolean) {

        withContext(dispatcher.ioDispatcher()) {

            // Without a last seen message nothing is loaded and the guard is not touched.
            if (lastSeeCMessage == null) {
                Debugger.i(TAG, "loadMoreMessages null last seen mess")

                return@withContext
            }

            Debugger.i(
                TAG,
                "loadMoreMessages in MCVM lastSeeMid=${lastSeeCMessage.mid}"
            )

            val loadResult = messRepo.unloadedPrevMessages()
            // claimLoading is evaluated last, so the guard is taken only when the key and flag
            // checks already allow a load.
            if (loadResult.nextMessKey != null &&
                loadResult.loadMoreItems && claimLoading()
            ) {

                Debugger.i(
                    TAG,
                    "loadMoreMessages in MCVM: loadMoreItems=${loadResult.loadMoreItems} loadMess=$loadingMess"
                )

                // An exception from loadNext still clears the guard, then propagates to the
                // caller, and pageState is not updated.
                val suspendResult = try {
                    messRepo.loadNext()
                } finally {
                    loadingMess = false
                }

                pageState = suspendResult

                // The scroll event is posted only after a successful load, and postValue allows
                // posting from the IO thread.
                if (jumpToBottom) {
                    Debugger.i(TAG, "loadMoreMessages  jumpToBottom = $jumpToBottom")
                    this@MessageComposeViewModel.jumpToBottom.postValue(ScrollEvent.TO_LATEST)
                }

                return@withContext
            }

            // Reached when no load happened; the repository is queried again just for this log
            // line.
            Debugger.i(
                TAG,
                "loadMoreMessages in MCVM: loadMoreItems=${messRepo.unloadedPrevMessages().loadMoreItems} " +
                        "loadMess=$loadingMess nextMessKey=${messRepo.unloadedPrevMessages().nextMessKey}"
            )
        }
    }

    /**
     * Test-and-set under the ViewModel's monitor; when two callers race, only one gets true.
     */
    private fun claimLoading(): Boolean = synchronized(this) {
        if (loadingMess) {
            false
        } else {
            loadingMess = true
            true
        }
    }

    // Loads the previous page of messages, back towards the first message of the thread
    suspend fun loadPreviousMessages() {

        withContext(dispatcher.ioDispatcher()) {

            val loadResult = messRepo.unloadedPrevMessages()

            Debugger.i(
                TAG,
                "loadPreviousMessages test loadPrevItems=${loadResult.loadPrevItems} " +
                        "prevMessKey=${loadResult.prevMessKey} " +
                        "firstMessId=$firstMessId "
            )

            // Equality with firstMessId means the oldest message is already loaded, so paging
            // stops there.
            if (loadResult.loadPrevItems && loadResult.prevMessKey != firstMessId) {
                if (claimLoading()) {
                    Debugger.i(
                        TAG,
                        "loadPreviousMessages we can load prevMess" +
                                " prevMessKey=${loadResult.prevMessKey} " +
                                "firstMessId=$firstMessId "
                    )

                    // Launched separately, so the UI flag is set without waiting; it is not
                    // ordered with the load below.
                    appScope.launch {
                        messRepo.setCompUiState(ComposeState.PrevLoadState(true))
                    }

                    val input = PreviousMessageLoad(
                        loadResult.threadId,
                        firstMessId,
                        loadResult.nextPrevLoadStartPos
                    )

                    // As in loadMoreMessages, the guard is released even if loadFrom throws.
                    val suspendResult = try {
                        messRepo.loadFrom(input)
                    } finally {
                        loadingMess = false
                    }
                    pageState = suspendResult

                    Debugger.i(
                        TAG,
                        "loadPreviousMessages : we can load prevMess " +
                                " nextLoadStartPos = ${pageState!!.nextLoadStartPos}" +
                                " prevMessKey      = ${pageState!!.prevMessKey}" +
                                " loadMoreItems    = ${pageState!!.loadMoreItems}" +
                                " nextLoadPrevPos  = ${pageState!!.nextPrevLoadStartPos}"
                    )
                    return@withContext
                }
            }

        }
    }

    /**
     * postValue lets this be called from any thread, and SingleLiveEvent delivers each banner
     * once.
     */
    fun postBannerState(bannerState :BannerAction) {
        Debugger.i(TAG, "emptyBannerState bannerState =${bannerState.text} ")

        this.bannerState.postValue(bannerState)
    }

    // prepare and send messages
    fun processMessageEvent(text: String?, imageUris: ArrayList<Uri>?) {
        // Fire-and-forget on appScope: the caller gets no result, and threadId is read when the
        // coroutine runs, not at the call.
        appScope.launch(dispatcher.defaultDispatcher()) {
            val b = ButtonEvent()

            b.timestamp = threadId

            // Text is escaped before it becomes the label, and the config is set to NORMAL.
            if (text != null && text.isNotEmpty()) {
                val content = SpannableString.valueOf(text)
                b.label = StringEscapes.escaper.translate(content)
                messageConfig = MessageConfig.NORMAL
            }
            if (imageUris != null && imageUris.isNotEmpty()) {
                // Images override the config the text set: one image gives NORMAL, two or more
                // give MULTI.
                messageConfig = if (imageUris.size != 1) {
                    MessageConfig.MULTI
                } else {
                    MessageConfig.NORMAL
                }

                // the first image is sent with this message
                imagePath = sendImageHelperImpl.convertUri(imageUris.first())
                // When conversion returns null the action stays unset, so a text-less send is
                // rejected below.
                if (imagePath != null) {
                    b.action = imagePath
                }

                // The remaining images are only converted when more than one was picked, and they
                // travel with the payload as unsentImages (convertUris skips the first, sent above).
                if (imageUris.size != 1) {
                    imagePaths = processRemainingImages(imageUris)
                }
            }

            // Neither a converted image nor non-empty text means there is nothing to send, so it
            // logs and returns.
            if (b.action.isNullOrEmpty() && b.label.isNullOrEmpty()) {
                Debugger.w(TAG, "invalid send message params")
                return@launch
            }

            val payload = ComposedMessage(
                buttonEvent = b,
                threadId = threadId,
                config = messageConfig,
                unsentImages = imagePaths
            )

            messRepo.sendMessage(payload)
        }
    }

    //================ lifecycle management  =============================//

    fun onStarted() {
        // Stops the repository, refreshes userId, then adopts the repository's current thread id;
        // a -1 id leaves the thread unchanged.
        Debugger.i(TAG, "onStarted this=$this")
        messRepo.stop()
        userId = commonUseCase.configuration?.userId
        setConversationThreadId(messRepo.getThreadId())
    }

    /**
     * Only logs; work already launched on appScope keeps running.
     */
    override fun onCleared() {
        Debugger.i(TAG, "onCleared this=$this")
    }

    companion object {
        private const val TAG = "MCVM"
    }
}
