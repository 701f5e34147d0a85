package app.messaging

import app.privaren.KeyTiming

/**
 * Messages of a context were read (read = true) or are unread: contextKey is that context
 * (timestamp = context id, code = gid, keyCodes = participant ids).
 */
data class MessageReadEvent(
    @JvmField val contextKey: KeyTiming,
    @JvmField val read: Boolean
)
