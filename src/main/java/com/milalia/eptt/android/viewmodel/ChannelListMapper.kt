package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.milalia.eptt.android.model.ESChatChannel

class ChannelListMapper(val viewModel: ChannelListViewModel) : (Map<Int, ESChatChannel>) -> LiveData<Map<Int, ESChatChannel>> {

    /**
     * Builds a new LiveData per input, holding the channels left by the view model's filter.
     */
    override fun invoke(input: Map<Int, ESChatChannel>): LiveData<Map<Int, ESChatChannel>> = liveData {
        with(ChannelMapBuilder(viewModel, input)) { build() }
    }
}
