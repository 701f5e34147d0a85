package app.status

/**
 * Counts shown on one message-list row for its context: the context's message count, its new
 * (pending) message count and its unread count; -1 each when the row has no context.
 */
data class ContactStatus(
    @JvmField val position: Int,
    @JvmField val newMessageCount: Int,
    @JvmField val unreadCount: Int
)
