package ui

import app.privaren.SingleKeyHandler
import com.milalia.eptt.jcommon.lists.ListHelper

object UiHelper {
    /**
     * The group name stored with the recent call, shown as the group list shows it (the owner after
     * "%" or "@" dropped); without one, the group label with the group id,
     * or the unknown text when there is no group id either.
     */
    fun getGroupName(entry: SingleKeyHandler, unknown: String, group: String): String {
        val name = entry.groupName
        return when {
            !name.isNullOrEmpty() -> ListHelper.parseName(name, 0).name
            entry.groupId > 0 -> "$group ${entry.groupId}"
            else -> unknown
        }
    }
}
