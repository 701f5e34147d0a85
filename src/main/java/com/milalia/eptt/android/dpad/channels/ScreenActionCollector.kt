/*
 * Turns toolbar screen actions into model calls: the two list-filter actions call showActiveList
 * on the main dispatcher, and the presence action starts a sync.
 */
package com.milalia.eptt.android.dpad.channels

import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

private const val TAG = "DCHLVM"

class ScreenActionCollector(private val model: DpadChannelListViewModel) : FlowCollector<ScreenAction> {
    override suspend fun emit(value: ScreenAction) {
        Debugger.i(TAG, "screen action received ${value.name}")
        when (value) {
            ScreenAction.ShowActiveChannelsOnly -> {
                model.launch(Dispatchers.Main) {
                    Debugger.i(TAG, "show active set to true")
                    model.showActiveList(true)
                }
            }
            ScreenAction.ShowAllChannels -> {
                model.launch(Dispatchers.Main) {
                    Debugger.i(TAG, "show active set to false")
                    model.showActiveList(false)
                }
            }
            ScreenAction.RefreshPresence -> {
                // Unlike the filter actions, the sync starts directly in the collecting coroutine
                // without switching to the main dispatcher. Actions not listed here are ignored.
                model.commonUseCase.startSync()
            }
            else -> { }
        }
    }
}
