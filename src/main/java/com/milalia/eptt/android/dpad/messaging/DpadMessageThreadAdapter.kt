/*
 * Turns the messages of one thread into RecyclerView rows for a D-pad screen, with view type 1
 * built on the sent-style binding and view type 2 on the received binding. onCreateViewHolder
 * picks the holder and binding for the view type, and onBindViewHolder fills the row from the
 * message at that position and the one before it. Binding shows a date header, shows one of three
 * layout groups chosen by the message type, loads any Base64 image and attaches an image context
 * menu. After that, the new-message count is updated and an unread message is marked as read. The
 * inherited listener must be non-null when rows are bound or retried, because it is dereferenced
 * with !!.
 */
package com.milalia.eptt.android.dpad.messaging

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dynamite.ContactNameFormatter
import app.call3.CoreFacade
import app.call3.MessagingRepository
import app.binding.DpadMessageBaseBinding
import app.binding.DpadReceivedMessageBaseBinding
import app.format.TimeFormatter
import app.image.ImageLoader
import app.ui.text.TextInputHelper
import ui.setTitleOrLoading
import util.setVisibleOrGone
import app.messaging.ui.ImageContextMenuListener
import app.messaging.ui.MessageListViewHolder
import app.messaging.ui.MessageViewHolder
import app.messaging.ui.PickerImageContextMenuListener
import com.milalia.eptt.android.adapter.MessageThreadAdapter
import com.syscom.eptt.android.R
import java.util.concurrent.TimeUnit

/**
 * coreFacade, context, attachmentLoader and threadStore are passed on to the base adapter.
 * attachmentLoader and messageListener are also handed to every view holder created below.
 */
