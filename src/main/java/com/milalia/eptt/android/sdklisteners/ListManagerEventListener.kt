/*
 * Turns list manager callbacks into ListManagerEvent values and emits them on events, which
 * events() exposes as a read-only Flow. Each callback maps onto a single event type, and
 * dispatchEvent logs the event before launching its emit on the default dispatcher. The shared
 * flow keeps no replay or buffer, so events raised with no collector are lost.
 */
package com.milalia.eptt.android.sdklisteners

import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent.*
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.jcommon.Debugger
import app.audio3.ListListener
import zennonor.ListManagerEventSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ListManagerEventListener: ListListener(), ListManagerEventSource, CoroutineScope {
    val events = MutableSharedFlow<ListManagerEvent>()

    fun dispatchEvent(event: ListManagerEvent) {
        Debugger.i("LMEVL", "dispatchEvent event=$event")
        launch {
            events.emit(event)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    override fun events(): Flow<ListManagerEvent> = events

    override fun onListUpdate(qty: Int, total: Int, data: Array<ListManagementResponse.LmEntry>) {
        dispatchEvent(SearchResultsEvent(qty, total, data))
    }

    override fun onError(type: Int, result: String?) {
        dispatchEvent(ListErrorEvent(type, result))
    }

    override fun onEvent(type: Int) {
        dispatchEvent(ListResultEvent(type))
    }
}
