/*
 * Called with a call, it keeps the use case's channel map entry under key -2 in step with the
 * wrapped channel: a matching call releases and drops that entry, while any other call restores
 * the non-null channel.
 */
package com.milalia.eptt.android.domain.channels

import app.audio3.CallInfo
import com.milalia.eptt.android.model.ESChatChannel

internal class AdaptGroupsCallListener(
    private val channel: ESChatChannel?,
    private val useCase: ChannelListUseCase,
) : (CallInfo) -> Unit {
    override fun invoke(call: CallInfo) {
        if (channel?.call == call) {
            // Release and drop the channel kept under key -2.
            val adhoc = useCase.channelMap[-2]
            adhoc?.let { adhocChannel ->
                adhocChannel.call?.release()
                useCase.channelMap.remove(-2)
            }
        } else {
            // Put the channel back under key -2.
            if (channel != null) {
                useCase.channelMap[-2] = channel
            }
        }
    }
}
