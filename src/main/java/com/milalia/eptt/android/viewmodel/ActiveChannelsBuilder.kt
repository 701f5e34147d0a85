/*
 * Picks the channels worth showing as active from a map keyed by channel id and emits them once
 * into a LiveData builder scope. A channel is kept if it has a call, is selected for transmit, or
 * has its dwell timer active.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveDataScope
import com.milalia.eptt.android.model.ESChatChannel

class ActiveChannelsBuilder(
    private val channels: Map<Int, ESChatChannel>,
) {
    suspend fun LiveDataScope<Map<Int, ESChatChannel>>.build() {
        val active = mutableMapOf<Int, ESChatChannel>()
        channels.forEach { (id, channel) ->
            if (!(
                    channel.call == null &&
                        !channel.isTxSelected() &&
                        channel.tx != ESChatChannel.TxState.DWELL_TIMER_ACTIVE
                    )
            ) {
                active[id] = channel
            }
        }
        emit(active)
    }
}
