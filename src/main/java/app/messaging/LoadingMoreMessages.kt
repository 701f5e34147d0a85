package app.messaging

/**
 * Whether a next page of messages is being loaded.
 */
data class LoadingMoreMessages(@JvmField val loading: Boolean)
