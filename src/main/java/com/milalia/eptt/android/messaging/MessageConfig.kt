package com.milalia.eptt.android.messaging

/**
 * How a message is sent: NORMAL as one message, MULTI as the message followed by one message per
 * further image.
 */
enum class MessageConfig {
    NORMAL,
    MULTI
}
