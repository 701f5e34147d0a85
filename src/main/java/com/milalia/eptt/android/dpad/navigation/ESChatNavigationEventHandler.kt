/*
 * Ties the navigation controller, D-pad key input and the toolbar/drawer together for the host
 * activity. setupUi is called first: it registers the handler as a destination listener and hands
 * the back key to accept(). On the first call only, it also starts two collectors in the
 * activity's lifecycle scope, one for SDK events and one for key events. Each destination change
 * updates view state, closes the drawer, and refreshes the toolbar, menu, soft keys, dialogs and
 * inset listener. Back presses close the drawer first, then defer to screens that handle back, pop
 * non-top-level screens, and pass top-level ones to uiHandler.
 */
package com.milalia.eptt.android.dpad.navigation

import com.milalia.eptt.android.dpad.SoftKeyStates
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.dpad.devices.KeyEventFilter
import app.navgraph.NavGraphFactory
import app.dpad.inject.SoftKeyManager
import app.call3.CoreFacade
import java.util.HashSet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ESChatNavigationEventHandler(
    private val context: Context,
    private val eschatEventListener: ESChatEventListener,
    private val dpadDevice: DpadDevice,
    val toolbarController: ESChatToolbarController,
    private val dialogFactory: DialogFactory,
    val navigation: ESChatNavigation,
    private val graph: NavGraphFactory,
    private val dpadSoftKeyMng: SoftKeyManager,
    private val appViewStateManager: AppViewStateManager,
    private val commonUseCase: CoreFacade
) : NavController.OnDestinationChangedListener, KeyEventFilter, CoroutineScope {

    /**
     * Each access builds a fresh context with a new SupervisorJob, so coroutines launched through
     * this scope are not children of one shared job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * Holds the two collector jobs; an empty set is the only sign that the collectors have not
     * been started yet.
     */
    val observerJobs = HashSet<kotlinx.coroutines.Job>()
    private val _destinationChanged = MutableSharedFlow<androidx.navigation.NavDestination>()

    /**
     * Set on every setupUi call; receives top-level back presses and inset listener toggles.
     */
    var uiHandler: UiHandler? = null

    /**
     * Returning true consumes the key, false lets it pass on. Side effects run only when
     * isActionUp is true, but consumption is reported for both halves so the down and up events go
     * to the same place. A null current screen counts as not top-level, so on key up it pops the
     * back stack.
     */
    override fun accept(isActionUp: Boolean): Boolean {
        Debugger.i("ENC", "process back key")
        if (toolbarController.drawerOpen.value) {
            Debugger.i("ENC", "close drawer")
            toolbarController.openDrawer(false, "back press")
            return true
        }
        val screen = navigation.currentScreen
        // Screens that handle back themselves get the key, even before the pop logic below runs.
        if (screen?.isBackHandled == true) return false
        if (navigation.currentScreen?.isTopLevel != true) {
            if (isActionUp) {
                Debugger.i("ENC", "pop screen")
                navigation.controller.popBackStack()
            }
            return true
        } else if (navigation.currentScreen?.isTopLevel != false) {
            if (isActionUp) uiHandler?.onBackPressed()
            return true
        }
        return false
    }

    /**
     * Runs synchronously on every navigation. View state and the drawer are updated before the
     * ESChatScreen lookup, so unmapped destinations still get them.
     */
    override fun onDestinationChanged(
        controller: NavController,
        destination: androidx.navigation.NavDestination,
        arguments: Bundle?
    ) {
        Debugger.i("ENC", "destinationChanged dest=$destination")
        appViewStateManager.onDestinationChanged(controller, destination, arguments)

        // Emitting from a coroutine keeps the listener from suspending; collectors see each
        // destination in order of launch on Main.
        launch { _destinationChanged.emit(destination) }

        if (toolbarController.drawerOpen.value) {
            toolbarController.openDrawer(false, "destination changed")
        }

        // Destinations without an ESChatScreen mapping stop here; toolbar, soft keys, dialogs and
        // insets keep their previous state.
        val screen = ESChatScreen.fromId(destination.id) ?: return

        // Only on the two Sonim platforms: screens that define no soft keys reset the navigation
        // bar to DEFAULT so stale keys from the previous screen are not shown.
        if (!screen.hasSoftKeys &&
            (PlatformTunablesHelper.tunables() is SonimXP3P || PlatformTunablesHelper.tunables() is SonimXP5P)) {
            dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.DEFAULT)
        }

        toolbarController.updateToolbarForScreen(screen)
        toolbarController.updateOptionsMenuForScreen(screen)

        // Signing-in and signing-out dialogs survive only while the Activation screen is shown.
        if (screen != ESChatScreen.Activation)
            dialogFactory.dismissDialogs("SIGNING_IN", "SIGNING_OUT")

        if (!screen.hideToolbar) toolbarController.groupListCallbacks?.invalidateOptionsMenu()
        // Only EmailSupport registers the inset listener; every other mapped screen unregisters
        // it.
        if (screen == ESChatScreen.EmailSupport) uiHandler?.registerInsetListener(true)
        else uiHandler?.registerInsetListener(false)
    }

    fun setupUi(
        activity: AppCompatActivity,
        drawer: DrawerLayout,
        uiHandler: UiHandler,
        toolbar: Toolbar?,
        toolBarUiHandler: ESChatToolbarController.ToolbarUiHandler
    ) {
        Debugger.i("ENC", "setupUi")
        val controller = navigation.controller
        // Runs on every call, outside the observerJobs guard below.
        controller.addOnDestinationChangedListener(this)
        val lifecycleScope = activity.lifecycleScope
        // Repeated setupUi calls skip this block, so the collectors and the back listener are set
        // up once and never duplicated.
        if (observerJobs.isEmpty()) {
            dpadDevice.backListener = this
            observerJobs.add(
                lifecycleScope.launch {
                    eschatEventListener.events.collect { event ->
                        when (event) {
                            is ESChatEvent.Idle -> {
                                // Idle events only log service state, and only when the service
                                // connection is bound and a core manager exists.
                                val manager = ESChatServiceConnection.coreManager
                                val service =
                                    if (ESChatServiceConnection.bound && manager != null) manager.service else null
                                service?.coreManager?.let {
                                    Debugger.i("ENC", "service state update: ${it.stateManager.serviceStates}")
                                }
                            }
                            is ESChatEvent.SetConfigEvent -> {
                                // return@collect leaves only this event's lambda; the collector
                                // keeps running for later events.
                                val conf = event.configuration ?: return@collect
                                val create = graph.shouldRecreateGraph(conf)
                                Debugger.i(
                                    "ENC",
                                    "SetConfig cfg=$conf,conn=${eschatEventListener.connected.value},create=$create"
                                )
                                if (create) {
                                    Debugger.i("ENC", "SetConfig process")
                                    // The graph is rebuilt in the handler's own scope on Main
                                    // rather than inline in the lifecycle collector.
                                    this@ESChatNavigationEventHandler.launch(Dispatchers.Main) {
                                        graph.createNavGraph(conf, r = "new config")
                                    }
                                    // Looks up the current screen's feature flag in the new
                                    // config. For example, featureKeys[k] = false navigates to the
                                    // default screen, while a missing key or a screen without a
                                    // featureKey yields null and stays put.
                                    val screenFeatureEnabled = navigation.currentScreen?.featureKey?.let { conf.featureKeys[it] }
                                    if (screenFeatureEnabled == false) {
                                        navigation.navigateToDefault(conf)
                                    }
                                }
                                // Runs for every non-null configuration, whether or not the graph
                                // was recreated.
                                toolbarController.setupDrawer(conf)
                            }
                            else -> {}
                        }
                    }
                }
            )
            observerJobs.add(
                lifecycleScope.launch {
                    dpadDevice.keyEventFlow.collect {
                        val keyCode = it.keyCode
                        if (keyCode == dpadDevice.centerKeyCode()) {
                            // hackiness to detect opening of navigation drawer via the top left Hamburger
                            if (it.focusedView?.parent is Toolbar && it.focusedView is AppCompatButton) {
                                navigation.currentScreen?.let { screen -> toolbarController.updateOptionsMenuForScreen(screen) }
                                toolbarController.openDrawer(true, "focusedView is AppCompat Btn")
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                            // detect menu keypress
                            val currentScreen = navigation.currentScreen
                            Debugger.i("ENC", "menu press: screen=" + currentScreen?.labelRes)
                            // The menu key toggles the drawer, but only on screens that declare a
                            // menu.
                            if (navigation.currentScreen?.hasMenu == true) {
                                toolbarController.openDrawer(!toolbarController.drawerOpen.value, "menu key press")
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // detect left dpad keypress
                            navigation.currentScreen?.let {
                                // Left passes true and right passes false; neither acts when no
                                // current screen is known.
                                toolbarController.navigateOnTabDirection(true)
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // detect right dpad keypress
                            navigation.currentScreen?.let {
                                toolbarController.navigateOnTabDirection(false)
                            }
                        } else if (keyCode == dpadDevice.speakerKeyCode()) {
                            // detect speaker button keypress
                            if (commonUseCase.isConnected()) {
                                navigation.navigateTo(ESChatScreen.AudioPath)
                            }
                        }
                    }
                }
            )
        }
        // Everything from here on runs on every call, rebinding the views of the given activity.
        this.uiHandler = uiHandler
        val ctrl = toolbarController
        activity.setSupportActionBar(toolbar)
        ctrl.drawerLayout = drawer
        // The toggle draws the hamburger indicator and is kept as refreshCallback so the
        // controller can update it later.
        val toggle = ActionBarDrawerToggle(
            activity, drawer, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close
        )
        drawer.setDrawerListener(toggle)
        drawer.addDrawerListener(ctrl.drawerListener)
        toggle.syncState()
        ctrl.refreshCallback = toggle
        // Locked closed so swipe gestures cannot open the drawer; it is opened from code through
        // toolbarController.openDrawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        ctrl.apply {
            this.toolbar = toolbar
            this.groupListCallbacks = activity
            this.uiHandler = toolBarUiHandler
            eschatServiceStateMenus.toolbarListener = toolBarUiHandler
            // Navigation item taps go to the toolbar controller, which implements the
            // item-selected listener.
            toolBarUiHandler.navigationView
                ?.setNavigationItemSelectedListener(ctrl)
            toolBarUiHandler.navigationView?.isEnabled = true
            refreshCallback?.isDrawerIndicatorEnabled = true
        }
    }

    /**
     * Implemented by the host: onBackPressed is called only on key up at a top-level screen, and
     * registerInsetListener(true) only for EmailSupport.
     */
    interface UiHandler {
        fun onBackPressed()
        fun registerInsetListener(register: Boolean)
    }
}
