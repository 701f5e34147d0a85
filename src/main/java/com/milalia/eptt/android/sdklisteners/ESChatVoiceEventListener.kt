/*
 * Turns audio device updates into AudioPathChangeEvent values on events, emitting each from a
 * coroutine on the default dispatcher so the callback returns at once; with no replay or buffer,
 * an update arriving while nothing collects is dropped.
 */
package com.milalia.eptt.android.sdklisteners

import com.milalia.eptt.android.common.AudioDevice
import com.milalia.eptt.android.sdklisteners.event.ESChatVoiceEvent
import app.audio3.AudioDeviceListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ESChatVoiceEventListener: AudioDeviceListener, CoroutineScope {
    val events = MutableSharedFlow<ESChatVoiceEvent>()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    override fun onDevicesUpdated(devices: Array<AudioDevice>) {
        launch {
            events.emit(ESChatVoiceEvent.AudioPathChangeEvent(devices))
        }
    }
}
