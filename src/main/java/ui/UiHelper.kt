package ui

import app.privaren.SingleKeyHandler

object UiHelper {
    /**
     * The group name stored with the recent call; without one, the group label with the group id,
     * or the unknown text when there is no group id either.
     */
    fun getGroupName(entry: SingleKeyHandler, unknown: String, group: String): String {
        val name = entry.groupName
        return when {
            !name.isNullOrEmpty() -> name
            entry.groupId > 0 -> "$group ${entry.groupId}"
            else -> unknown
        }
    }
}
