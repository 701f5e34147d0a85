/*
 * A flow collector that requests focus on the recycler view whenever false arrives; true values
 * and a null view do nothing.
 */
package com.milalia.eptt.android.dpad

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.FlowCollector

internal class DrawerCloseFocusCollector(private val view: RecyclerView?) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if(value.not()) {
            view?.requestFocus()
        }
    }
}
