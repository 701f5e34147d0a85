package com.milalia.eptt.android.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.milalia.eptt.core.common.GroupList

class GroupListMapper(val viewModel: GroupListViewModel) : Function<Any?, Any?> {

    /**
     * A null GroupList is allowed and handed to the block unchanged.
     */
    override fun apply(input: Any?): LiveData<MutableList<GroupList.Group>?> = liveData {
        groupListBlock(viewModel, input as GroupList?)
    }
}
