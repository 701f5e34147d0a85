package app.messaging

import app.privaren.ButtonEvent
import com.milalia.eptt.android.messaging.MessageConfig

/**
 * A message to send to a conversation: the message itself (context id, text, first image), the
 * conversation id, how it is sent, and the paths of the further images a MULTI send stores
 * one by one.
 */
data class ComposedMessage(
    val buttonEvent: ButtonEvent,
    val threadId: Long,
    val config: MessageConfig,
    val unsentImages: ArrayList<String>?
)
