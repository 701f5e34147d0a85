/*
 * Tells a selection listener the selection changed, passing the given manager's lastTalker and
 * true.
 */
package com.milalia.eptt.android.domain.channels

internal class ImplicitDwellSelectionNotifier(private val manager: ChannelListUseCase.RxPriorityManager) : (ChannelListUseCase.SelectionListener) -> Unit {
    override fun invoke(listener: ChannelListUseCase.SelectionListener) {
        listener.onSelectionChanged(manager.lastTalker, true)
    }
}
