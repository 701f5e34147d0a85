/*
 * Turns configuration events into a refresh signal for the display name. Each non-null
 * configuration emits true on eventFlow when its display-name index is valid and differs from the
 * last one stored, and false otherwise. The secondary constructor starts collecting by itself,
 * while the primary one needs onStarted to be called.
 */
package com.milalia.eptt.android.domain

import app.dispatch.DispatcherProvider
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import zennonor.ChatEventSource
import kotlin.coroutines.CoroutineContext

class DisplayNameUseCase(
    private val threadDispatcher: CoroutineContext,
    private val eschatEventListener: ChatEventSource,
    val eventFlow: MutableSharedFlow<Boolean>,
) : CoroutineScope by CoroutineScope(threadDispatcher) {
    constructor(dispatchers: DispatcherProvider, eschatEventListener: ChatEventSource) :
        this(dispatchers.defaultDispatcher(), eschatEventListener, MutableSharedFlow()) { onStarted() }

    /**
     * Starts at 0, so a first configuration whose index is 0 emits false.
     */
    private var selectedIndex = 0
    private var displayNameJob: Job? = null

    fun onStarted() {
        displayNameJob = launch {
            eschatEventListener.events().collect {
                when(it) {
                    is ESChatEvent.SetConfigEvent -> {
                        val config: Configuration? = it.configuration
                        when(config) {
                            null -> {
                                Debugger.w("DNUC", "upDateDisplayName null config")
                            }
                            else -> {
                                val use = config.displayName.use
                                // Example: with selectedIndex 0, use=2 emits true and stores 2; a
                                // later use=2 or use=-1 emits false and keeps 2.
                                val updated = use > -1 && use != selectedIndex
                                if (updated) {
                                    selectedIndex = use
                                }
                                Debugger.i("DNUC", "emitRefreshState refreshState=$updated")
                                // Emitting from a separate coroutine keeps the event collector
                                // from waiting while subscribers of the shared flow receive the
                                // value.
                                this@DisplayNameUseCase.launch {
                                    eventFlow.emit(updated)
                                }
                            }
                        }
                    }
                    else -> { }
                }
            }
        }
    }
}
