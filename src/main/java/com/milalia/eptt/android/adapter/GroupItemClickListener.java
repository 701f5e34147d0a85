/*
 * Click handler for one group row. It flips the row container's activated state, sends a refresh
 * action to the adapter's management listeners, then sends the selection listeners an action
 * carrying the holder and group.
 */
package com.milalia.eptt.android.adapter;

import android.view.View;

import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

public final class GroupItemClickListener implements View.OnClickListener {
    public final GroupListAdapter.GroupListViewHolderItem holder;
    public final GroupListAdapter adapter;
    public final GroupList.Entry group;

    /**
     * The group is fixed when the listener is built, so the group reported is the one bound at
     * that time.
     */
    public GroupItemClickListener(GroupListAdapter.GroupListViewHolderItem groupListViewHolderItem, GroupListAdapter groupListAdapter, GroupList.Entry entry) {
        this.holder = groupListViewHolderItem;
        this.adapter = groupListAdapter;
        this.group = entry;
    }

    @Override
    public final void onClick(View view) {
        GroupListAdapter.GroupListViewHolderItem viewHolder = this.holder;
        GroupListAdapter groupListAdapter = this.adapter;
        GroupList.Entry group = this.group;
        Debugger.i("GLA", "tapped a group item");
        View rootLayout = viewHolder.getBinding().container;
        // The visual toggle happens before any listener runs, so both notifications follow the
        // row's new activated state.
        rootLayout.setActivated(!rootLayout.isActivated());
        groupListAdapter.getManagementListeners().notify(GroupListViewHolderItemRefreshAction.INSTANCE);
        groupListAdapter.getListeners().notify(new GroupListViewHolderItemSelectAction(viewHolder, group));
    }
}
