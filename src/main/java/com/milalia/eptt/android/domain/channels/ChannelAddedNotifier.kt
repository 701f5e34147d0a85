/*
 * Wraps one channel so that, applied to a listener, it reports that channel through
 * onChannelAdded.
 */
package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.android.model.ESChatChannel

internal class ChannelAddedNotifier(private val channel: ESChatChannel) : (ChannelListUseCase.ChannelListListener) -> Unit {
    override fun invoke(listener: ChannelListUseCase.ChannelListListener) {
        listener.onChannelAdded(channel)
    }
}
