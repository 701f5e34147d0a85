/*
 * Stateless action that calls onRefresh on whichever ListManagementListener it is applied to.
 */
package com.milalia.eptt.android.adapter

object GroupListViewHolderItemRefreshAction : (GroupListAdapter.ListManagementListener) -> Unit {
    override fun invoke(listener: GroupListAdapter.ListManagementListener) {
        listener.onRefresh()
    }
}
