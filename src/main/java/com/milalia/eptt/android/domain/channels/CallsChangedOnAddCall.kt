/*
 * Applied to a channel list listener, calls its onCallsChanged with no arguments.
 */
package com.milalia.eptt.android.domain.channels

internal object CallsChangedOnAddCall : (ChannelListUseCase.ChannelListListener) -> Unit {
    override fun invoke(listener: ChannelListUseCase.ChannelListListener) {
        listener.onCallsChanged()
    }
}
