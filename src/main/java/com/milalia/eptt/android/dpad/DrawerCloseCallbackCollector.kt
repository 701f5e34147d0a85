/*
 * A flow collector that passes each emitted drawer-state Boolean straight to the callback, with no
 * filtering.
 */
package com.milalia.eptt.android.dpad

import kotlinx.coroutines.flow.FlowCollector

internal class DrawerCloseCallbackCollector(private val callback: (Boolean) -> Unit) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        callback(value)
    }
}
