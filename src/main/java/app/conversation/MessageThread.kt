package app.conversation

import app.messaging.ContactEntry

/**
 * A conversation opened from the message list: its message count, unread count, the position and
 * mid of the last seen message, the mid of its first message (-1 for each when unknown) and the
 * list row it was opened from.
 */
data class MessageThread(
    @JvmField val totalCount: Int,
    @JvmField val unreadCount: Int,
    @JvmField val seenPos: Int,
    @JvmField val seenMid: Long,
    @JvmField val firstMid: Long,
    @JvmField val conversation: ContactEntry
)
