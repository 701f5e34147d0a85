/*
 * Builds the context menu for one member of a group from the member entry, the core facade and the
 * group entry; both items are hidden for one-to-one groups.
 */
package com.milalia.eptt.android.contextmenus

import app.ui.text.TextInputHelper.isOneToOneGroup
import app.contextmenu.ContextMenus
import app.call3.CoreFacade
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.jcommon.lists.ListHelper
import com.syscom.eptt.android.R

val memberList_context_menu: (
    memberEntry: GroupMemberList.Entry, common: CoreFacade, groupEntry: GroupList.Entry,
) -> ContextMenus = { memberEntry, common, groupEntry ->
    root {
        // Without a configuration, the id falls back to -1 and the name to null, and both are
        // still passed to ListHelper.isSameUser.
        val currentUserId = common.configuration?.userId ?: -1
        val currentUserName = common.configuration?.username
        context_menu {
            itemId = R.id.menu_alert_call
            title = R.string.alert_call
            // Alert call is offered unless the member is the current user; a null member skips
            // that check and counts as eligible.
            visible = (memberEntry?.let { !ListHelper.isSameUser(it.userId,
                it.username, currentUserId, currentUserName) } ?: true)
                && !isOneToOneGroup(groupEntry)
        }
        context_menu {
            itemId = R.id.remove_contact
            title = R.string.remove_from_group
            // The owner name is compared ignoring case. Inside the parentheses, && binds tighter
            // than ||, so a PERSONAL group qualifies regardless of ownership.
            visible = common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS)
                    && (groupEntry.visibilityOption && groupEntry.owner.equals(
                currentUserName, true) || groupEntry.groupType == GroupList.GroupType.PERSONAL)
                        && !isOneToOneGroup(groupEntry)
        }
    }
}
