package app.messaging

/**
 * Where the first page of a conversation starts: the conversation id, the start and end
 * positions in the thread and the id of the thread's first message (-1 when unknown).
 */
data class ConvLoadParam(
    val convId: Long,
    val startPos: Int,
    val endPos: Int,
    val firstThreadMid: Long
)
