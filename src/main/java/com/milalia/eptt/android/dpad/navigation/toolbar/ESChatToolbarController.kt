/*
 * Controls the app's navigation drawer and toolbar. Drawer selections become screen navigation, a
 * sign-out request, or a ScreenAction emitted on a shared flow. The drawer menu is rebuilt from
 * the bound service's configuration feature keys, and a DrawerListener mirrors drawer state into
 * state flows. The host must assign toolbar, uiHandler and, where used, groupListCallbacks and
 * refreshCallback, because most methods silently do nothing while these are null.
 * setScreenActionsCollecting and observeCallEvents start and stop coroutine collectors, and
 * openDrawer(true) refreshes the action items, tabs, audio path and service-state switches before
 * the drawer is shown.
 */
package com.milalia.eptt.android.dpad.navigation.toolbar

import actions.ActionPair
import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.common.EmergencyMode
import com.milalia.eptt.android.domain.audiopath.AudioPath
import com.milalia.eptt.android.domain.audiopath.AudioPathUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.dpad.actions.ScreenActionsController
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.android.sdklisteners.CallEventListener
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.call3.CoreFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.toolbar.ToolbarModel
import kotlin.coroutines.CoroutineContext

class ESChatToolbarController(
        val context: Context,
        val screenActionsController: ScreenActionsController,
        val audioPathUseCase: AudioPathUseCase,
        val eschatServiceStateMenus: ToolbarModel,
        val navigation: ESChatNavigation,
        val callManagerEventListener: CallManagerEventListener,
        val callEventListener: CallEventListener,
        val commonUseCase: CoreFacade,
        val channelListUseCase: ChannelListUseCase
) : NavigationView.OnNavigationItemSelectedListener, CoroutineScope {

    /**
     * Has no replay or buffer, so an action emitted while no collector is active from
     * setScreenActionsCollecting is dropped.
     */
    val screenActions = MutableSharedFlow<ScreenAction>()
    /**
     * Set true and false only by drawerListener's open and close callbacks.
     */
    val drawerOpen = MutableStateFlow(false)

    /**
     * Holds the single screenActions collector, or null when collection is off.
     */
    var screenActionsJob: Job? = null

    /**
     * Holds the two call-event collectors while observing; an empty set means not observing, which
     * observeCallEvents relies on to avoid starting duplicates.
     */
    var callJobs: HashSet<Job> = HashSet()

    var toolbar: Toolbar? = null
    var drawerLayout: DrawerLayout? = null
    var uiHandler: ToolbarUiHandler? = null

    /**
     * Set when a ShowCallScreen action is handled; nothing in this class clears it.
     */
    var showCallScreenRequested = false
    var groupListCallbacks: AppCompatActivity? = null

    var refreshCallback: ActionBarDrawerToggle? = null

    /**
     * Last state reported by DrawerLayout to onDrawerStateChanged, starting at 0.
     */
    val drawerState = MutableStateFlow(0)

    /**
     * Each read builds a new Job, so launched coroutines share no common parent and are stopped
     * only through the Job each launch returns, which screenActionsJob and callJobs keep.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    companion object {
        private const val TAG = "ETC"

        @JvmStatic
        fun setupDrawerFromService(controller: ESChatToolbarController) {
            if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.let { manager ->
                    controller.setupDrawer(manager.configuration)
                    return
                }
            }
            controller.setupDrawer(null)
        }
    }

    val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerStateChanged(newState: Int) {
            Debugger.i(TAG, "drawer state change $newState")
            drawerState.value = newState
        }

        override fun onDrawerOpened(drawerView: View) {
            Debugger.i(TAG, "drawer open")
            drawerOpen.value = true
        }

        override fun onDrawerClosed(drawerView: View) {
            Debugger.i(TAG, "drawer close")
            drawerOpen.value = false
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit
    }

    /**
     * Matching order is a screen's menuId first, then the sign-out item, then a ScreenAction
     * actionId. The result is true only when one of these matched. Any non-checkable item closes
     * the drawer afterwards, even an unmatched one.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var result = false
        val navScreen = ESChatScreen.values().firstOrNull { item.itemId == it.menuId }
        if (navScreen != null) {
            navigation.navigateTo(navScreen)
            result = true
        } else if (item.itemId == R.id.nav_sign_out) {
            uiHandler?.signOutClicked()
            result = true
        } else {
            if (ScreenAction.values().any { item.itemId == it.actionId }) {
                ScreenAction.values().firstOrNull { item.itemId == it.actionId }?.let { action ->
                    Debugger.i(TAG, "screen action ${action.name}")
                    // Emission runs in a new main-thread coroutine, so this method returns before
                    // any collector handles the action.
                    launch { screenActions.emit(action) }
                    result = true
                }
            }
        }
        if (!item.isCheckable) {
            openDrawer(false, "")
        }
        return result
    }

    /**
     * Passing true cancels any previous collector before starting a new one, so at most one
     * collector handles each action. Passing false stops collection, and later actions are lost.
     */
    fun setScreenActionsCollecting(collect: Boolean) {
        if (collect) {
            screenActionsJob?.cancel()
            screenActionsJob = launch {
                screenActions.collect { action ->
                    if (action == ScreenAction.ShowCallScreen) {
                        showCallScreenRequested = true
                        navigation.navigateTo(ESChatScreen.ChannelList)
                    } else if (action == ScreenAction.AcknowledgeEmergency) {
                        val useCase = channelListUseCase
                        val emergencyChannel = useCase.channelMap.values
                                .firstOrNull { it.isEmergencyActive() && it.call?.emergencyMode == EmergencyMode.RECEIVER }
                        if (emergencyChannel != null) {
                            useCase.acknowledgeEmergency(emergencyChannel)
                            useCase.emergencyNotifier.notify { onEmergencyAcknowledged(emergencyChannel) }
                        }
                    }
                }
            }
        } else {
            screenActionsJob?.cancel()
            screenActionsJob = null
        }
    }

    /**
     * Moves to the neighbouring visible tab ordered by ESChatScreen.order, and does nothing when
     * navigation is locked or the current screen has no order. Example: with visible screens of
     * order 1, 2 and 3 and the current screen at 2, left goes to 1 and right goes to 3. On an RTL
     * layout the direction is flipped first.
     */
    fun navigateOnTabDirection(left: Boolean) {
        if (isNavigationBlocked()) {
            return
        }
        var l = left
        Debugger.i(TAG, "navigateOnTabDirection l=$l")
        if (context.resources.getBoolean(R.bool.rtl)) {
            l = !l
        }
        navigation.currentScreen?.takeIf { it.order != null }?.let { current ->
            var target: ESChatScreen? = null
            // A null order counts as 0, so visible screens without an order sort ahead of all
            // ordered ones.
            val comparator: Comparator<ESChatScreen> = Comparator { p0, p1 -> (p0.order ?: 0) - (p1.order ?: 0) }
            val screens = ESChatScreen.values().filter { it.isVisible() }
            if (l) {
                val list = screens.sortedWith(comparator)
                ESChatScreen.fromId(current.destinationId)?.let { find ->
                    val index = list.indexOf(find)
                    if (index > 0) {
                        target = list[index - 1]
                    }
                }
            } else {
                val list = screens.sortedWith(comparator)
                ESChatScreen.fromId(current.destinationId)?.let { find ->
                    val index = list.indexOf(find)
                    // If the current screen is not among the visible screens, indexOf gives -1, so
                    // moving right picks the first screen in the list and moving left does
                    // nothing.
                    if (index < list.size - 1) {
                        target = list[index + 1]
                    }
                }
            }
            target?.let { nav ->
                navigation.navigateTo(nav)
            }
        }
    }

    /**
     * Does nothing on repeated calls with the same flag, because start requires an empty callJobs
     * set and stop requires a non-empty one.
     */
    fun observeCallEvents(observe: Boolean) {
        Debugger.i(TAG, "observeCallEvents $observe ${callJobs.isEmpty()}")
        if (observe && callJobs.isEmpty()) {
            // Closes the drawer whenever a call starts or an ad hoc or group call is cancelled.
            callJobs.add(launch {
                callManagerEventListener.events().collect { event ->
                    if (event is CallManagerEvent.NewCallEvent || event is CallManagerEvent.AdhocCallCanceled
                            || event is CallManagerEvent.GroupCallCanceledEvent) {
                        openDrawer(false, "new/canceled call")
                    }
                }
            })
            // Closes the drawer when a call ends.
            callJobs.add(launch {
                callEventListener.eventFlow.collect { event ->
                    if (event is CallEvent.CallEndedEvent) {
                        openDrawer(false, "call ended")
                    }
                }
            })
        } else if (!observe && callJobs.isNotEmpty()) {
            callJobs.forEach { job ->
                job.cancel()
            }
            callJobs.clear()
        }
    }

    /**
     * trigger is used only in the log line. Opening rebuilds the drawer contents before showing
     * it, while closing just delegates to uiHandler.
     */
    fun openDrawer(open: Boolean, trigger: String) {
        Debugger.i(TAG, "openDrawer open=$open,trigger=$trigger,drawerOpen=${drawerOpen.value},isRegistered=${commonUseCase.isConnected()}")
        if (open) {
            navigation.currentScreen?.let { screen ->
                updateOptionsMenuForScreen(screen)
            }
            setupDrawerFromService(this)
            // Shows the in-use audio output's name on the audio path item. The icon becomes null
            // when the output type has no entry in AudioPath.iconResByType.
            audioPathUseCase.getInUsePath()?.let { path ->
                Debugger.i(TAG, "updateAudioPath")
                uiHandler?.navigationView?.let { view ->
                    view.menu.findItem(R.id.nav_audio_path_setting)?.apply {
                        title = view.context.getString(path.outputNameResId)
                        icon = AudioPath.iconResByType[path.audioDevice.outputType]?.let { view.context.getDrawable(it) }
                    }
                }
            }
            Debugger.i("ESCSW", "setup")
            // Each service-state item is visible only when connected, bound and its feature key is
            // true in the configuration. A missing menu or item skips that entry. The action view
            // is expected to be a SwitchCompat.
            for (stateItem in ESChatServiceStateMenuItem.values()) {
                val menu = eschatServiceStateMenus.toolbarListener?.navigationView?.menu ?: continue
                val menuItem = menu.findItem(stateItem.itemId) ?: continue
                menuItem.isVisible = if (eschatServiceStateMenus.commonUseCase.isConnected()) {
                    val enabled = if (ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.coreManager?.configuration?.featureKeys
                                ?.get(stateItem.featureKey)
                    } else {
                        null
                    }
                    enabled ?: false
                } else {
                    false
                }
                val switchView = menuItem.actionView as SwitchCompat
                switchView.isChecked = stateItem.isChecked()
                switchView.textOn = switchView.context.getString(stateItem.labels.onLabel)
                switchView.textOff = switchView.context.getString(stateItem.labels.offLabel)
                menuItem.title = switchView.context.getString(
                        if (switchView.isChecked) stateItem.labels.onLabel else stateItem.labels.offLabel)
                // Listeners are replaced on every open rather than added, so repeated opens do not
                // stack handlers; a change writes back through setChecked and relabels the item.
                switchView.setOnCheckedChangeListener { _, isChecked ->
                    stateItem.setChecked(isChecked)
                    menuItem.title = switchView.context.getString(
                            if (isChecked) stateItem.labels.onLabel else stateItem.labels.offLabel)
                }
                // Tapping the row toggles the switch, which fires the checked-change listener
                // above.
                menuItem.setOnMenuItemClickListener {
                    (menuItem.actionView as SwitchCompat).toggle()
                    true
                }
            }
            uiHandler?.openDrawer()
            // Resets the drawer list to the top, treating the NavigationView's first child as a
            // RecyclerView with a LinearLayoutManager.
            uiHandler?.navigationView?.let { nv ->
                val rv = nv.getChildAt(0) as RecyclerView
                val lm = rv.layoutManager as LinearLayoutManager
                lm.scrollToPosition(0)
            }
        } else {
            uiHandler?.closeDrawer()
        }
    }

    /**
     * Sets item visibility from registration state and the given configuration, then rebuilds the
     * tab group from the service's own configuration. registered here means the service is bound
     * and has a configuration.
     */
    fun setupDrawer(configuration: Configuration?) {
        Debugger.i(TAG, "setupDrawer uiHandler=${uiHandler != null},current=${navigation.currentScreen},registered=${commonUseCase.isConnected()}")
        uiHandler?.navigationView?.let { nav ->
            nav.menu.setGroupVisible(R.id.nav_tabs_group, true)
            nav.menu.setGroupVisible(R.id.nav_header_group, true)
            val isRegistered = (ESChatServiceConnection.coreManager?.service?.coreManager != null
                    && ESChatServiceConnection.bound
                    && ESChatServiceConnection.coreManager?.service?.coreManager?.configuration != null)
            nav.setMenuItemVisible(R.id.email_support, navigation.currentScreen != ESChatScreen.EmailSupport)
            nav.setMenuItemVisible(R.id.nav_audio_path_setting, isRegistered)
            nav.setMenuItemVisible(R.id.nav_settings, if (isRegistered) {
                // The settings item is visible only when registered and feature key 14 is true; a
                // null configuration hides it.
                configuration?.featureKeys?.get(14) ?: false
            } else {
                false
            })
            nav.setMenuItemVisible(R.id.nav_about, isRegistered)
            // The condition is true for every screen except Activation, since EmailSupport already
            // passes the first test; there, visibility follows feature key 2.
            nav.setMenuItemVisible(R.id.nav_sign_out, if (navigation.currentScreen != ESChatScreen.Activation || (navigation.currentScreen == ESChatScreen.EmailSupport && isRegistered)) {
                configuration?.featureKeys?.get(2) == true
            } else {
                false
            })
            val config = if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.configuration
            } else {
                null
            }
            uiHandler?.navigationView?.let { view ->
                view.menu.removeGroup(R.id.nav_tabs_group)
                if (ESChatServiceConnection.bound
                        && ESChatServiceConnection.coreManager?.service?.coreManager?.configuration != null) {
                    val mapped = ESChatScreen.values().filter { it.featureKey != null }
                    for (screenType in mapped) {
                        if (config == null) {
                            continue
                        }
                        val featureKey = screenType.featureKey ?: continue
                        if (config.featureKeys[featureKey] && screenType.order != null) {
                            // A screen gets a tab only when its feature key is enabled and it has
                            // an order. The menu order is order times 10, so order 3 sorts at 30.
                            val added = view.menu.add(R.id.nav_tabs_group, screenType.menuId
                                    ?: 0, (screenType.order as Int) * 10, screenType.labelRes)
                            screenType.icon?.let { icon ->
                                added.setIcon(icon)
                            }
                        }
                        // A second pass that sets visibility by feature key on whichever item
                        // carries this menuId. When no such item exists, such as a disabled screen
                        // that got no tab, the screen is skipped.
                        if (screenType.menuId != null) {
                            val item = view.menu.findItem(screenType.menuId as Int) ?: continue
                            item.isVisible = config.featureKeys[featureKey]
                        }
                    }
                }
            }
            nav.invalidate()
        }
        // Lets the drawer toggle redraw its indicator after the menu change.
        refreshCallback?.syncState()
    }

    /**
     * Rebuilds the actions group with the items whose action group targets this screen's
     * destinationId or the value -2. Items are sorted by descending priority and limited to those
     * whose showEven is true. All are added with menu order 0, so they keep the sorted insertion
     * order.
     */
    fun updateOptionsMenuForScreen(screen: ESChatScreen) {
        Debugger.i(TAG, "updateOptionsMenuForScreen ${screen.name}")
        uiHandler?.navigationView?.let { nav ->
            nav.menu.removeGroup(R.id.nav_actions_group)
            val allActions = screenActionsController.actions
            val matchedActionGroups = allActions.filter {
                (it.screenId == screen.destinationId) || (it.screenId == -2)
            }
            val matchedActions: MutableList<ActionPair> = mutableListOf()
            for (actionGroup in matchedActionGroups) {
                matchedActions.addAll(actionGroup.actions)
            }
            val filteredActions = matchedActions.sortedWith(ActionPriorityComparator()).filter { it.showEven() }
            for (action in filteredActions) {
                nav.menu.add(R.id.nav_actions_group, action.id, 0, action.title)
            }
            // Logs every matched action with its showEven flag, including the hidden ones.
            val mapped = matchedActions.map { action ->
                "${uiHandler?.navigationView?.context?.getString(action.title)}: ${action.showEven()}"
            }
            Debugger.i(TAG, "updateOptionsMenuForScreen validActions = $mapped")
        }
    }

    /**
     * Needs a toolbar. A visible toolbar gets the screen label as its title and is installed as
     * groupListCallbacks' support action bar; otherwise uiHandler hides it.
     */
    fun updateToolbarForScreen(screen: ESChatScreen) {
        Debugger.i(TAG, "updateToolbarForScreen s=${screen.name},hide toolbar=${screen.hideToolbar},uiHandler=${uiHandler != null}")
        toolbar?.let {
            if (!screen.hideToolbar) {
                uiHandler?.showToolbar()
                setToolbarTitle(it.context.getString(screen.labelRes))
                groupListCallbacks?.setSupportActionBar(it)
                it.invalidate()
            } else {
                uiHandler?.hideToolbar()
            }
        }
    }

    fun setToolbarTitle(title: String) {
        toolbar?.title = title
    }

    /**
     * Sorts higher priority first: priorities 5 and 1 order as 5, then 1.
     */
    private class ActionPriorityComparator : Comparator<ActionPair> {

        override fun compare(o1: ActionPair, o2: ActionPair) = compareValues(o2.priority, o1.priority)
    }

    /**
     * Ignores ids missing from the menu.
     */
    fun NavigationView.setMenuItemVisible(menuItemId: Int, visible: Boolean) {
        menu.findItem(menuItemId)?.isVisible = visible
    }

    /**
     * Navigation counts as unlocked when no uiHandler is set.
     */
    fun isNavigationBlocked() = uiHandler?.isNavigationLocked ?: false

    /**
     * The host implements this to supply the NavigationView and to carry out the drawer, toolbar
     * and sign-out effects requested by the controller.
     */
    interface ToolbarUiHandler {
        val navigationView: NavigationView?
        fun showToolbar()
        fun hideToolbar()
        val isNavigationLocked: Boolean
        fun closeDrawer()
        fun openDrawer()
        fun signOutClicked()
    }
}
