/*
 * Tells a selection listener the selection changed, passing lastTalkerName and lastTalker joined
 * by a colon, and false.
 */
package com.milalia.eptt.android.domain.channels

internal class ResumePausedDwellTimerNotifier(private val manager: ChannelListUseCase.RxPriorityManager) : (ChannelListUseCase.SelectionListener) -> Unit {
    override fun invoke(listener: ChannelListUseCase.SelectionListener) {
        listener.onSelectionChanged(manager.lastTalkerName + ":" + manager.lastTalker, false)
    }
}
