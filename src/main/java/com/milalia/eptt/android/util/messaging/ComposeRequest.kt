package com.milalia.eptt.android.util.messaging

/**
 * What the compose screen is opened for: the screen the request came from and its payload (the
 * contacts, group, thread or receivers the conversation is with).
 */
data class ComposeRequest<T>(
    @JvmField val destination: MessagingDestination,
    @JvmField val data: T
)
