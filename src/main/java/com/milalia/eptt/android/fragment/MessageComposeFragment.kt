/*
 * Shows one conversation and sends messages into it. onViewCreated wires the message list, the
 * attachment strip, the text field and the buttons, then observeConversation subscribes observers
 * to the compose, title and shared message view models for as long as the view lives. A
 * conversation opens in one of two ways: a contact, group or thread request arrives whose kind
 * matches the shared model's current destination, or processMessagingRecentAdhoc or
 * processAdhocCallMessage is called. Each of these hands the resolved members to both compose view
 * models. Paging runs both ways: scrolling to the bottom loads the next page, and swipe refresh
 * loads earlier messages. onDestroyView reports currentDestination back to the shared model.
 */
package com.milalia.eptt.android.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.holder.MessageRowText
import app.binding.ChatFragmentBindingBase
import app.call3.MessagingRepository
import app.compose.ComposePopEvent
import app.contacts.AttachmentAdapter
import app.contacts.MessageThreadListener
import app.conversation.ConversationState
import app.dialog.ViewClickListener
import app.dynamite.ContactNameFormatter
import app.format.TimeFormatter
import app.fragment.observers.ComposeEventObserver
import app.fragment.observers.EmailSupportTextWatcher
import app.fragment.observers.MessageComposeFlowObserver
import app.fragment.observers.MessageComposeObserver
import app.fragment.observers.MessageComposeThreadObserver
import app.fragment.observers.MessageComposeStateObserver
import app.messaging.ContactResolver
import app.privaren.KeyTiming
import app.viewmodel.ComposeViewModel
import app.viewmodel.MessageToolBarTitle
import com.milalia.eptt.android.adapter.MessageThreadAdapter
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.util.messaging.ComposeRequest
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.MessageComposeViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.MessageReceiver
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import util.setVisibleOrGone

/**
 * The compose screen: one conversation's messages, the text field, the attached images and the
 * send button. The conversation comes from the shared MessageViewModel (a contact selection, a
 * group, a thread, a recent ad hoc call or the current call's participants).
 */
