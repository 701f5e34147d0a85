package com.milalia.eptt.android.contextmenus

import app.contextmenu.ContextMenuDsl
import app.contextmenu.ContextMenus
import com.milalia.eptt.android.contextmenus.dsl.ESChatContextMenuBuilder

/** Builds a context menu: each [context_menu] in [block] adds one item, in call order. */
fun root(block: ContextMenuDsl.() -> Unit): ContextMenus = ContextMenus(ContextMenuDsl().apply(block).menus)

fun ContextMenuDsl.context_menu(block: ESChatContextMenuBuilder.() -> Unit) = addMenu(block)