class DpadMessageThreadAdapter(
    coreFacade: CoreFacade?,
    private val context: Context,
    private val attachmentLoader: TimeFormatter,
    private val threadStore: MessagingRepository,
    private val messageListener: DpadContextMenuPopulator

) : MessageThreadAdapter(coreFacade, context, attachmentLoader, threadStore) {

    /**
     * Only view types 1 and 2 are supported, and any other value throws IllegalArgumentException
     * with a localized message. Both holders get a retry callback that first notifies the listener
     * and then records the retried id in retrySendMessageId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> MessageListViewHolder(
                DpadMessageBaseBinding.inflate(
                    inflater,
                    parent,
                    false
                ), attachmentLoader, context, messageListener
            ) { messageId ->
                listener!!.onRetrySendMessage(messageId)
                // Set after the listener call, so the field keeps the id of the most recent retry
                // from any row.
                retrySendMessageId = messageId
            }
            2 -> MessageViewHolder(
                DpadReceivedMessageBaseBinding.inflate(
                    inflater, parent, false
                ), attachmentLoader, context, messageListener
            ) { messageId ->
                listener!!.onRetrySendMessage(messageId)
                retrySendMessageId = messageId
            }
            else -> throw IllegalArgumentException(context.getString(R.string.invalid_view_type))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val current = getMessage(position)
        // The first row has no predecessor, so the date-gap check below compares it with timestamp
        // 0.
        val previous = if (position == 0) null else getMessage(position - 1)
        // Runs every time position 0 is bound, including rebinds after scrolling, not only on the
        // first layout pass.
        if (position == 0) listener!!.onFirstItemBound(position)

        when (holder.itemViewType) {
            1 -> {
                val viewHolder = holder as MessageListViewHolder
                if (current != null) {
                    val binding = viewHolder.binding
                    // The millisecond gap is cut down to whole days. For example, 30 hours gives 1
                    // day and shows the header, while 23 hours gives 0 and hides it. The first
                    // row's gap is its full timestamp, so its header shows for any timestamp of a
                    // day or more.
                    val daysBetween = TimeUnit.MILLISECONDS.toDays(
                        current.timestamp - (previous?.timestamp ?: 0L) //for first entry
                    )
                    binding.txtMessageTimeStamp.text =
                        viewHolder.dateFormatter.formatDate(current.timestamp)
                    binding.txtMessageTimeStamp.setVisibleOrGone(daysBetween >= 1)
                    TextInputHelper.addLinksSafely(binding.txtMessageContent)


                    // Each read-status count is reduced by one and never goes below zero: 3
                    // becomes 2, while 1 and 0 both become 0.
                    val total = if (current.total > 0) (current.total - 1) else 0
                    val received = if (current.received > 0) (current.received - 1) else 0
                    val opened = if (current.opened > 0) (current.opened - 1) else 0

                    // Holders are recycled, and only the image branches set a new menu listener.
                    // Clearing it here stops a text row from keeping a previous row's image menu.
                    binding.root.setOnCreateContextMenuListener(null)

                    // Type 1 shows the text-only group and type 2 the image-only group. Any other
                    // type shows the full group, with text and an optional image.
                    when (current.type) {

                        1 -> {
                            Log.d("SendMessVH", "${current.type} message of type text ")

                            // Each branch makes exactly one of the three groups visible, so a
                            // recycled row never shows two layouts.
                            binding.textSentGroup.setVisibleOrGone(true)
                            binding.imageSentGroup.setVisibleOrGone(false)
                            binding.fullMessageGroup.setVisibleOrGone(false)

                            binding.timeStampView.text =
                                viewHolder.dateFormatter.formatTime(current.timestamp)

                            viewHolder.bindReadStatus(
                                binding.txtRead,
                                binding.txtDeliveredState,
                                total, received, opened
                            )

                            binding.txtMessageContent.setTitleOrLoading(current)


                        }

                        2 -> {

                            binding.imageSentGroup.setVisibleOrGone(true)
                            binding.textSentGroup.setVisibleOrGone(false)
                            binding.fullMessageGroup.setVisibleOrGone(false)

                            val content = binding.sentImageTextBinding

                            content.txtTimeStampImageSent.text =
                                viewHolder.dateFormatter.formatTime(current.timestamp)

                            viewHolder.bindReadStatus(
                                content.txtReadImageSent,
                                content.txtDeliveredStateImgSent,
                                total, received, opened
                            )

                            // This evaluates to current.image in both cases, so imageString is
                            // simply the message's image or null.
                            val imageString = if (current.image != null)
                                current.image else null

                            if (imageString != null) {
                                ImageLoader.loadBase64Image(
                                    content.imageOnlyMessSent, current.image!!, viewHolder.context
                                )

                                // The long-press menu gets the same Base64 string that was loaded
                                // into the view, so its actions work on the shown image.
                                binding.root.setOnCreateContextMenuListener(
                                    ImageContextMenuListener(viewHolder, imageString)
                                )
                            }
                        }

                        else -> {

                            binding.fullMessageGroup.setVisibleOrGone(true)

                            binding.imageSentGroup.setVisibleOrGone(false)
                            binding.textSentGroup.setVisibleOrGone(false)

                            val content = binding.sentImageBinding
                            content.timeStampView.text = viewHolder.dateFormatter.formatTime(
                                current.timestamp
                            )

                            viewHolder.bindReadStatus(
                                content.txtRead,
                                content.txtDeliveredState,
                                total, received, opened
                            )

                            content.txtMessageContent.setTitleOrLoading(current)


                            // In the full layout the image is optional: text is always set, but
                            // the image and its menu appear only when image is non-null.
                            if (current.image != null) {
                                ImageLoader.loadBase64Image(
                                    content.imageFullMessSent, current.image!!, viewHolder.context
                                )

                                binding.root.setOnCreateContextMenuListener(
                                    ImageContextMenuListener(viewHolder, current.image!!)
                                )
                            }
                        }
                    }

                }

                //updates new message count
                val binding = viewHolder.binding
                // Runs after the type-specific binding and only for a non-null message. It reuses
                // the holder's binding, including the sent new-message group.
                if (current != null) {
                    updateNewMessageCount(
                        current,
                        binding.txtNewMessCount,
                        binding.sendNewMessageViewGroup
                    )
                }
            }


            // A row is hidden when the message is null, or when its text is empty and its image is
            // null or empty. For example, text "" with image null is hidden, while text "" with a
            // non-empty image is shown.
            2 -> {
                // messages with neither text nor image are not shown
                if (current != null && !(current.text.isEmpty() && current.image.isNullOrEmpty())) {
                    val viewHolder = holder as MessageViewHolder

                    val binding = viewHolder.binding
                    // Visibility is set again here because a recycled holder may have been hidden
                    // by the else branch at the end.
                    binding.root.setVisibleOrGone(true)

                    val daysBetween = TimeUnit.MILLISECONDS.toDays(
                        current.timestamp - (previous?.timestamp
                            ?: 0L) //for first entry
                    )

                    binding.txtMessageTimeStamp.setVisibleOrGone(daysBetween >= 1)
                    binding.txtMessageTimeStamp.text =
                        viewHolder.dateFormatter.formatDate(current.timestamp)

                    TextInputHelper.addLinksSafely(binding.txtMessageContent)

                    // This clears a stale image menu from a recycled holder, for the same reason
                    // as in the sent branch.
                    binding.root.setOnCreateContextMenuListener(null)

                    when (current.type) {
                        1 -> {
                            binding.rxImagedGroup.setVisibleOrGone(false)
                            binding.fullRxMessageGroup.setVisibleOrGone(false)

                            binding.rxTimeStampView.text =
                                viewHolder.dateFormatter.formatTime(current.timestamp)

                            // The sender label goes through ContactNameFormatter.displayName, as
                            // it does in the other two received branches.
                            binding.senderView.text = ContactNameFormatter.displayName(
                                current.sender
                            )

                            binding.rxTextGroup.setVisibleOrGone(true)

                            binding.txtMessageContent.setTitleOrLoading(current)

                        }


                        2 -> {
                            binding.rxImagedGroup.setVisibleOrGone(true)
                            binding.rxTextGroup.setVisibleOrGone(false)
                            binding.fullRxMessageGroup.setVisibleOrGone(false)

                            val content = binding.imageTextBinding
                            content.subtitleView.text =
                                viewHolder.dateFormatter.formatTime(current.timestamp)

                            content.titleView.text = ContactNameFormatter.displayName(
                                current.sender
                            )

                            if (current.image != null) {
                                ImageLoader.loadBase64Image(
                                    content.imageBeingReceivedImv, current.image!!, viewHolder.context
                                )

                                // Received images use PickerImageContextMenuListener, while sent
                                // rows use ImageContextMenuListener.
                                binding.root.setOnCreateContextMenuListener(
                                    PickerImageContextMenuListener(
                                        viewHolder, current.image!!
                                    )
                                )
                            }

                        }

                        else -> {

                            // Only the full group stays visible, mirroring the else branch for
                            // sent rows.
                            binding.fullRxMessageGroup.setVisibleOrGone(true)
                            binding.rxTextGroup.setVisibleOrGone(false)
                            binding.rxImagedGroup.setVisibleOrGone(false)

                            val content = binding.fullMessageBinding
                            content.timeStampView.text =
                                viewHolder.dateFormatter.formatTime(current.timestamp)

                            content.senderView.text = ContactNameFormatter.displayName(
                                current.sender
                            )

                            content.fullTxtMessageContent.setTitleOrLoading(current)

                            // The image and its context menu are bound only when image is
                            // non-null. An empty string still passes this check and is handed to
                            // the loader.
                            if (current.image != null) {
                                ImageLoader.loadBase64Image(
                                    content.fullImageBeingReceived, current.image!!, viewHolder.context
                                )

                                binding.root.setOnCreateContextMenuListener(
                                    PickerImageContextMenuListener(
                                        viewHolder, current.image!!
                                    )
                                )
                            }
                        }

                    }

                    //updates new message count
                    updateNewMessageCount(
                        current,
                        binding.txtNewMessCount,
                        binding.rxNewMessageViewGroup
                    )
                } else {
                    (holder as MessageViewHolder).binding.root.setVisibleOrGone(false)
                }
            }
        }

        // Mark message as read if necessary AFTER the UI has been updated
        current?.also {
            // Runs for every non-null message, including received messages whose row was just
            // hidden for having no content.
            threadStore.setListener(it)
            // Only a message with status 0 and a context id other than -1 is marked as read. For
            // example, status 0 with id 7 is marked and reported to the listener, while status 0
            // with id -1 or status 1 with id 7 are left alone.
            if ((it.status == 0) && (it.cxtInfo.id != -1.toLong())) {
                    // flag as read
                    threadStore.markAsRead(it.mid)

                    // notify the listener
                    listener!!.onMessageRead(it.cxtInfo)
                }
        }

    }
}
