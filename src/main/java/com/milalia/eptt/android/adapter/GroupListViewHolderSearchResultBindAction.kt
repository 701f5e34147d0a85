/*
 * For one search result, hands the listener a new LmEntry holding only the group's id and name,
 * then calls onManagementAction and onRefresh in that order.
 */
package com.milalia.eptt.android.adapter

import app.callevent.ChatGroupItem
import com.milalia.eptt.core.common.ListManagementResponse

class GroupListViewHolderSearchResultBindAction(
    private val item: ChatGroupItem
) : (GroupListAdapter.ListManagementListener) -> Unit {
    override fun invoke(listener: GroupListAdapter.ListManagementListener) = with(listener) {
        onManagementEntry(ListManagementResponse.LmEntry().also { entry ->
            entry.id = item.groupEntry.id
            entry.name = item.groupEntry.name
        })
        onManagementAction()
        onRefresh()
    }
}
