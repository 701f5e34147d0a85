package menu

import app.kotlin.UnitObject
import ui.menu.OptionsMenu
import ui.menu.OptionsMenuBuilder
import ui.menu.OptionsMenuItemBuilder

/** Builds an options menu: each [options_menu] in [block] adds one item, in call order. */
fun root(block: OptionsMenuBuilder.() -> Unit): OptionsMenu = OptionsMenu(OptionsMenuBuilder().apply(block).items)

fun OptionsMenuBuilder.options_menu(block: OptionsMenuItemBuilder.() -> Unit) =
    addMenu { item -> item.block(); UnitObject.INSTANCE }
