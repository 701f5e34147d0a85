/*
 * Tells a selection listener the selection changed, passing an empty string and true.
 */
package com.milalia.eptt.android.domain.channels

internal object DisableDwellSelectionNotifier : (ChannelListUseCase.SelectionListener) -> Unit {
    override fun invoke(listener: ChannelListUseCase.SelectionListener) {
        listener.onSelectionChanged("", true)
    }
}
