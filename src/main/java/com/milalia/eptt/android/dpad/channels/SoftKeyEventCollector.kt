package com.milalia.eptt.android.dpad.channels

import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.device.DpadDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Only button2 is handled, and the soft key state read at press time picks the direction.
 */
class SoftKeyEventCollector(private val model: DpadChannelListViewModel) : FlowCollector<DpadDevice.DpadKeyEvent> {
    override suspend fun emit(value: DpadDevice.DpadKeyEvent) {
        if (value.keyCode == model.dpadDevice.button2KeyCode()) {
            // SHOW_ACTIVE_CHANNELS (the full list is shown) switches to the active list and
            // SHOW_ALL_CHANNELS back to the full list; any other state does nothing.
            when (model.dpadSoftKeyMng.stateFlow.value) {
                SoftKeyStates.SHOW_ACTIVE_CHANNELS -> {
                    model.launch(Dispatchers.Main) {
                        model.showActiveList(true)
                    }
                }
                SoftKeyStates.SHOW_ALL_CHANNELS -> {
                    model.launch(Dispatchers.Main) {
                        model.showActiveList(false)
                    }
                }
                else -> {}
            }
        }
    }
}
