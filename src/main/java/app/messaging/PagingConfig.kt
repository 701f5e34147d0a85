package app.messaging

/**
 * Page sizes for loading a conversation: pageSize messages per next or previous page, and
 * maxPageSize for the first load of a thread.
 */
data class PagingConfig(val pageSize: Int, val maxPageSize: Int)
