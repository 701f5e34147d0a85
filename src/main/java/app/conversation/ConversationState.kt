package app.conversation

/**
 * New, unopened messages of the open conversation: how many there are and the id of the message
 * the count is shown on.
 */
data class ConversationState(
    @JvmField val messageId: Long,
    @JvmField val newMessageCount: Int
)
