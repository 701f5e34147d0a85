/*
 * Keeps the channel list on a D-pad device in step with the channel use case. Each listener
 * callback except onChannelUpdate, every group list update and every message event ends in
 * refresh, which emits either the whole channel map or only its entries with an active call on
 * activeChannelsFlow. Changes to a single channel go out as ids on channelUpdateFlow. The screen
 * starts collection with collectESChatEvents and observeDpadEvents, whose collector classes call
 * back into this model, and calling either with false cancels those collectors. showActiveList
 * switches the filter and is reached from toolbar actions and soft keys.
 */
package com.milalia.eptt.android.dpad.channels

import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.jcommon.Debugger
import zennonor.MessageManagerEventSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.messaging.ChannelMessageHandler
import app.dpad.inject.SoftKeyManager
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListController
import app.observers.BaseViewModel
import kotlin.coroutines.CoroutineContext

private const val TAG = "DCHLVM"

class DpadChannelListViewModel(
    val channelListUseCase: ChannelListUseCase,
    val groupListUseCase: GroupListController,
    val callManagerUseCase: CalleeCallController,
    val eschatEventListener: ESChatEventListener,
    val navigation: ESChatNavigation,
    val toolbarController: ESChatToolbarController,
    val dpadDevice: DpadDevice,
    val dpadSoftKeyMng: SoftKeyManager,
    val uiChannelSelectorObserver: UiChannelSelectorObserver,
    val messageManagerEventListener: MessageManagerEventSource,
    val commonUseCase: CoreFacade,
    val inCallMessaging: ChannelMessageHandler,
) : BaseViewModel(), ChannelListUseCase.ChannelListListener, UiChannelSelectorObserver.ObserverListener, CoroutineScope {

    /**
     * These shared flows keep no replay, so a screen that starts collecting after an emission only
     * sees the next refresh. Emit suspends until current collectors take the value and drops it
     * when there are none.
     */
    val activeChannelsFlow = MutableSharedFlow<Map<Int, ESChatChannel>>()
    val channelUpdateFlow = MutableSharedFlow<Int>()

    /**
     * Hold the running collector coroutines, so the enable calls start them at most once and the
     * disable calls can cancel them.
     */
    val eschatJobs = hashSetOf<Job>()
    val dpadEventJobs = hashSetOf<Job>()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    ///////////////////////////////////////////////////////////////////////////
    // ChannelListUseCase.ChannelListListener

    override fun onAttachStateChanged(isAttached: Boolean) {
        Debugger.w(TAG, "csm state change isAttached=$isAttached")
        refresh()
    }

    override fun onActiveChannelsChanged() {
        // The audio state is read only for the log line; the refresh does not depend on it.
        val inCall = callManagerUseCase.isRemoteAudioOn()
        Debugger.v(TAG, "active call change inCall=$inCall")
        refresh()
    }

    override fun onChannelUpdate(update: ChannelListUseCase.ChannelUpdated) {
        Debugger.v(TAG, "channel update gid=${update.id}")
        // Unlike the other callbacks, this one does not refresh; it only forwards the changed
        // channel id.
        launch(Dispatchers.Main) {
            channelUpdateFlow.emit(update.id)
        }
    }

    override fun onInvalidChannelSelected(index: Int) {
        Debugger.w(TAG, "invalid csm selection $index")
        refresh()
    }

    override fun onError(error: ChannelListUseCase.Error) {
        Debugger.v(TAG, "error code=${error.code}")
        refresh()
    }

    override fun onStructureChange() {
        Debugger.v(TAG, "structure change")

        refresh()
    }

    override fun onUnknownChannelActive(chan: ESChatChannel) {
        Debugger.v(TAG, "unknown channel active chan=$chan")
        refresh()
    }

    override fun onChannelSelected(chan: ESChatChannel) {
        Debugger.i(TAG, "on csm selection $chan")
        refresh()
    }

    ///////////////////////////////////////////////////////////////////////////

    fun refresh() {
        launch(Dispatchers.Main) {
            Debugger.v(TAG, "refresh filter=${channelListUseCase.showActiveChannels}")
            activeChannelsFlow.emit(
                if (channelListUseCase.showActiveChannels) {
                    channelListUseCase.channelMap.filter { it.value.isCallActive() }
                } else {
                    channelListUseCase.channelMap
                }
            )
        }
    }

    fun collectESChatEvents(collect: Boolean) {
        Debugger.v(TAG, "collect eschat events enable=$collect")
        if (collect) {
            // The empty check keeps repeated enable calls from starting a second pair of
            // collectors.
            if (eschatJobs.isEmpty()) {
                eschatJobs.add(
                    launch {
                        eschatEventListener.events().collect(ESChatEventCollector(this@DpadChannelListViewModel))
                    },
                )
                eschatJobs.add(launch {
                    messageManagerEventListener.events().collect(
                        MessageEventCollector(this@DpadChannelListViewModel),
                    )
                })
            }
        } else {
            // Clearing after cancelling lets the next enable call start fresh collectors.
            eschatJobs.forEach { it.cancel() }
            eschatJobs.clear()
        }
    }

    fun observeDpadEvents(observe: Boolean) {
        if (observe) {
            if (dpadEventJobs.isEmpty()) {
                dpadEventJobs.add(launch {
                    toolbarController.screenActions.collect(ScreenActionCollector(this@DpadChannelListViewModel))
                })
                dpadEventJobs.add(launch {
                    dpadDevice.keyEventFlow.collect(SoftKeyEventCollector(this@DpadChannelListViewModel))
                })
            }
        } else {
            dpadEventJobs.forEach { it.cancel() }
            dpadEventJobs.clear()
        }
    }

    fun showActiveList(enabled: Boolean) {
        Debugger.v(TAG, "show active list show=$enabled")
        if (enabled) {
            // This branch filters by itself rather than calling refresh, because the flag is only
            // set further down, after the coroutine is launched.
            launch {
                activeChannelsFlow.emit(channelListUseCase.channelMap.filter { it.value.isCallActive() })
            }
        } else {
            refresh()
        }
        channelListUseCase.showActiveChannels = enabled
        Debugger.i(TAG, "showActiveList $enabled uc=${channelListUseCase.showActiveChannels}")
        // The options menu is rebuilt after the flag changes and is skipped when there is no
        // current screen.
        navigation.currentScreen?.let { toolbarController.updateOptionsMenuForScreen(it) }
    }
}
