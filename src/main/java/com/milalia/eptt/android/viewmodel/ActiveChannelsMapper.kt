package com.milalia.eptt.android.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

class ActiveChannelsMapper() : Function<Any?, Any?> {

    /**
     * Builds a new LiveData per input. A null or non-map input fails only when it is observed.
     */
    override fun apply(input: Any?): LiveData<List<ActiveChannel>> = liveData {
        activeChannelsBlock(input as Map<Int, ActiveChannel>)
    }
}
