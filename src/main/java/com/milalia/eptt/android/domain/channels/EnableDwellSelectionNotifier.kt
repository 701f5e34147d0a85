/*
 * Tells a selection listener the selection changed, passing the use case's rx priority manager's
 * lastTalker and true.
 */
package com.milalia.eptt.android.domain.channels

internal class EnableDwellSelectionNotifier(private val useCase: ChannelListUseCase) : (ChannelListUseCase.SelectionListener) -> Unit {
    override fun invoke(listener: ChannelListUseCase.SelectionListener) {
        listener.onSelectionChanged(useCase.rxPriorityManager.lastTalker, true)
    }
}
