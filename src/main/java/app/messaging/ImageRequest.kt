package app.messaging

/** The image viewer is asked to show the image kept for this conversation id. */
data class ImageRequest(@JvmField val conversationId: Long)
