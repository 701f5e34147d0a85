/*
 * Binds a list of chat messages into a RecyclerView. A message whose senderUid equals the
 * session's configured userId gets a sent-row layout, and any other message gets a received-row
 * layout. getItemViewType picks the row type, and onCreateViewHolder inflates the matching binding
 * and routes each holder's text callback to the listener and to pendingText. onBindViewHolder then
 * fills in the time, the date separator, delivery counts, text and images according to the message
 * type. Across binds the adapter shares mutable state: messages is the data source, and
 * newMessageCountInfo with newMessageCountReset let the new-message banner appear on a single
 * matching row.
 */
package com.milalia.eptt.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.binding.DateSeparatorBinding
import app.binding.SentMessageBaseBinding
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.dynamite.ContactNameFormatter
import app.format.TimeFormatter
import app.adapter.holder.DateSeparatorViewHolder
import app.adapter.holder.SendSummaryViewHolder
import app.image.ImageLoader
import java.util.concurrent.TimeUnit
import app.contacts.MessageThreadListener
import app.messaging.ChatMessage
import app.call3.CoreFacade
import app.call3.MessagingRepository
import app.conversation.ConversationState
import app.ui.text.TextInputHelper
import app.layout.AppUtils
import app.util.CommonUtils

/**
 * Adapter for IM message thread.
 *
 * @property [userSession] [CoreFacade]
 * @property [context] [Context]
 * @property [dateFormatter] [TimeFormatter]
 * @property [messageStore] [MessagingRepository]
 */
