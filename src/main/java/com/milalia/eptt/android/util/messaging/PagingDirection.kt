package com.milalia.eptt.android.util.messaging

/**
 * Which way a page was loaded: UP brings older messages in before the loaded ones, DOWN newer
 * ones after them.
 */
enum class PagingDirection {
    UP,
    DOWN
}