open class MessageComposeFragment : BaseFragment(ViewState.ComposeViewState.INSTANCE),
    View.OnClickListener, MessageThreadListener, ImagePickerFragment.ImageSelectionListener {

    companion object {
        const val DEFAULT_INT = 0
        /**
         * Log tag for the Debugger calls made by the two process methods and by onTextChanged.
         */
        private const val TAG = "MCF"
    }

    /**
     * Handed to MessageThreadAdapter when the view is created; this file uses it nowhere else.
     */
    @Inject
    lateinit var messagingRepository: MessagingRepository

    /**
     * Turns recent-call receivers and call participants into contact entries before a thread is
     * opened from them.
     */
    @Inject
    lateinit var contactResolver: ContactResolver

    /**
     * Scoped to this fragment through viewModels, so both outlive view recreation but not the
     * fragment itself.
     */
    private val composeViewModel: MessageComposeViewModel by viewModels { viewModelFactory }
    private val composeTitleViewModel: ComposeViewModel by viewModels { viewModelFactory }

    /**
     * Taken from the parent fragment's store or, with no parent, the activity's, so it is the
     * instance the tabs share rather than one of this fragment's own.
     */
    lateinit var tabViewModel: TabViewModel
    lateinit var composeBinding: ChatFragmentBindingBase
    lateinit var threadAdapter: MessageThreadAdapter
    lateinit var imagesAdapter: AttachmentAdapter
    /**
     * Views cached from composeBinding in onViewCreated; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageList: RecyclerView
    lateinit var messagesLayoutManager: RecyclerView.LayoutManager
    lateinit var messComposeEdt: EditText
    lateinit var emptyConversation: View
    lateinit var emptyConversationGroup: Group
    lateinit var imageAttachmentView: View

    /**
     * Starts at RECENT_LIST and is overwritten by each request that opens a conversation, except
     * processAdhocCallMessage; onDestroyView sends it back in a ComposePopEvent.
     */
    var currentDestination: MessagingDestination = MessagingDestination.RECENT_LIST
    var pendingCropUri: Uri? = null

    /**
     * Guards the scroll listener: while true, reaching the bottom does not start another page
     * load. In this file it is only read.
     */
    @JvmField
    var loadingMore = false

    /**
     * Decides whether toggleNewMessageIcon shows the new-message group; scrollToLatestMessage and
     * onItemChosen clear it.
     */
    @JvmField
    var newMessagePending = false

    @JvmField
    var lastSeenState: ConversationState? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        composeBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_message_compose, container, false)
        return composeBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shown in the activity's container (no parent fragment), as the create-group screen is.
        tabViewModel = ViewModelProvider(parentFragment ?: requireActivity(), viewModelFactory).get(TabViewModel::class.java)
        messageList = composeBinding.messageList
        messComposeEdt = composeBinding.messageInput
        emptyConversation = composeBinding.newConversationText
        emptyConversationGroup = composeBinding.emptyConversationGroup
        imageAttachmentView = composeBinding.attachmentGroup

        // This screen's own toolbar shows the title; in landscape it also goes back. In portrait
        // ComposeEventObserver hands the title on through tabViewModel, whose tabs this screen
        // covers; it starts as ComposeEventObserver's default, not an earlier conversation's.
        if (!orientationManager.isDefaultStrategy) {
            composeBinding.toolbar.setNavigationOnClickListener(ViewClickListener(this, 4))
        } else {
            // Set before observe because LiveData hands a new observer its current value at once,
            // so the toolbar's first text is this screen's label.
            tabViewModel.statusText.value = getString(R.string.compose_fragment)
            // Observed with viewLifecycleOwner, so the toolbar stops updating once the view is
            // destroyed.
            tabViewModel.statusText.observe(viewLifecycleOwner) { composeBinding.toolbarTitle.text = it }
        }

        threadAdapter = MessageThreadAdapter(commonUsc, requireContext(), TimeFormatter(requireContext()), messagingRepository)
        threadAdapter.threadAdapterLis = this
        // stackFromEnd fills the list from the bottom, so a short thread sits against the input
        // rather than at the top.
        messagesLayoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        messageList.layoutManager = messagesLayoutManager
        messageList.adapter = threadAdapter
        messageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At the bottom of the loaded page the next page is pulled, one load at a time.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !loadingMore) {
                    // dy > 0 means a downward scroll, and canScrollVertically(1) being false means
                    // there is no room left below; with 20 rows loaded, the request is built from
                    // the message at row 19.
                    val last = threadAdapter.getMessage(threadAdapter.itemCount - 1)
                    // Runs in the view's lifecycle scope, so the work is tied to the view rather
                    // than to the fragment.
                    viewLifecycleOwner.lifecycleScope.launch { composeViewModel.loadMoreMessages(last, false) }
                }
            }
        })

        // The count callback lets the adapter drive the strip's visibility through
        // onAttachmentCountChanged, the same path onImagesSelected uses.
        imagesAdapter = AttachmentAdapter({ count -> onAttachmentCountChanged(count) }, requireContext(), uiTunables)
        composeBinding.attachedImageList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        composeBinding.attachedImageList.adapter = imagesAdapter

        composeBinding.sendButton.setOnClickListener(this)
        composeBinding.attachButton.setOnClickListener(this)
        composeBinding.scrollToBottomIcon.setOnClickListener(this)
        messComposeEdt.addTextChangedListener(EmailSupportTextWatcher(composeBinding, this))
        composeBinding.swipeRefresh.setOnRefreshListener {
            // isRefreshing is cleared only after loadPreviousMessages returns, so the spinner
            // stays up for the whole load.
            viewLifecycleOwner.lifecycleScope.launch {
                composeViewModel.loadPreviousMessages()
                composeBinding.swipeRefresh.isRefreshing = false
            }
        }
        // Pull-to-refresh starts disabled and stays so until setLoadPreviousEnabled(true) is
        // called.
        setLoadPreviousEnabled(false)

        // Observers are attached last, after every view and adapter is set up, because LiveData
        // delivers a held value during observe.
        observeConversation()
    }

    private fun observeConversation() {
        // Every observer uses the view's lifecycle, so all of them detach when the view is
        // destroyed and a recreated view does not collect duplicates.
        val owner = viewLifecycleOwner
        composeViewModel.messages.observe(owner, MessageComposeThreadObserver(this, 0))
        composeViewModel.viewState.observe(owner, MessageComposeThreadObserver(this, 1))
        composeViewModel.messLoadingState.observe(owner, MessageComposeStateObserver(this, 0))
        composeViewModel.bannerState.observe(owner, MessageComposeStateObserver(this, 1))
        composeViewModel.jumpToBottom.observe(owner, MessageComposeFlowObserver(this, 0))
        composeViewModel.unOpenedMess.observe(owner, MessageComposeFlowObserver(this, 1))
        composeTitleViewModel.composeStateLiveData.observe(owner, ComposeEventObserver(this, 1))
        messageViewModel.statusFlow.observe(owner, ComposeEventObserver(this, 0))
        messageViewModel.receiverFlow.observe(owner, MessageComposeObserver(this, 0))
        messageViewModel.messageClearedFlow.observe(owner, MessageComposeObserver(this, 1))
        messageViewModel.adhocParticipantsFlow.observe(owner, MessageComposeThreadObserver(this, 2))

        // Each kind of request stays in its live data; only the latest one (the destination's)
        // opens here, so a new screen does not open an earlier conversation as well.
        messageViewModel.contactsLiveData.observe(owner) { event ->
            event?.content?.takeIf { messageViewModel.isDestination(MessagingDestination.CONTACT_LIST) }?.let { request ->
                currentDestination = request.destination
                // The title and the thread are built from the same selected entries.
                composeTitleViewModel.updateMessagingNames(request.data)
                composeViewModel.initAdhocMessageThread(request.data)
            }
        }
        messageViewModel.groupLiveData.observe(owner) { event ->
            event?.content?.takeIf { messageViewModel.isDestination(MessagingDestination.GROUP_CHANNEL_LIST) }?.let { request ->
                currentDestination = request.destination
                composeTitleViewModel.composeStateLiveData.value = MessageToolBarTitle(-1, ContactNameFormatter.getDisplayName(request.data))
                composeViewModel.initGroupMessageThread(request.data)
            }
        }
        messageViewModel.threadLiveData.observe(owner) { event ->
            event?.content?.takeIf { messageViewModel.isDestination(MessagingDestination.MESSAGE_LIST) }?.let { request ->
                currentDestination = request.destination
                // Set directly on composeStateLiveData, the same live data that
                // ComposeEventObserver(this, 1) observes.
                composeTitleViewModel.composeStateLiveData.value = composeTitleViewModel.run {
                    MessageRowText.buildThreadTitle(request.data.conversation, userId, groupUseCase, contactListUseCase)
                }
                composeViewModel.setUpMessageThread(request.data)
            }
        }
    }

    override fun onClick(view: View) {
        // when compares by equality, so each branch matches the exact view instance taken from the
        // binding.
        when (view) {
            composeBinding.sendButton -> {
                val text = messComposeEdt.text?.toString()
                // Nothing is sent for an empty text with no attached image.
                if (text.isNullOrBlank() && imagesAdapter.images.isEmpty()) return
                // A copy of the image list is passed, so later changes to the adapter's list do
                // not alter this message; the text field and the attachments are not cleared here.
                composeViewModel.processMessageEvent(text, ArrayList(imagesAdapter.images))
            }
            composeBinding.attachButton -> ImagePickerFragment().show(childFragmentManager, "IPF")
            composeBinding.scrollToBottomIcon -> scrollToLatestMessage()
        }
    }

    override fun onImagesSelected(images: List<Uri>) {
        // Images already attached are skipped, so with [a, b] attached, selecting [b, c] leaves
        // [a, b, c].
        imagesAdapter.images.addAll(images.filterNot(imagesAdapter.images::contains))
        // The whole strip is redrawn, and the count callback is called by hand because the list
        // was changed directly rather than through the adapter.
        imagesAdapter.notifyDataSetChanged()
        onAttachmentCountChanged(imagesAdapter.images.size)
    }

    private fun onAttachmentCountChanged(count: Int) {
        // Any count above zero shows the attachment group; zero hides it with GONE, so it takes no
        // space.
        imageAttachmentView.setVisibleOrGone(count > 0)
    }

    /** A recent call with several receivers opens the conversation with all of them. */
    fun processMessagingRecentAdhoc(request: ComposeRequest<Array<MessageReceiver>>) {
        currentDestination = request.destination
        val contacts: ArrayList<ContactList.Entry> = contactResolver.resolveReceivers(request.data)
        // Both sizes are logged, so any gap between the receivers and the resolved contacts shows
        // up in the log.
        Debugger.i(TAG, "processMessagingRecentAdhoc receivers=${request.data.size} contacts=${contacts.size}")
        composeTitleViewModel.updateMessagingNames(contacts)
        composeViewModel.initAdhocMessageThread(contacts)
    }

    /** The current ad hoc call's participants become the conversation's members. */
    fun processAdhocCallMessage(participants: Array<Participant>) {
        // Unlike the recent-call path, currentDestination is left as it was.
        val contacts: ArrayList<ContactList.Entry> = contactResolver.resolveParticipants(participants)
        Debugger.i(TAG, "processAdhocCallMessage participants=${participants.size} contacts=${contacts.size}")
        composeTitleViewModel.updateMessagingNames(contacts)
        composeViewModel.initAdhocMessageThread(contacts)
    }

    fun setLoadPreviousEnabled(enabled: Boolean) {
        composeBinding.swipeRefresh.isEnabled = enabled
    }

    fun toggleNewMessageIcon() {
        composeBinding.newMessageGroup.setVisibleOrGone(newMessagePending)
    }

    fun scrollToLatestMessage() {
        val count = threadAdapter.itemCount
        // With an empty adapter nothing is scrolled, but the pending flag is still cleared and the
        // icon hidden.
        if (count > 0) messageList.scrollToPosition(count - 1)
        newMessagePending = false
        toggleNewMessageIcon()
    }

    fun navigateBack() {
        orientationManager.popFragment(false)
    }

    // The first row on screen: earlier messages are pulled when it is not the thread's first.
    override fun onIndexSelected(selectedIndex: Int) {
        // An index with no message behind it is ignored; otherwise that message's mid is checked
        // against the thread's first message.
        threadAdapter.getMessage(selectedIndex)?.let { composeViewModel.checkIfFirstMessageIsDisplayed(it.mid) }
    }

    // An unread message came into view, so the new-message icon is no longer needed.
    override fun onItemChosen(kt: KeyTiming) {
        newMessagePending = false
        toggleNewMessageIcon()
    }

    // A tapped image row hands over its image (base64); it opens in the image viewer. Rows
    // without an image hand over an empty string.
    override fun onTextChanged(changedText: String) {
        // Only the length is logged, not the image data.
        Debugger.v(TAG, "onTextChanged length=${changedText.length}")
        if (changedText.isEmpty()) return
        // The current thread id travels with the image data into the shared model before the
        // viewer state is shown.
        messageViewModel.viewImage(composeViewModel.threadId, changedText)
        orientationManager.showState(ViewState.ViewImageViewState.INSTANCE, true, true)
    }

    override fun onDestroyView() {
        // The tabs return to the screen this conversation was opened from.
        messageViewModel.composeState.value = ComposePopEvent(true, currentDestination)
        composeBinding.unbind()
        super.onDestroyView()
    }
}
