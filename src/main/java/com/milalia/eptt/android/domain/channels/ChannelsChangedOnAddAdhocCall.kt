/*
 * Applied to a channel list listener, calls its onChannelsChanged with no arguments.
 */
package com.milalia.eptt.android.domain.channels

internal object ChannelsChangedOnAddAdhocCall : (ChannelListUseCase.ChannelListListener) -> Unit {
    override fun invoke(listener: ChannelListUseCase.ChannelListListener) {
        listener.onChannelsChanged()
    }
}
