/*
 * Holds one context-menu entry: its id, title resource, visibility (shown by default) and an
 * action that does nothing by default.
 */
package com.milalia.eptt.android.contextmenus.dsl

class ESChatContextMenuBuilder {
    var itemId: Int = 0
    var title: Int = 0
    var visible: Boolean = true
    var action: () -> Unit = {}
}
