package app.messaging

/**
 * The loaded window of a conversation: the newest and oldest loaded message ids (next and prev
 * keys), their positions in the thread, and whether newer (loadMoreItems) or older
 * (loadPrevItems) messages remain to be loaded.
 */
data class ConvLoadResult(
    var threadId: Long,
    var endLoadPos: Int,
    var nextMessKey: Long,
    var prevMessKey: Long,
    var nextLoadStartPos: Int,
    var nextPrevLoadStartPos: Int,
    var loadMoreItems: Boolean,
    var loadPrevItems: Boolean
)
