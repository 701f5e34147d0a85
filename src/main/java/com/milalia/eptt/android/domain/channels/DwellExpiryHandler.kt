/*
 * Handles expiry of a dwell timer for one channel. It clears the stored timer pair and turns dwell
 * off. It then either hands RX to a better-ranked channel, dwelling on that channel's call if
 * allowed, or keeps this channel and makes it TX. Last, it refreshes priorities and posts an
 * update.
 */
package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.android.model.DwellTimer
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.jcommon.Debugger

/**
 * Runs when the dwell timer started for [channel] expires.
 */
internal class DwellExpiryHandler(
    private val useCase: ChannelListUseCase,
    private val channel: ESChatChannel,
) : (DwellTimer) -> Unit {
    override operator fun invoke(dwellTimer: DwellTimer) {
        useCase.dwellTimerPair = null
        Debugger.i("CHLUC", "dwell timer expired")
        useCase.disableDwell(false)
        // With no best RX channel, the expiring channel is used, so the else branch runs.
        val nextChannelToSelect = useCase.rxPriorityManager.bestRxChannel ?: channel
        Debugger.s("CHLUC", "expired dwell next channel to select is ${nextChannelToSelect.displayName}")
        if (nextChannelToSelect != channel) {
            if (!channel.isTxSelected) {
                ChannelListUseCase.moveTxChannel(useCase, channel, "enable dwell")
            }
            nextChannelToSelect.call?.let { call ->
                if (useCase.shouldDwell(call)) {
                    useCase.dwell(call)
                }
            }
        } else if (!channel.isTxSelected) {
            useCase.transitionTxState(channel.entry.id, ChannelListUseCase.TxSelectionType.APP, "enable dwell")
        }
        useCase.rxPriorityManager.refreshPriority()
        useCase.channelNotifier.post(enableDwellUpdate(useCase))
    }
}
