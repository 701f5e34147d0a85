/*
 * Hosts the D-pad push-to-talk UI: it inflates the data-bound layout, wires the navigation
 * controller and graph, and hands itself as the UI handler to the navigation event handler, view
 * model, intent processor, feature manager, dialog factory and permission factory. onCreate
 * attaches those references and onDestroy clears them, so injected collaborators do not keep
 * pointing at a destroyed activity. Intents arrive through onNewIntent and onResume, and the
 * intent processor routes them back into callbacks such as activate, startCall, sendMessage and
 * viewMessage. Activation state is shared with the activation and init view models through
 * intentCode, pendingIntentCode and activationPending. The reactivation prompt in onResume depends
 * on activate having stored pendingIntentCode earlier.
 */
package com.milalia.eptt.android.dpad

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.marginTop
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.milalia.eptt.android.BackgroundUseCase
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.PttAppMain
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManagerListener
import com.milalia.eptt.android.di.base.BaseActivity
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.WakeLockUseCase
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.navigation.ESChatNavigationEventHandler
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallEvent
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.settings.SettingsFragmentEvents
import util.showToast
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewmodel.CallDetailViewModel
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.core.common.MessageReceiver
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.layout.AppUtils
import app.callevent.CallEndedEvent
import app.ui2.KeyActionUtils
import app.util.CommonUtils
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.binding.DpadActivityBaseBinding
import actions.DialogActionListener
import app.intent.IntentMessageData
import app.intent.IntentProcessor
import app.injection.IntentUseCaseHandler
import com.milalia.eptt.android.util.getNetworkRecoveryMessage
import com.milalia.eptt.android.viewmodel.ActivationViewModel
import android.Manifest
import app.navgraph.NavGraphFactory
import app.orientation.OrientationManager
import call.originate.ContactSelectionCallController
import call.originate.OriginateCallGroupStrategy
import app.ui3.AppUiKt
import app.swipe.SnackbarHelper
import app.call3.ChatDependencies
import app.call3.CoreFacade
import app.call3.GroupListController
import app.call3.MessagingRepository
import app.call3.ActivationState
import app.call3.ProgressStateHolder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements the callback interfaces that its collaborators call back into; onCreate passes this
 * activity to each of them, and onDestroy clears those references where it can.
 */
