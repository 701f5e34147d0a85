/*
 * Keeps the device display awake while calls are active. Construction launches collectors: one
 * reacts to call-manager state changes, and on CatS42 devices another reacts to floor and drop
 * events. Each reaction ends in wakeDeviceDisplay. That method acts only when the configuration's
 * wake-lock flag is on and at least one call exists. On SonimXP3 it also toggles the core's main
 * screen on and back, then asks OrientationManager to unlock the screen with the CALL reason.
 */
package com.milalia.eptt.android.domain

import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.dispatch.DispatcherProvider
import app.orientation.OrientationManager
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.common.tunable.platforms.CatS42
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3
import com.milalia.eptt.android.orientation.`OrientationManager$Companion$WakeLockEnum` as WakeLockEnum
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.tunables.UiTunables
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Sets the OrientationManager wakeLock when existing calls are known.
 */
class WakeLockUseCase(
    val commonUsc: CoreFacade,
    val callMngListener: CallManagerEventListener,
    val callEventListener: CallEventListener,
    val dispatcher: DispatcherProvider,
    val callManager: CalleeCallController,
    val orientationManager: OrientationManager,
    val uiTunable: UiTunables
    ) : CoroutineScope {

    /**
     * The getter runs on every access, so each launch gets its own new SupervisorJob. The launched
     * coroutines share no parent job that could cancel them together.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() +
            dispatcher.defaultDispatcher()
    /**
     * Nothing removes jobs from this set, so once it is filled, onStarted never launches
     * collectors again.
     */
    val jobs : HashSet<Job> = HashSet()

    fun onStarted() {
        // Collectors are started only once
        if (jobs.isEmpty()) {
            // Only StateChangeEvent wakes the display; every other call-manager event is ignored.
            jobs.add(launch {
                callMngListener.events().collect { event ->
                    when (event) {
                        is CallManagerEvent.StateChangeEvent -> { wakeDeviceDisplay() }
                        else -> { /* Wait for next event */ }
                    }
                }
            })
            // The floor and drop collector exists only when the tunables object is a CatS42.
            if (uiTunable.tunables is CatS42) {
                jobs.add(launch {
                    callEventListener.eventFlow.collect { event ->
                        when (event) {
                            is CallEvent.FloorGrantEvent,
                            is CallEvent.FloorReleasedEvent,
                            is CallEvent.CallDroppedEvent,
                            is CallEvent.FloorTakenEvent -> restart()
                            else -> { }
                        }
                    }
                })
            }
        }
    }

    /**
     * init has already filled jobs, so onStarted adds nothing here and this call reduces to
     * wakeDeviceDisplay.
     */
    fun restart() {
        onStarted()
        wakeDeviceDisplay()
    }

    fun wakeDeviceDisplay() {
        // true - CfgObj ok and wake lock is enabled, false - disabled or no CfgObj
        val wakeLockEnabled = commonUsc.getConfiguration()?.headsetSoundProfile?.wakeLock?.use ?: false
        // For example, with the flag on and a call count of 0, nothing happens.
        if (wakeLockEnabled && callManager.getCallCount() > 0) {
            if (uiTunable.tunables is SonimXP3) {
                if (ESChatServiceConnection.bound) {
                    // The main screen is turned on and its turn-on is undone right away, in that
                    // order.
                    ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
                        mainScreenTurnOn()
                        undoMainScreenTurnOn()
                    }
                }
            }
            // The unlock runs in its own coroutine on the default dispatcher, so this method
            // returns before it completes.
            launch {
                orientationManager.unlockScreen(true, WakeLockEnum.CALL)
            }
        }
    }

    /**
     * This init block is placed after the jobs declaration so that jobs is already initialized
     * when onStarted reads it.
     */
    init {
        onStarted()
    }
}
