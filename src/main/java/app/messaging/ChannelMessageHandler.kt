package app.messaging

import app.call3.GroupListController
import app.call3.MessagingRepository
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent

/**
 * Keeps the mail flag of the channel list up to date from message events: the channel whose
 * conversation got new messages is looked up (a group conversation by its group id, a contact
 * conversation by its member uids) and its flag set from the conversation's unread messages.
 */
class ChannelMessageHandler(
    private val channels: ChannelListUseCase,
    private val messages: MessagingRepository,
    private val groups: GroupListController
) {
    /**
     * Returns the id of the channel whose flag was refreshed, or -1 when the event touches no
     * channel.
     */
    fun onMessageEvent(event: MessageManagerEvent): Int {
        if (event !is MessageManagerEvent.ContextThreadUpdateEvent) return -1
        val context = messages.getConversation(event.contextId) ?: return -1
        val channel = if (context.code > 0) {
            channels.channelMap[context.code]
        } else {
            context.keyCodes?.let { channels.findChannelByUids(it) }
        } ?: return -1
        channel.mailEnabled = messages.isGroupValid(channel.entry)
        return channel.entry.id
    }
}
