/*
 * Collects a screen's settings groups in the order they are added; category and setting let nested
 * blocks read as calls to addCategory and addSetting.
 */
package com.milalia.eptt.android.settings.dsl

import app.settings.screen.CategoryBuilder
import app.settings.screen.SettingsGroup as Group
import app.settings.screen.GroupBuilder
import app.settings.screen.GroupClickListener
import app.settings.screen.SettingBuilder

class ScreenBuilder {
    val items = ArrayList<Group>()
    var onGroupClick: (Group) -> Unit = {}

    fun addGroup(l: GroupBuilder.() -> Unit) {
        // The group's preference, categories and show are read only after the block has filled the
        // builder.
        val builder = GroupBuilder().apply(l)
        Group(builder.preference, builder.categories, builder.show).let { group ->
            group.preference?.onPreferenceClickListener = GroupClickListener(this, group)
            items.add(group)
        }
    }
}

fun GroupBuilder.category(block: CategoryBuilder.() -> Unit) = addCategory(block)

fun CategoryBuilder.setting(block: SettingBuilder.() -> Unit) = addSetting(block)
