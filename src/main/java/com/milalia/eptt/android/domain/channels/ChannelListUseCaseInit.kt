package com.milalia.eptt.android.domain.channels

import com.milalia.eptt.jcommon.Debugger

/** Collects the ESChat event flow and hands its events to [GroupListCollector]. */
internal suspend fun collectGroupListEvents(useCase: ChannelListUseCase) {
    Debugger.i("EVL", "collect CHLUC init()")
    // This suspends for as long as the flow keeps emitting or until the calling coroutine is
    // cancelled.
    useCase.eschatEventListener.eventFlow.collect(GroupListCollector(useCase))
}

/** Collects the call manager event flow and hands its events to [CallManagerEventCollector]. */
internal suspend fun collectCallManagerEvents(useCase: ChannelListUseCase) {
    // This suspends like the group list collection, so each collection needs its own coroutine.
    useCase.callManagerEventListener.callManagerFlow.collect(CallManagerEventCollector(useCase))
}
