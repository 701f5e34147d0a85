package app.compose

import com.milalia.eptt.android.util.messaging.MessagingDestination

/**
 * The compose screen left the back stack (popped) and the screen it was opened from
 * (destination), so the tabs can return there. popped is cleared once the tabs have acted on it.
 */
data class ComposePopEvent(
    @JvmField var popped: Boolean,
    @JvmField val destination: MessagingDestination
)
