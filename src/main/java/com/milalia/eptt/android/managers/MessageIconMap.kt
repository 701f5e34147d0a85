package com.milalia.eptt.android.managers

/**
 * Which icon the messages tab shows: the plain one or the one marking new messages.
 * ViewPagerManager records the shown icon per tab key so a repeated change does not redraw.
 */
enum class MessageIconMap {
    MessageIcon,
    NewMessageIcon,
}
