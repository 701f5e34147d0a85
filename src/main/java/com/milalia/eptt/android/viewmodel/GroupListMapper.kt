/*
 * Turns an untyped GroupList input into a LiveData whose builder passes the list and the group
 * list view model to rebuildChatGroupItems.
 */
package com.milalia.eptt.android.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.callevent.ChatGroupItem
import com.milalia.eptt.core.common.GroupList

class GroupListMapper(val viewModel: GroupListViewModel) : Function<Any?, Any?> {

    /**
     * A null GroupList is allowed; it emits nothing.
     */
    override fun apply(input: Any?): LiveData<ArrayList<ChatGroupItem>> = liveData {
        (input as GroupList?)?.let { rebuildChatGroupItems(viewModel, it) }
    }
}