open class DpadPttActivity : BaseActivity(), DialogActionListener, ESChatToolbarController.ToolbarUiHandler,
    ESChatNavigationEventHandler.UiHandler, DpadPttActivityViewModel.UiHandler, IntentProcessor.IntentCallbacks {

    companion object {
        private const val TAG = "DPTT"
        private const val REACTIVATE_DIALOG_TAG = "REACTIVATE_DIALOG"
        /**
         * Used as the top margin value in registerInsetListener when the root's margin is reset.
         */
        const val ZERO = 0

        @JvmStatic
        fun handleWindowInsets(activity: DpadPttActivity, insets: WindowInsets) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    updateMargins(top = insets.getInsets(WindowInsets.Type.statusBars()).top)
                }
            }
        }
    }

    @Inject lateinit var navigation: ESChatNavigation
    @Inject lateinit var navEventHandler: ESChatNavigationEventHandler
    @Inject lateinit var dpadDevice: DpadDevice
    /**
     * Despite its name, this supplies the commonUseCase, event listener and permission use case
     * that signOutUser works through.
     */
    @Inject lateinit var activationUseCase: ChatDependencies
    @Inject lateinit var groupListUseCase: GroupListController
    @Inject lateinit var contactListUseCase: ContactListUseCase
    @Inject lateinit var graph: NavGraphFactory
    @Inject lateinit var toolbarController: ESChatToolbarController
    @Inject lateinit var intentProcessor: IntentProcessor
    @Inject lateinit var backgroundUseCase: BackgroundUseCase
    @Inject lateinit var progressStateHolder: ProgressStateHolder
    @Inject lateinit var wakeLockUseCase: WakeLockUseCase
    @Inject lateinit var intentUsc: IntentUseCaseHandler
    @Inject lateinit var messageUseCase: MessagingRepository
    @Inject lateinit var eschatEventListener: ESChatEventListener
    @Inject lateinit var orientationManager: OrientationManager
    @Inject lateinit var androidFeatureManager: AndroidFeatureManager
    @Inject lateinit var androidFeatureManagerListener: AndroidFeatureManagerListener
    @Inject lateinit var originateCallContacts: ContactSelectionCallController
    @Inject lateinit var originateCallGroups: OriginateCallGroupStrategy
    @Inject lateinit var settingsFragmentEvents: SettingsFragmentEvents
    /**
     * Only its isOnline() is used here: it picks the sign-out path and decides whether the offline
     * snackbar is shown at startup.
     */
    @Inject lateinit var networkUseCase: ActivationState

    /**
     * Receives compose requests (group, adhoc, contacts or a thread) just before each navigation
     * to the Compose screen.
     */
    internal val messageViewModel: MessageViewModel by viewModels { eschatViewModelFactory }

    /**
     * Holds lastCallEvent, a call event cached while no UI handler is attached; onResume delivers
     * that event and then clears it.
     */
    private val viewModel by viewModels<DpadPttActivityViewModel>(
        factoryProducer = { eschatFactory }
    )

    private val callDetailViewModel: CallDetailViewModel by viewModels { eschatViewModelFactory }

    /**
     * Assigned in onCreate and unbound at the end of onDestroy; handleWindowInsets also reaches it
     * through the activity.
     */
    internal lateinit var binding: DpadActivityBaseBinding
    /**
     * Starts at Int.MIN_VALUE and is passed to isReactivationAllowed in activate; the
     * stopped-without-configuration branch resets it to that same value.
     */
    private var reactivationToken: Int = Int.MIN_VALUE
    /**
     * Only one snackbar is kept at a time: onSessionState and onError dismiss the previous one
     * before storing the new one.
     */
    private var snackbar: Snackbar? = null

    /**
     * Registered at construction, because registerForActivityResult must be called before the
     * activity is started. Results go back to the permission use case with request code 9.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            permissionUseCase.processPermissionsResult(this, 9, results)
        }

    /**
     * Wraps the single RECORD_AUDIO result in a one-entry map, so the same
     * processPermissionsResult path handles it, here with request code 13.
     */
    private val bgRecordPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            permissionUseCase.processPermissionsResult(this, 13, mapOf(Manifest.permission.RECORD_AUDIO to granted))
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.logInfo(TAG, "onCreate this=$this bound=" + ESChatServiceConnection.bound)

        super.onCreate(savedInstanceState)

        AppUtils.logInfo(TAG, "device=$dpadDevice")

        // Lets the background use case follow this activity's lifecycle events; onDestroy removes
        // the observer again.
        lifecycle.addObserver(backgroundUseCase)

        // Must come before findFragmentById, because the NavHostFragment lives inside this layout.
        binding = DataBindingUtil.setContentView(this, R.layout.dpad_ptt_activity)

        // navigation.controller must be assigned before the graph is built, because the
        // fallback below navigates through it.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.dpadNavHost) as NavHostFragment
        navigation.controller = navHostFragment.navController
        // If building the graph throws IllegalStateException, the fallback below navigates
        // straight to Splash. A second failure there is only logged, so onCreate still goes on to
        // set up the rest of the UI.
        try {
            graph.createNavGraph(
                start = ESChatScreen.Splash,
                r = "setup ui"
            )
        } catch (ex: IllegalStateException) {
            // Fall back to the splash screen, clearing it from the back stack
            try {
                val screen = ESChatScreen.Splash
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(screen.destinationId, true)
                    .build()
                navigation.controller.navigate(screen.destinationId, null, navOptions)
            } catch (e: IllegalStateException) {
                Debugger.e("ESNAV", "navigateToSplash navigation error", e)
            }
        }

        // Set up navigation event handler
        navEventHandler.setupUi(
            this,
            binding.dpadDrawer,
            uiHandler = this,
            toolbar = binding.toolbar,
            toolBarUiHandler = this,
        )

        // Set up before uiHandler is assigned further down, so any events it caches in the
        // meantime are delivered later in onResume.
        viewModel.setup()

        callViewModel.onStarted()

        // Later checks of ESChatServiceConnection.bound in this class guard every access to the
        // service's core manager.
        ESChatServiceConnection.bindToService(this)

        // Gives the D-pad device this activity while it handles key events; onDestroy sets it back
        // to null.
        dpadDevice.activity = this

        val app: Application = application
        // The cast throws ClassCastException if the application object is not a PttAppMain.
        lifecycle.addObserver(app as PttAppMain)
        orientationManager.initActivity(this)

        viewModel.uiHandler = this
        callDetailViewModel.start()
        wakeLockUseCase.restart()
        // Attaches the feature manager and its listener to this activity; onDestroy removes the
        // listener and clears both activity references.
        androidFeatureManager.activity = this
        androidFeatureManagerListener.activity = this
        androidFeatureManager.listeners.add(androidFeatureManagerListener)
        intentProcessor.callbacks = this

        androidFeatureManager.activity = this
        androidFeatureManagerListener.activity = this
        androidFeatureManager.listeners.add(androidFeatureManagerListener)

        // The dialog factory shows its dialogs on this activity until onDestroy passes null.
        dialogFactory.setActivity(this)
        dialogUseCase.handleDialogEvents(this, this, binding.dpadActivityRoot)

        // The permission factory gets this activity and both launchers, so permission requests
        // made elsewhere go through the launchers registered here. onDestroy clears their pending
        // requests.
        permissionUseCase.permissionFactory.run {
            currentActivity = this@DpadPttActivity
            hostActivity = this@DpadPttActivity
            this.permissionLauncher = this@DpadPttActivity.permissionLauncher
            this.bgRecordPermissionLauncher = this@DpadPttActivity.bgRecordPermissionLauncher
        }

        // The coroutine runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            observeActivityProgress()
        }

        // Each dialog operation is wrapped in an object built around this activity, so the dialog
        // use case can call back into it.
        dialogUseCase.setDialogOps(
            sendMessageAlertOp = DpadPttActivityAlertCallee(this),
            sendMessageOp = DpadPttActivitySendMessageClicked(this),
            acceptCallOp = DpadPttActivityAcceptIncomingCall(this),
        )

        // Settings events are only logged here and cause no other action.
        lifecycleScope.launch {
            settingsFragmentEvents.events.collect {
                AppUtils.logDebug(TAG, "settingsFragmentEvents.events = $it")
            }
        }

        // Recents changes, progress-state changes and call-detail changes below all rebuild the
        // options menu for the current screen, if there is one.
        recentsListViewModel.recents.observe(this) {
            navigation.currentScreen?.let { toolbarController.updateOptionsMenuForScreen(it) }
        }

        // When the service is already bound and its core is connected or configured, the UI jumps
        // to the default screen instead of waiting on Splash. It then shows the offline snackbar
        // with error id 11 if there is no network, and checks permissions.
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { coreService ->
                if (coreService.isConnected() || coreService.configuration != null) {
                    ESChatNavigation.navigateToDefaultFromService(navigation)
                    if (!networkUseCase.isOnline())
                        onSessionState(true, 11)
                    permissionUseCase.checkPermissions(this)
                }
            }
        }

        lifecycleScope.launch {
            // The menu is refreshed only when the state is not InProgressState, so it is not
            // rebuilt while the connecting progress is showing.
            progressStateHolder.state.collect { progressState ->
                val isInternetProgressVisible = progressState is ProgressStateHolder.PlaybackState.InProgressState
                AppUtils.logInfo(TAG, "isStartant connecting flow $isInternetProgressVisible")
                if (!isInternetProgressVisible)
                    navigation.currentScreen?.let { toolbarController.updateOptionsMenuForScreen(it) }
            }
        }

        callDetailViewModel.callDetailLiveData.observe(this) {
            navigation.currentScreen?.let { toolbarController.updateOptionsMenuForScreen(it) }
        }
    }

    override fun onDestroy() {
        Debugger.i(TAG, "onDestroy")

        // super.onDestroy runs first; the detach steps after it only clear references and
        // listeners.
        super.onDestroy()
        androidFeatureManagerListener.removeExpiryListener()

        androidFeatureManager.listeners.remove(androidFeatureManagerListener)
        androidFeatureManager.activity = null
        androidFeatureManagerListener.activity = null
        lifecycle.removeObserver(backgroundUseCase)

        // Clearing these back references means later events from the view model, D-pad device or
        // intent processor cannot reach this destroyed activity.
        viewModel.uiHandler = null
        dpadDevice.activity = null
        intentProcessor.callbacks = null

        // Detach the navigation event handler and its toolbar controller
        val handler = navEventHandler
        Debugger.i("ENC", "cleanup")
        // Jobs are cancelled and the back listener is cleared only when the handler has observer
        // jobs registered; an empty list skips the whole block.
        if (handler.observerJobs.isNotEmpty()) {
            dpadDevice.backListener = null
            handler.navigation.controller.removeOnDestinationChangedListener(handler)
            for (job in handler.observerJobs) {
                job.cancel(null)
            }
            handler.observerJobs.clear()
        }
        handler.uiHandler = null
        handler.navigation.controller.removeOnDestinationChangedListener(handler)
        val handlerToolbar = handler.toolbarController
        // Reads the toolbar controller's uiHandler, which is not cleared here, so the same
        // reference also serves the disable step further down.
        handlerToolbar.uiHandler?.navigationView?.setNavigationItemSelectedListener(null)
        handlerToolbar.drawerLayout?.removeDrawerListener(handlerToolbar.drawerListener)
        // The refresh callback is removed from the drawer and its indicator is disabled before the
        // references are set to null; after the null assignments, these calls would be skipped by
        // the safe calls.
        handlerToolbar.refreshCallback?.let { toggle ->
            handlerToolbar.drawerLayout?.removeDrawerListener(toggle)
        }
        handlerToolbar.refreshCallback?.isDrawerIndicatorEnabled = false
        handlerToolbar.drawerLayout = null
        handlerToolbar.refreshCallback = null
        handlerToolbar.toolbar = null
        handlerToolbar.groupListCallbacks = null
        handlerToolbar.uiHandler?.navigationView?.isEnabled = false

        binding.dpadNavView.setNavigationItemSelectedListener(null)
        dialogFactory.setActivity(null)
        // Clear pending permission requests
        permissionUseCase.clearPendingRequests(
            permissionLauncher,
            bgRecordPermissionLauncher
        )
        // Comes last, because every earlier step still reads views through binding.
        binding.unbind()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // super.onNewIntent does not store the new intent; it is stored here, so the
        // processIntent(intent) call in onResume sees it rather than the one stored before.
        setIntent(intent)
        // The intent is processed here and also in onResume through getIntent(). activate sets
        // intent to null, so after an activation the later onResume pass sees null rather than the
        // activation intent.
        intentProcessor.processIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Debugger.i(TAG, "onOptionsItemSelected called for an options menu")
        // The home item, the toolbar's navigation icon, opens the drawer and consumes the click;
        // every other item goes to the default handling.
        return when (item.itemId) {
            android.R.id.home -> {
                toolbarController.openDrawer(true, "options menu")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        Debugger.i(TAG, "onPause")

        super.onPause()

        // Paired with leaveBackground in onResume.
        viewModel.commonUseCase.enterBackground()

        // Remember the current screen
        val handler = navEventHandler
        // The destination is saved to LAST_SEEN_VIEW only when it matches a known ESChatScreen
        // destination, so other destinations leave the earlier value in place. The null check
        // inside gives putIntPref a non-null Int.
        val destinationId = handler.navigation.controller.currentDestination?.id
        if (ESChatScreen.values().any { it.destinationId == destinationId }) {
            Debugger.i("ENC", "save screen")
            if (destinationId != null) {
                AppUtils.putIntPref(this, "LAST_SEEN_VIEW", destinationId)
            }
        } else {
            Debugger.i("ENC", "skip saving screen")
        }
    }

    override fun onResume() {
        Debugger.i(TAG, "onResume")

        super.onResume()

        AppUtils.logDebug(
            TAG, "checkForReactivation check acode=${activationViewModel.activationCode}" +
                    ",icode=${initViewModel.pendingIntentCode}",
        )
        // pendingIntentCode is set by activate when a different activation code arrives,
        // and cleared by doReactivation. If the user cancels the dialog, nothing clears it, so the
        // prompt returns on the next onResume.
        initViewModel.pendingIntentCode?.let { newCode ->

            setSessionStart(true)

            val stopped = intentUsc.isSessionStopped()

            AppUtils.logDebug(
                TAG, "checkForReactivation code=$newCode" +
                        ",sessionStopped=$stopped" +
                        ",state=" + CoreFacade.sessionState(commonUseCase),
            )

            // While the session is running, the user must confirm with OK before doReactivation
            // runs. If the session is stopped, reactivation runs at once without a prompt.
            if (!stopped) {
                dialogFactory.showYesNoDialog(
                    title = getString(R.string.alert),
                    message = getString(
                        R.string.reactivate_msg, getString(R.string.app_name),
                    ),
                    yesText = getString(R.string.ok), yesListener = { doReactivation(newCode) },
                    noText = getString(R.string.cancel), noListener = {
                        AppUtils.logDebug(TAG, "checkForReactivation cancel reactivation")
                    }, dialogTag = REACTIVATE_DIALOG_TAG,
                )
            } else {
                doReactivation(newCode)
            }
        }

        // Recents, feature checks, cached call events and the incoming-call alert are handled only
        // while the core is connected.
        if (commonUseCase.isConnected()) {
            // Recents are refreshed only when there is no active call.
            if (!callManagerUseCase.hasActiveCall()) {
                recentsListViewModel.refreshRecents()
            }
            navigation.currentScreen?.let { toolbarController.updateOptionsMenuForScreen(it) }

            if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.let {
                    androidFeatureManager.checkAllFeatures()
                }
            }

            // Deliver a call event cached while no UI handler was attached
            val model = viewModel
            Debugger.i("DPAVM", "processCachedCallEvent uiHandler=${model.uiHandler} cachedCallEvent=${model.lastCallEvent}")
            // The cached event is delivered and cleared only when a UI handler is attached;
            // otherwise it stays cached for a later resume.
            model.uiHandler?.let { handler ->
                model.lastCallEvent?.let { handler.onCallEvent(it) }
                model.lastCallEvent = null
            }

            // A call counts only when its callState is 1, it is not monitoring and its callType is
            // not 3. A null list of active calls yields false through the == true comparison.
            val hasIncomingCalls = callManagerUseCase.getActiveCalls()
                ?.any { call ->
                    call.callState == 1 && !call.isMonitoring && call.callType != 3
                } == true

            if (hasIncomingCalls) {
                // The alert is shown for getFirstCall(), with the alert ring time.
                callManagerUseCase.getFirstCall()?.let { info ->
                    dialogUseCase.showTerminatingAlertDialog(info, getAlertCallRingTime())
                }
            }
        }

        // The toolbar is updated for the current screen whether or not the core is connected.
        navigation.currentScreen?.let { toolbarController.updateToolbarForScreen(it) }
        viewModel.commonUseCase.leaveBackground()

        // Hardware volume keys then adjust the stream that getCurrentValue returns.
        volumeControlStream = viewModel.commonUseCase.getCurrentValue()

        intentProcessor.processIntent(intent)

        // Permissions are checked again on every resume.
        permissionUseCase.checkPermissions(this)

        // Checks the app build against the device (D-pad or touch) on every resume until the user
        // has answered once; the warning's quit button terminates the app.
        dialogUseCase.detectAppDeviceConfig { AppUiKt.terminateApp(this, commonUseCase, "kill") }
    }

    override fun showToolbar() {
        // Acts only while the bottom bar is not VISIBLE: it moves the container's bottom
        // constraint to the bar's top. The bar's own visibility is not changed here.
        if (binding.dpadBottomBar.visibility != View.VISIBLE) {
            AppUtils.modifyConstraints(binding.containerView, null) {
                clear(R.id.containerView, ConstraintSet.BOTTOM)
                connect(
                    R.id.containerView,
                    ConstraintSet.BOTTOM,
                    R.id.dpadBottomBar,
                    ConstraintSet.TOP
                )
            }
        }
    }

    override fun hideToolbar() {
        // Acts only while the bottom bar is not GONE: it attaches the container's bottom to the
        // parent's bottom, so the container extends over the bar's area.
        if (binding.dpadBottomBar.visibility != View.GONE) {
            AppUtils.modifyConstraints(binding.containerView, null) {
                clear(R.id.containerView, ConstraintSet.BOTTOM)
                connect(
                    R.id.containerView,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        Debugger.i(
            TAG, "dispatchKeyEvent ${event?.keyCode}," +
                    "${event?.let { KeyEvent.keyCodeToString(it.keyCode) }}," +
                    "$currentFocus",
        )
        // Volume keys are passed to handleVolumeKey first, but the event is still dispatched below
        // either way.
        event?.let { handleVolumeKey(it.keyCode, event) }
        // The D-pad device gets first chance at the event. super.dispatchKeyEvent runs only when
        // the device returns false, and true means the event is consumed.
        return (
                dpadDevice.onKeyEvent(
                    event = event,
                    scope = lifecycleScope,
                    view = currentFocus,
                )
                        || super.dispatchKeyEvent(event))
    }

    /**
     * Does nothing unless the service is bound and every link down to the service manager is
     * non-null. Otherwise the service manager reconnects.
     */
    override fun reconnect() {
        Debugger.w(TAG, "reconnect")

        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.reconnect()
        }
    }

    fun signOutUser(showDialog: Boolean) {
        // Drops any cached call event, so it is not delivered after sign-out.
        viewModel.lastCallEvent = null

        Debugger.i(TAG, "signOutUser dialog=$showDialog")

        // With a dialog requested and a network available, a progress dialog tagged SIGNING_OUT is
        // shown. Offline, the UI goes straight to the Activation screen instead. With showDialog
        // false, neither happens.
        if (showDialog && networkUseCase.isOnline()) {
            dialogFactory.showProgressDialog(
                title = getString(R.string.signing_out_title),
                message = getString(R.string.signing_in_message), cancelable = true,
                tag = "SIGNING_OUT",
            )
        } else if (showDialog) {
            Debugger.i(TAG, "skip showing sign out dialog")
            navigation.navigateTo(ESChatScreen.Activation)
        }

        // Every path signs out through commonUseCase, dispatches a null configuration and drops
        // the pending permission request.
        activationUseCase.also {
            it.commonUseCase.signOut(false)
            it.eschatEventListener.dispatchConfiguration(null)
            it.permissionUseCase.pendingRequest = null
        }
    }

    override fun showFatalError(message: String?) {
        // Posted to the main dispatcher, so callers need not be on the UI thread. A null message
        // is shown as empty text, and OK leads to quitApp, which signs out without a dialog.
        lifecycleScope.launch(Dispatchers.Main) {
            dialogFactory.showYesDialog(
                title = getString(R.string.error),
                message = message.orEmpty(),
                yesText = getString(R.string.ok), yesListener = { quitApp() }, tag = "ERROR",
            )
        }
    }

    /**
     * True while the drawer is open.
     */
    override val isNavigationLocked: Boolean
        get() = binding.dpadDrawer.isOpen

    override val navigationView: NavigationView?
        get() = binding.dpadNavView

    override fun signOutClicked() {
        Debugger.i(TAG, "sign out drawer menu item clicked")

        // Asks for confirmation first; only the yes button signs out, with the signing-out dialog.
        // The hasFeature6() result is passed as isRecording.
        dialogFactory.showSignOutDialog(
            yesListener = {
                AppUtils.logInfo(TAG, "sign out dialog clicked")
                signOutUser(true)
            },
            isRecording = commonUseCase.hasFeature6(),
        )
    }

    override fun openDrawer() {
        // Blocks focus in the content area, so D-pad navigation stays inside the drawer, and then
        // moves focus to the drawer itself.
        binding.dpadContent.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.dpadNavView.visibility = View.VISIBLE
        binding.dpadDrawer.open()
        binding.dpadDrawer.requestFocus()
    }

    override fun closeDrawer() {
        // Lets the content's children take focus again. The navigation view is left visible.
        binding.dpadContent.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        binding.dpadDrawer.close()
    }

    override fun startCall(data: IntentMessageData) {
        // The notification posted under the intent's requestCode is cancelled before the call
        // starts.
        CommonUtils.cancelNotification(this, data.requestCode)
        intentUsc.handleIntentStart(data)
    }

    override fun registerInsetListener(register: Boolean) {
        // Registers only when register is true, the root's top margin is 0 and the API level is 30
        // or higher. For example, register=false with a 24px margin takes the else branch, removes
        // the listener and resets the margin to 0. register=false with a margin of 0 does nothing.
        val registerLocal = (register && binding.root.marginTop == 0 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R))
        AppUtils.logInfo(TAG, "registerInsetListener marginTop=${binding.root.marginTop} register=$register registerLocal=$registerLocal")

        if (registerLocal) {
            binding.root.setOnApplyWindowInsetsListener { _, insets ->
                handleWindowInsets(this, insets)

                // Returns the insets unconsumed, so child views still receive them.
                insets
            }
        } else if (binding.root.marginTop != ZERO) {
            binding.root.setOnApplyWindowInsetsListener(null)
            binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                updateMargins(top = ZERO)
            }
        }
    }

    override fun onSendMessageClicked(event: CallEndedEvent) {
        Debugger.w(TAG, "onSendMessageClicked: send message")
        // A group call composes to its groupEntry, and any other call composes to its
        // participants. If the needed value is null, no request is set and there is no navigation.
        if (event.groupCall) {
            event.groupEntry?.let {
                messageViewModel.setGroupMessaging(
                    ComposeRequest(MessagingDestination.GROUP_CHANNEL_LIST, it),
                )
                navigation.navigateTo(ESChatScreen.Compose)
            }
        } else {
            event.participants?.let {
                messageViewModel.setAdhocCall(it.toTypedArray())
                navigation.navigateTo(ESChatScreen.Compose)
            }
        }
    }

    override fun sendMessage(data: IntentMessageData) {
        CommonUtils.cancelNotification(this, data.requestCode)
        var isGroup = false
        val group = data.group
        // The message counts as a group message only when a group is present and its uid is
        // greater than 0. For example, a group with uid 0 falls through to the user checks below.
        if (group != null && group.uid > 0) {
            isGroup = true
        }

        if (isGroup) {
            Debugger.w(TAG, "onIntentComposeMessage group")
            // The group is looked up again by its uid; if no such group exists, nothing is set and
            // there is no navigation.
            groupListUseCase.getGroupByGid((data.group as MessageReceiver).uid)
                ?.let {
                    messageViewModel.setGroupMessaging(
                        ComposeRequest(MessagingDestination.GROUP_CHANNEL_LIST, it),
                    )
                    navigation.navigateTo(ESChatScreen.Compose)
                }
        } else if (!data.users.isNullOrEmpty()) {
            Debugger.w(TAG, "onIntentComposeMessage adhoc")

            // Null users, and users whose uid has no contact entry, are dropped by mapNotNull.
            val entries = data.users?.mapNotNull { contact ->
                contact?.let { contactListUseCase.getEntryByUid(it.uid) }
            }

            if (entries != null) {
                messageViewModel
                    .setMessagingContacts(ComposeRequest(MessagingDestination.CONTACT_LIST, ArrayList(entries)))
                navigation.navigateTo(ESChatScreen.Compose)
            }
        } else {
            // With neither a group nor users, the message list is shown with a toast explaining
            // how to share.
            Debugger.w(TAG, "onIntentComposeMessage external share")
            showMessages()
            val text = getString(R.string.share_message_instructions)
            showToast(text, Toast.LENGTH_LONG)
        }
    }

    override fun viewMessage(mid: Long) {
        // Cancels the notification with id 5 before opening the conversation.
        CommonUtils.cancelNotification(applicationContext, 5)
        // Stays null when no conversation matches mid. The message list is then shown instead
        // of Compose.
        var delivered: Boolean? = null

        // Attempt to launch that conversation
        messageUseCase.findConversation(mid)?.let { convo ->
            delivered = messageViewModel.setMessagingThread(
                if (convo.gid > 0) MessagingDestination.GROUP_CHANNEL_LIST else MessagingDestination.CONTACT_LIST,
                messageUseCase.mapMessage(convo),
            )
        }

        // If we weren't able to open that conversation just show list
        if (delivered == null) {
            showMessages()
        } else {
            navigation.navigateTo(ESChatScreen.Compose)
        }
    }

    override fun showContacts() {
        navigation.navigateTo(ESChatScreen.ContactList)
    }

    override fun showMessages() {
        navigation.navigateTo(ESChatScreen.MessageList)
    }

    override fun showMap() {
        // The D-pad UI has no map screen.
    }

    override fun navigateToEmailSupport() {
        navigation.navigateTo(ESChatScreen.EmailSupport)
    }

    override fun onCallManagerEvent(event: CallManagerEvent) {
        // Only the two cancel events are handled, and both go to processCallEnded together with
        // whether the user is on the in-call screen. An adhoc request uses forGroup false, the
        // event's uids and channelId -1; a group request passes the gid and the emergency
        // auto-retry flag. Any other event is ignored.
        if (event is CallManagerEvent.AdhocCallCanceled) {
            dialogUseCase.processCallEnded(
                originateCallContacts
                    .createCallRequest(
                        forGroup = false,
                        reason = event.reason,
                        isEpoundOnRepeat = false,
                        ucin = event.uids,
                        channelId = -1,
                    ),
                callDetailViewModel.userAtInCallScreen,
            )
        } else if (event is CallManagerEvent.GroupCallCanceledEvent) {
            dialogUseCase.processCallEnded(
                originateCallGroups
                    .createCallRequest(
                        true,
                        event.reason,
                        event.emergencyAutoRetry,
                        null,
                        event.gid,
                    ),
                callDetailViewModel.userAtInCallScreen,
            )
        }
    }

    override fun onCallEvent(event: CallEvent) {
        // Only call-ended events are handled. The dismiss flag comes from KeyActionUtils for that
        // call and reason, and the target snapshot, if present, is copied into a new ArrayList.
        when (event) {
            is CallEvent.CallEndedEvent -> {
                Debugger.i(TAG, "handleCallEvent: call ended")

                dialogUseCase.processCallEnded(
                    CallEndedEvent(
                        event.byMe,
                        event.reason,
                        KeyActionUtils.shouldDismissOnAction(event.call, event.reason),
                        false,
                        event.call.isGroup(),
                        null,
                        null,
                        event.targetSnapshot?.let { ArrayList(it.asList()) },
                        contactListUseCase,
                        groupListUseCase,
                        event.call,
                        false,
                        event.callType,
                        event.mobileOriginated,
                    ),
                    callDetailViewModel.userAtInCallScreen,
                )
            }
            else -> {}
        }
    }

    override fun setActivationEnabled(enabled: Boolean) {
        // Called from the view model's coroutines, so the state is posted. The activation
        // buttons follow enableState together with the current init state.
        initViewModel.state.value?.let { initState ->
            activationViewModel.enableState.postValue(ActivationViewModel.EnableState(enabled, initState))
        }
    }

    fun showSigningIn(show: Boolean) {
        Debugger.i(TAG, "showSigningIn $show")

        // Showing uses a cancelable dialog tagged SIGNING_IN. Hiding dismisses that tag and clears
        // intentCode.
        if (show) {
            dialogFactory.showProgressDialog(
                getString(R.string.signing_in_title),
                getString(R.string.signing_in_message), cancelable = true, tag = "SIGNING_IN",
            )
        } else {
            dialogFactory.dismissDialogs("SIGNING_IN")
            initViewModel.intentCode = null
        }
    }

    override fun activate(activationCode: String) {
        // Setting intent to null means the processIntent call in onResume no longer sees this
        // activation intent. The offline, failure and error dialogs are dismissed before the code
        // is handled.
        intent = null
        intentUsc.dialogFactory
            .dismissDialogs("NETWORK_OFFLINE", "EID_FAILURE_DIALOG", "ERROR")

        val curCode = commonUseCase.statusText
        AppUtils.logDebug(TAG, "onIntentActivate code=$activationCode, curCode=$curCode")

        val sessionStopped = intentUsc.isSessionStopped()
        val reactivationAllowed = intentUsc
            .isReactivationAllowed(reactivationToken)

        AppUtils.logInfo(
            TAG,
            "onIntentActivate sessionState=${SessionState.getName(CoreFacade.sessionState(commonUseCase))}" +
                    ",sessionStopped=$sessionStopped" +
                    " reactivationAllowed=$reactivationAllowed bound=${ESChatServiceConnection.bound}",
        )

        // The branches are tried in order. Not bound: prepare at once. Stopped with no
        // configuration: reset the token and prepare. Different code: store pendingIntentCode for
        // onResume. Stopped and reactivation allowed: store intentCode. Otherwise: treat as a
        // repeat. For example, bound, session running, current "A" and new "B" takes the third
        // branch, and the next onResume asks the user to confirm.
        if (!ESChatServiceConnection.bound) {
            activationViewModel.activationPending = true

            prepareForActivation(activationCode)
        } else if (sessionStopped && initViewModel.getConfiguration() == null) {
            reactivationToken = Int.MIN_VALUE
            activationViewModel.activationPending = true

            prepareForActivation(activationCode)
        } else if (activationCode != curCode) {
            initViewModel.pendingIntentCode = activationCode
            activationViewModel.activationCode = activationCode
            activationViewModel.activationPending = true
        } else if (sessionStopped && reactivationAllowed) {
            initViewModel.intentCode = activationCode
            activationViewModel.activationCode = activationCode
            activationViewModel.activationPending = true
        } else {
            Debugger.w(TAG, "onIntentActivate ignored identical activation")

            // A repeated identical code only requests a session start and clears
            // activationPending.
            setSessionStart(true)
        }
    }

    fun setSessionStart(doIt: Boolean) {
        // Clears the pending flag on every call, whether doIt is true or false.
        activationViewModel.activationPending = false
        intentUsc.setSessionStartRequested(doIt)
    }

    override fun showRecents() {
        navigation.navigateTo(ESChatScreen.RecentList)
    }

    override fun showGroups() {
        navigation.navigateTo(ESChatScreen.ChannelList)
    }

    fun onNavigationUpdated() {
    }

    override fun onSessionState(show: Boolean, errorId: Int) {
        // Showing replaces any current snackbar with an indefinite one carrying the
        // network-recovery message for errorId. Hiding dismisses it and clears the reference; with
        // no snackbar shown, hiding does nothing.
        if (show) {
            snackbar?.dismiss()
            snackbar = SnackbarHelper.showSnackbar(
                this@DpadPttActivity, getNetworkRecoveryMessage(null, errorId, false),
                Snackbar.LENGTH_INDEFINITE, 0,
            )
        } else {
            snackbar?.let {
                it.dismiss()
                snackbar = null
            }
        }
    }

    fun prepareForActivation(intentCode: String) {
        // Sets the same code on both view models, and records whether reactivation is allowed at
        // this moment.
        initViewModel.intentCode = intentCode
        activationViewModel.activationCode = intentCode
        activationViewModel.reactivate = intentUsc.isReactivationAllowedNow()

        AppUtils.logInfo(
            TAG,
            "prepareForActivation: reactivate=${activationViewModel.reactivate}" +
                    ",sessionState=" + SessionState.getName(CoreFacade.sessionState(commonUseCase)) +
                    ",activationPending=" + activationViewModel.activationPending,
        )
        // When REGISTERED, the user is signed out without a dialog before the session start is
        // requested.
        if (CoreFacade.sessionState(commonUseCase) == SessionState.REGISTERED) {
            signOutUser(false)
        }

        // A session start is requested on every call, whatever the session state was.
        intentUsc.setSessionStartRequested(true)
    }

    override fun quitApp() {
        Debugger.w(TAG, "quitApp")

        // Signs out without a dialog; the activity itself is not finished here.
        signOutUser(false)
    }

    override fun onError(errorCode: Int, inFragment: Boolean) {
        // Inside a fragment, a short snackbar shows the error text for errorCode. Otherwise a
        // dialog shows the error's remedy text, and its OK button only dismisses it.
        if (inFragment) {
            snackbar?.dismiss()
            snackbar = SnackbarHelper.showSnackbar(
                this, CommonUtils.getErrorInfo(this, errorCode).text,
                Snackbar.LENGTH_SHORT, 0,
            )
        } else {
            dialogFactory.showYesDialog(
                title = getString(R.string.error),
                message = CommonUtils.getErrorRemedy(this, errorCode),
                yesText = getString(R.string.ok), yesListener = {}, tag = "ERROR",
            )
        }
    }

    fun doReactivation(intentCode: String) {
        AppUtils.logDebug(TAG, "doReactivation code=$intentCode")

        // Unlike showSigningIn, this progress dialog cannot be cancelled, so the user waits for
        // the sign-in to finish.
        dialogFactory.showProgressDialog(
            getString(R.string.signing_in_title),
            getString(R.string.signing_in_message), cancelable = false, tag = "SIGNING_IN",
        )

        // Clearing pendingIntentCode stops onResume from prompting again for the same code.
        initViewModel.pendingIntentCode = null

        prepareForActivation(intentCode)

        initViewModel.also {
            it.intentCode = intentCode
            // Refreshes the init state after the code has been set, so the refresh sees the new
            // code.
            it.refreshState(false)
        }
    }

    override fun killApp() {
        AppUiKt.terminateApp(this, commonUseCase, "kill")
    }

    fun closeActivity() {
        finish()
    }

    override fun requestIntentPermissions(permissions: Array<String>, requestCode: Int) {
        // Delegates to the intent use case, which starts the permission request for the intent.
        intentUsc.startPermissionIntent(permissions, requestCode)
    }
}
