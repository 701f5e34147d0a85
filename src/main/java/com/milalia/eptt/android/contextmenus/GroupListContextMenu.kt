/*
 * Builds the context menu for one group-list entry as a function value, returning a ContextMenus
 * tree whose items are always declared but shown or hidden per call. Every item is hidden while
 * isSettingsLocked is true. The rest of each test combines feature checks on the facade with flags
 * on the entry.
 */
package com.milalia.eptt.android.contextmenus

import app.contextmenu.ContextMenus
import app.call3.CoreFacade
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.syscom.eptt.android.R

val group_list_context_menu: (common: CoreFacade, group: GroupList.Entry, defaultCallee: DefaultCalleeUseCase, isSettingsLocked: Boolean) -> ContextMenus =
    { common, group, defaultCallee, isSettingsLocked ->
        root {
            context_menu {
                itemId = R.id.send_group_message
                title = R.string.messages
                visible = !isSettingsLocked && common.isFeatureReady && group.rxMessages
            }
            context_menu {
                itemId = R.id.show_on_map
                title = R.string.show_on_map
                // Large groups never offer the map, even when they have a location.
                visible = !isSettingsLocked &&
                    common.isMapEnabled && group.hasLocation &&
                    !group.largeGroup
            }
            context_menu {
                visible = !isSettingsLocked &&
                    common.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK) && group.blockable
                itemId = R.id.block_calls
                // One item id serves both directions, so the handler receives block_calls whether
                // or not the group is blocked; only the label changes.
                title = if (group.blocked) R.string.unblock_calls else R.string.block_calls
            }
            context_menu {
                itemId = R.id.remove_group
                title = R.string.remove_group
                // This is paired with the delete item's owner == username test, so remove and
                // delete never show together: owners get delete, everyone else gets remove.
                visible =
                    !isSettingsLocked &&
                    common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) && group.editorOption &&
                    group.owner != common.username
            }
            context_menu {
                itemId = R.id.hide_group
                title = R.string.hide_group
                // The group that is the current default callee can't be hidden, and hiding is
                // turned off whenever channels can be shown.
                visible =
                    !isSettingsLocked &&
                    common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) && group.visibilityOption &&
                    !common.canShowChannels() &&
                    !(defaultCallee.getDefaultGroup()?.id == group.id)
            }
            context_menu {
                itemId = R.id.delete_group
                title = R.string.delete_group
                visible = !isSettingsLocked && common.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) &&
                    group.owner == common.username
            }
            context_menu {
                itemId = R.id.set_default_callee
                title = R.string.set_default_callee
                // Set and remove default callee use opposite default-group tests, so at most one
                // of them appears. When getDefaultGroup() returns null, the equality fails for a
                // non-null group id, so only set can show.
                visible = !isSettingsLocked && isDefaultCalleeShown(common) && !(defaultCallee.getDefaultGroup()?.id == group.id)
            }
            context_menu {
                itemId = R.id.remove_default_callee
                title = R.string.remove_default_callee
                visible = !isSettingsLocked && isDefaultCalleeShown(common) && defaultCallee.getDefaultGroup()?.id == group.id
            }
        }
    }
