/*
 * Applied to a GroupListener, reads the holder's container activated state at call time and passes
 * that same value to onEntryActivated, then onAttachedChanged.
 */
package com.milalia.eptt.android.adapter

import com.milalia.eptt.core.common.GroupList

class GroupListViewHolderItemSelectAction(
    private val item: GroupListAdapter.GroupListViewHolderItem,
    private val entry: GroupList.Entry,
) : (GroupListAdapter.GroupListener) -> Unit {
    override fun invoke(listener: GroupListAdapter.GroupListener) = with(item) {
        val activated = binding.container.isActivated
        listener.onEntryActivated(entry, activated)
        listener.onAttachedChanged(activated)
    }
}
