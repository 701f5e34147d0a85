/*
 * Drives the drawer and tab UI from ESChat SDK events. Construction launches a coroutine that
 * collects events into a TabEventCollector, which calls back into applyConfiguration.
 * applyConfiguration turns a Configuration into a DrawerViewState of five feature-key values and a
 * UiTunableState, both delivered to the MenuCallbacks listener. Configurations arriving while no
 * listener is set are logged and dropped.
 */
package com.milalia.eptt.android.managers

import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.navigation.MenuCallbacks
import app.swipe.DrawerViewState
import app.swipe.UiTunableState
import kotlinx.coroutines.Dispatchers
import app.call3.CoreFacade
import app.call3.ListenerManager
import kotlin.coroutines.CoroutineContext

class TabFragmentManager(
    val commonUseCase: CoreFacade,
    listenerUseCase: ListenerManager,
    private val uiTunables: UiTunables,
    private val eschatEventListener: ESChatEventListener
) : CoroutineScope {

    var listener: MenuCallbacks? = null
    var job: Job? = null

    init {
        onStarted()
    }

    /**
     * Runs from init, and a later call starts nothing while job is non-null.
     */
    fun onStarted() {
        if (job == null) {
            job = launch {
                Debugger.i("EVL", "collect TABFMNG")
                eschatEventListener.events.collect(TabEventCollector(this@TabFragmentManager))
            }
        }
    }

    fun applyConfiguration(configuration: Configuration?) {
        if (configuration == null) return
        if (listener == null) {
            Debugger.w("TABFMNG", "setUpTabFragmentState : tabFragListener is null")
            return
        }
        val featureKeys = configuration.featureKeys
        // Positional order of DrawerViewState: dnd (key 18), settings (key 14), deactivate
        // (key 2), duty mode (key 10), location (key 9).
        listener!!.onMenuClicked(
            DrawerViewState(
                featureKeys[FeatureKey.FK_ALLOW_DND],
                featureKeys[FeatureKey.FK_SHOW_SETTINGS],
                featureKeys[FeatureKey.FK_ALLOW_USER_DEACTIVATE],
                featureKeys[FeatureKey.FK_FORCE_DUTY_MODE],
                featureKeys[FeatureKey.FK_ALLOW_LOCATION_DISABLE]
            )
        )

        val emergencyCall = configuration.emergencyCall

        // showEmgBtn, disablePttBtn
        listener!!.onTabSelected(
            UiTunableState(
                emergencyCall.groupId.use > 0 && emergencyCall.groupId.show
                        && !uiTunables.tunables.hasDedicatedEmergencyButton,
                configuration.disableSoftPtt.use
            )
        )
    }

    /**
     * The context holds no Job, so the collection launched in onStarted has no parent here that
     * would cancel it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default
}
