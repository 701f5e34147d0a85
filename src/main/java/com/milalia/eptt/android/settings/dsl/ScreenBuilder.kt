package com.milalia.eptt.android.settings.dsl

import settingsdsl.Group
import app.settings.screen.GroupBuilder
import app.settings.screen.GroupClickListener

class ScreenBuilder {
    val items = ArrayList<Group>()
    var onGroupClick: (Group) -> Unit = {}

    fun addGroup(l: GroupBuilder.() -> Unit) {
        val builder = GroupBuilder().apply(l)
        Group(builder.preference, builder.categories, builder.show).let { group ->
            group.preference?.k = GroupClickListener(this, group)
            items.add(group)
        }
    }
}
