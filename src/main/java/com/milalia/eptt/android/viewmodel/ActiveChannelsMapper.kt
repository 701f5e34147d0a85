package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.milalia.eptt.android.model.ESChatChannel

class ActiveChannelsMapper() : (Map<Int, ESChatChannel>) -> LiveData<ArrayList<ESChatChannel>> {

    /**
     * Builds a new LiveData per input, holding the channels that have an active call.
     */
    override fun invoke(input: Map<Int, ESChatChannel>): LiveData<ArrayList<ESChatChannel>> = liveData {
        emit(input.values.filterTo(ArrayList()) { it.isCallActive() })
    }
}
