package com.milalia.eptt.android.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

class ChannelListMapper(val viewModel: ChannelListViewModel) : Function<Any?, Any?> {

    /**
     * The cast runs inside the block. A null or non-map input fails only once the LiveData is
     * observed.
     */
    override fun apply(input: Any?): LiveData<ActiveChannelsContainer> = liveData {
        channelMapBlock(viewModel, input as Map<Int, ActiveChannel>)
    }
}
