package com.milalia.eptt.android.settings

import app.settings.screen.SettingsGroup as Group

/**
 * Reads group.open on each call, so successive calls alternate between opening and closing.
 */
internal class GroupToggle(private val fragment: SettingsFragment) :
    (Group) -> Unit {

    // Opens a closed group and closes an open one
    override operator fun invoke(group: Group) {
        fragment.openGroup(group = group, makeActive = !group.open)
    }
}