class MessageThreadAdapter(
    private val userSession: CoreFacade,
    private val context: Context,
    private val dateFormatter: TimeFormatter,
    private val messageStore: MessagingRepository
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the index, text and item callbacks from this adapter. As a lateinit it throws
     * UninitializedPropertyAccessException if onCreateViewHolder or onBindViewHolder runs before
     * it is assigned.
     */
    lateinit var threadAdapterLis: MessageThreadListener

    /**
     * Backing list read by getItemCount, getMessage and indexOfMessageId. Assigning a new list
     * does not notify the RecyclerView, so whoever assigns it must issue the notify calls.
     */
    var messages: List<ChatMessage> = emptyList()

    /**
     * Holds the last text reported by any view holder's callback, stored after
     * threadAdapterLis.onTextChanged returns. It stays null until a holder reports text.
     */
    var pendingText: String? = null
    /**
     * When non-null, gives the messageId of the row that shows the new-message banner and the
     * count to display. It is cleared to null once that row is bound.
     */
    var newMessageCountInfo: ConversationState? = null
    /**
     * Set to true the first time the banner is shown. While it is true, showNewMessageCount never
     * shows the banner again, so it must be set back to false before another banner can appear.
     */
    var newMessageCountReset: Boolean = false

    /**
     * Stable ID of the message at [position], or -1 if there is none.
     *
     * @param [position] [Int]
     * @return [Long] message ID
     */
    final override fun getItemId(position: Int): Long {
        // Positions outside the list yield -1, and two messages sharing a mid get the same ID.
        return getMessage(position)?.mid ?: -1L
    }

    /**
     * Compares the message's senderUid with the session's userId through safe calls. If getMessage
     * returns null and userId is also null, the comparison is null == null and the row is treated
     * as sent.
     */
    final override fun getItemViewType(position: Int): Int {
        val message = getMessage(position)
        return when {
            message?.senderUid == userSession.configuration?.userId -> TYPE_SEND_SUMMARY
            else -> TYPE_RECEIVE
        }
    }

    /**
     * Fills one row, using the previous message to decide whether the date line shows. Afterwards,
     * for any non-null message, it registers the message with messageStore and may mark it read.
     * Example: a previous timestamp of 1_000 and a current one of 90_000_000 differ by 89_999_000
     * ms, which toDays truncates to 1, so the date shows. A gap of 86_399_999 ms truncates to 0
     * and hides it. For the first row the previous timestamp counts as 0, so the date shows
     * whenever the timestamp is at least one day in ms.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val message = getMessage(position)
        val previousMessage = if (position == 0) null else getMessage(position - 1)

        // Calls onIndexSelected(0) each time the top row is bound, before any view is filled.
        if (position == 0) threadAdapterLis.onIndexSelected(position)

        when (holder.itemViewType) {
            TYPE_SEND_SUMMARY -> {
                // The cast holds because onCreateViewHolder builds a SendSummaryViewHolder for
                // TYPE_SEND_SUMMARY.
                val sendMessageHolder = holder as SendSummaryViewHolder
                val messageBinding = sendMessageHolder.binding

                message?.let { chatMessage ->

                    val days = TimeUnit.MILLISECONDS.toDays(
                        chatMessage.timestamp - (previousMessage?.timestamp ?: 0L)
                    )

                    messageBinding.txtMessageTimeStamp.text =
                        sendMessageHolder.dateFormatter.formatDate(chatMessage.timestamp)

                    // Show the date if at least a day has passed since the previous message
                    CommonUtils.setVisibleOrGone(
                        messageBinding.txtMessageTimeStamp,
                        days >= 1
                    )

                    // Applied on every sent bind to the text-layout content view, whatever the
                    // message type.
                    TextInputHelper.addLinksSafely(messageBinding.txtMessageContent)

                    // Each count drops by one when positive and is clamped to 0 otherwise. For
                    // example, total 5, received 3 and opened 1 become 4, 2 and 0, and a raw 0
                    // stays 0 rather than becoming -1.
                    val totalParticipants = if (chatMessage.total > 0) {
                        chatMessage.total - 1
                    } else 0

                    val receivedParticipants = if (chatMessage.received > 0) {
                        chatMessage.received - 1
                    } else 0

                    val readParticipants = if (chatMessage.opened > 0) {
                        chatMessage.opened - 1
                    } else 0

                    // Type 1 shows only the text group, type 2 only the image group, and any other
                    // type the full group with image and text. Each branch hides the other two
                    // groups, because a recycled holder keeps the visibility set by its previous
                    // row.
                    when (chatMessage.type) {

                        1 -> {

                            Debugger.i(
                                TAG_SENDMESS_HOLDER,
                                "${chatMessage.type} message of type text "
                            )

                            //Show only the text
                            CommonUtils.setVisibleOrGone(messageBinding.textSentGroup, true)
                            CommonUtils.setVisibleOrGone(messageBinding.imageSentGroup, false)
                            CommonUtils.setVisibleOrGone(messageBinding.fullMessageGroup, false)
                            messageBinding.txtTimeStamp.text =
                                sendMessageHolder.dateFormatter.formatTime(chatMessage.timestamp)
                            // Each branch passes its own read and delivered views, so the counts
                            // land in the layout that is visible.
                            sendMessageHolder.bindSummary(
                                messageBinding.txtRead,
                                messageBinding.txtDeliveredState,
                                totalParticipants,
                                receivedParticipants,
                                readParticipants
                            )
                            AppUtils.setTitleOrLoading(messageBinding.txtMessageContent, chatMessage)
                        }

                        2 -> {
                            //show only the image
                            CommonUtils.setVisibleOrGone(messageBinding.imageSentGroup, true)
                            CommonUtils.setVisibleOrGone(messageBinding.textSentGroup, false)
                            CommonUtils.setVisibleOrGone(messageBinding.fullMessageGroup, false)
                            messageBinding.sentImageBinding.txtTimeStampImageSent.text =
                                sendMessageHolder.dateFormatter.formatTime(chatMessage.timestamp)

                            sendMessageHolder.bindSummary(
                                messageBinding.sentImageBinding.txtReadImageSent,
                                messageBinding.sentImageBinding.txtDeliveredStateImgSent,
                                totalParticipants,
                                receivedParticipants,
                                readParticipants
                            )

                            // Only non-empty image strings reach the loader; with a null or empty
                            // image, the image view is not touched in this bind.
                            if (!chatMessage.image.isNullOrEmpty()) {
                                chatMessage.image.let {
                                    ImageLoader.loadImageDefault(
                                        messageBinding.sentImageBinding.imageOnlyMessSent,
                                        it,
                                        sendMessageHolder.context
                                    )
                                }
                            }
                        }

                        else -> {
                            //show  image with overlay
                            CommonUtils.setVisibleOrGone(messageBinding.fullMessageGroup, true)
                            CommonUtils.setVisibleOrGone(messageBinding.imageSentGroup, false)
                            CommonUtils.setVisibleOrGone(messageBinding.textSentGroup, false)

                            messageBinding.sentImageTextBinding.txtTimeStamp.text =
                                sendMessageHolder.dateFormatter.formatTime(chatMessage.timestamp)

                            sendMessageHolder.bindSummary(
                                messageBinding.sentImageTextBinding.txtRead,
                                messageBinding.sentImageTextBinding.txtDeliveredState,
                                totalParticipants,
                                receivedParticipants,
                                readParticipants
                            )

                            AppUtils.setTitleOrLoading(messageBinding.sentImageTextBinding.txtMessageContent, chatMessage)

                            if (!chatMessage.image.isNullOrEmpty()) {
                                chatMessage.image.let {
                                    ImageLoader.loadImageDefault(
                                        messageBinding.sentImageTextBinding.imageFullMessSent,
                                        it,
                                        sendMessageHolder.context
                                    )
                                }
                            }
                        }
                    }

                    // Both image click listeners are attached on every sent bind, whichever group
                    // is visible. Each listener is tied to this holder, this message and a context
                    // action constant.
                    messageBinding.sentImageBinding.imageOnlyMessSent.setOnClickListener(
                        DispatchingClickListener(
                            sendMessageHolder,
                            chatMessage,
                            CONTEXT_ACTION_LONG_PRESS_REPLY
                        )
                    )

                    messageBinding.sentImageTextBinding.imageFullMessSent.setOnClickListener(
                        AppClickListener(
                            sendMessageHolder,
                            chatMessage,
                            CONTEXT_ACTION_IMPORTANT_INFO
                        )
                    )
                }

                // Runs for sent rows outside the first let block and does nothing when message is
                // null.
                message?.let { chatMessage ->
                    showNewMessageCount(
                        chatMessage,
                        messageBinding.txtNewMessCount,
                        messageBinding.sendNewMessageGroup
                    )
                }
            }

            TYPE_RECEIVE -> {
                // The cast holds because onCreateViewHolder builds a DateSeparatorViewHolder for
                // TYPE_RECEIVE.
                val receiveMessageHolder = holder as DateSeparatorViewHolder
                val rxMessageBinding = receiveMessageHolder.binding

                // Received rows with an empty or no summary (an image-only message has none) and no
                // image skip this whole block, so none of the holder's views are set in that bind.
                if (message != null
                    && message.summary.isNullOrEmpty().not().or(
                        message.image.isNullOrEmpty().not()
                    )
                ) {

                    // Uses the same date rule as sent rows: the gap to the previous message is
                    // truncated to whole days, and the date shows only at 1 or more.
                    val days =
                        TimeUnit.MILLISECONDS.toDays(message.timestamp - (previousMessage?.timestamp ?: 0L))

                    rxMessageBinding.txtMessageTimeStamp.text =
                        receiveMessageHolder.dateFormatter.formatDate(message.timestamp)

                    CommonUtils.setVisibleOrGone(
                        rxMessageBinding.txtMessageTimeStamp,
                        days >= 1
                    )

                    TextInputHelper.addLinksSafely(rxMessageBinding.txtMessageContent)

                    // Uses the same type split as sent rows, but every branch also writes the
                    // sender's name through ContactNameFormatter.
                    when (message.type) {
                        1 -> {
                            CommonUtils.setVisibleOrGone(rxMessageBinding.rxImagedGroup, false)
                            CommonUtils.setVisibleOrGone(rxMessageBinding.fullRxMessageGroup, false)

                            rxMessageBinding.txtTimeStamp.text =
                                receiveMessageHolder.dateFormatter.formatTime(message.timestamp)

                            rxMessageBinding.txtSenderName.text =
                                ContactNameFormatter.instance.format(message.sender)

                            CommonUtils.setVisibleOrGone(rxMessageBinding.rxTextGroup, true)

                            AppUtils.setTitleOrLoading(rxMessageBinding.txtMessageContent, message)
                        }

                        2 -> {
                            CommonUtils.setVisibleOrGone(rxMessageBinding.rxImagedGroup, true)
                            CommonUtils.setVisibleOrGone(rxMessageBinding.rxTextGroup, false)
                            CommonUtils.setVisibleOrGone(rxMessageBinding.fullRxMessageGroup, false)

                            rxMessageBinding.rxImageGroup.timeStampView.text =
                                receiveMessageHolder.dateFormatter.formatTime(message.timestamp)

                            rxMessageBinding.rxImageGroup.senderNameView.text =
                                ContactNameFormatter.instance.format(message.sender)

                            if (!message.image.isNullOrEmpty()) {
                                message.image.let {
                                    ImageLoader.loadImageDefault(
                                        rxMessageBinding.rxImageGroup.iconView,
                                        it,
                                        receiveMessageHolder.context
                                    )
                                }
                            }
                        }

                        else -> {
                            CommonUtils.setVisibleOrGone(rxMessageBinding.fullRxMessageGroup, true)
                            CommonUtils.setVisibleOrGone(rxMessageBinding.rxImagedGroup, false)
                            CommonUtils.setVisibleOrGone(rxMessageBinding.rxTextGroup, false)

                            // In the full-message layout, the rxMessageBody fields hold the time
                            // in detailText, the sender in valueText and the message text in
                            // labelText.
                            with(rxMessageBinding.rxMessageBody) {
                                detailText.text =
                                    receiveMessageHolder.dateFormatter.formatTime(message.timestamp)
                                valueText.text = ContactNameFormatter.instance.format(message.sender)

                                AppUtils.setTitleOrLoading(labelText, message)
                                if (!message.image.isNullOrEmpty()) {
                                    message.image.let {
                                        ImageLoader.loadImageDefault(
                                            iconView,
                                            it,
                                            receiveMessageHolder.context
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // rxMessageBody.iconView and rxImageGroup.iconView both get listeners on every
                    // received bind that passes the outer check, regardless of message type.
                    rxMessageBinding.rxMessageBody.iconView.setOnClickListener(
                        ContactClickListener(
                            receiveMessageHolder,
                            message,
                            CONTEXT_ACTION_TEXT_REPLY
                        )
                    )

                    rxMessageBinding.rxImageGroup.iconView.setOnClickListener(
                        ListClickListener(
                            receiveMessageHolder,
                            message,
                            CONTEXT_ACTION_IMAGE_REPLY
                        )
                    )

                    // Called only inside the summary-or-image check, so rows that skip that block
                    // leave the banner group as it was.
                    showNewMessageCount(
                        message,
                        rxMessageBinding.txtNewMessCount,
                        rxMessageBinding.rxNewMessageViewGroup
                    )
                }
            }
        }
        // This runs on every bind of either row type, not only when the row first appears. While a
        // message keeps status 0 and its contextInfo id is not -1, each rebind repeats markAsRead and
        // onItemChosen.
        if (message != null) {
            // Called for every non-null message on each bind of either row type.
            messageStore.setListener(message)

            // Example: a message with status 0 and contextInfo.timestamp 5 is marked read by its
            // mid, and its contextInfo is passed to onItemChosen. A status of 1, or a timestamp of
            // -1, skips both calls.
            if (message.status == 0 && message.contextInfo.timestamp != -1L) {
                messageStore.markAsRead(message.mid)
                threadAdapterLis.onItemChosen(message.contextInfo)
            }
        }
    }

    /**
     * Create a new [RecyclerView.ViewHolder]
     *
     * @param [parent] [ViewGroup]
     * @param [viewType] [Int]
     * @return [RecyclerView.ViewHolder]
     */
    final override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Inflates from the parent's context, while the holders still receive the constructor's
        // context and the shared dateFormatter.
        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType only ever produces TYPE_SEND_SUMMARY and TYPE_RECEIVE. Any other
        // viewType throws IllegalArgumentException with a localized message.
        return when (viewType) {
            TYPE_SEND_SUMMARY -> {
                val binding: SentMessageBaseBinding = SentMessageBaseBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                // The callback forwards the text to the listener first and then stores it, so
                // pendingText still holds the previous text while onTextChanged runs.
                SendSummaryViewHolder(binding, dateFormatter, context) {
                    threadAdapterLis.onTextChanged(it)
                    pendingText = it
                }
            }
            TYPE_RECEIVE -> {
                val binding: DateSeparatorBinding = DateSeparatorBinding.inflate(
                    inflater,
                    parent, false
                )
                DateSeparatorViewHolder(binding, dateFormatter, context) {
                    threadAdapterLis.onTextChanged(it)
                    pendingText = it
                }
            }
            else -> throw IllegalArgumentException(context.getString(R.string.invalid_view_type))
        }
    }

    /**
     * Runs when a row enters the window and hides the new-message group looked up by ID in that
     * holder. Holders of any other class are ignored.
     */
    final override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (holder) {
            // Hide the new message indicator of the attached holder if it is visible
            is SendSummaryViewHolder -> {
                hideGroupIfVisible(R.id.sendNewMessageViewGroup, holder)
            }
            is DateSeparatorViewHolder -> {
                hideGroupIfVisible(R.id.rxNewMessageViewGroup, holder)
            }
        }
    }

    /**
     * Does nothing when newMessageCountInfo is null. Otherwise it shows the group only if the
     * count is positive, the banner has not yet been shown and the message's mid equals messageId;
     * every other row gets the group hidden. Example: a count of 3 with messageId 42 shows the
     * formatted text with 3 on the row whose mid is 42.
     */
    fun showNewMessageCount(message: ChatMessage, view: TextView, group: Group) {

        newMessageCountInfo?.let { conversationState ->

            if (conversationState.newMessageCount > 0 &&
                newMessageCountReset.not() &&
                message.mid == conversationState.messageId
            ) {
                // The reset flag and the cleared info make later binds of any row skip this
                // method's body, so their groups keep their current visibility.
                CommonUtils.setVisible(group)
                newMessageCountReset = true
                Debugger.i(TAG_MESSAGE_THREAD_ADAPTER, "resetNewMessageCount")
                newMessageCountInfo = null
                view.text = String.format(
                    context.getString(R.string.new_messages),
                    conversationState.newMessageCount
                )
            } else {
                CommonUtils.setGone(group)
            }
        }
    }

    /**
     * Scans linearly and returns the first position whose mid equals messageId. A null messageId,
     * an empty list or no match returns -1, and with duplicate mids the earliest position wins.
     */
    fun indexOfMessageId(messageId: Long?): Int {

        var index = 0

        messages.forEach {

            if (messageId != null && it.mid == messageId) return index

            ++index
        }

        return -1
    }

    /**
     * Get a [ChatMessage] based on [RecyclerView.ViewHolder] [position] parameter
     * @param [position] [Int]
     * @return [ChatMessage]
     */
    fun getMessage(position: Int): ChatMessage? {
        // Returns null instead of throwing for positions outside 0 until messages.size.
        return messages.getOrNull(position)
    }

    /**
     * Hides the [Group] with the given view ID inside [holder] if it is visible.
     *
     * @param [messageId] [Int]
     * @param [holder] [RecyclerView.ViewHolder]
     */
    fun hideGroupIfVisible(messageId: Int, holder: RecyclerView.ViewHolder) {
        // The parameter is a view ID. The group is looked up in the holder's item view and set
        // gone only when it is visible, so groups that are already hidden or gone stay as they
        // are.
        val vg = holder.itemView.findViewById<Group>(messageId)
        if (vg.visibility == View.VISIBLE) CommonUtils.setGone(vg)
    }

    final override fun getItemCount(): Int {
        // Counts raw messages only; no header or footer rows are added.
        return messages.size
    }

    /**
     * TYPE_SEND_SUMMARY and TYPE_RECEIVE must stay distinct, because getItemViewType returns them
     * and onCreateViewHolder switches on them. The CONTEXT_ACTION values are passed to the click
     * listeners built in onBindViewHolder.
     */
    companion object {
        const val TAG_MESSAGE_THREAD_ADAPTER = "MESTHADR"

        const val CONTEXT_ACTION_TEXT_REPLY = 3
        const val CONTEXT_ACTION_IMAGE_REPLY = 4
        const val CONTEXT_ACTION_IMPORTANT_INFO = 5
        const val CONTEXT_ACTION_LONG_PRESS_REPLY = 7
        private const val TAG_SENDMESS_HOLDER = "SendMessVH"
        private const val TYPE_RECEIVE = 2
        private const val TYPE_SEND_SUMMARY = 1
    }
}
