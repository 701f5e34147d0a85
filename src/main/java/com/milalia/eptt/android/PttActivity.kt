/*
 * Hosts the app's single fragment container and connects the injected use cases, view models and
 * the bound core service to it. onCreate sets the orientation, binds the layout and the service,
 * and adds the splash screen on a fresh start. It then registers observers whose events select
 * tabs, open dialogs and snackbars, update the call widget and drive the surveillance overlay;
 * onDestroy undoes those registrations. The init-state observer and the service's session state
 * choose between the activation or OAuth screens and the tab screen. signOut, activate and the
 * reactivation check in onResume move between these screens through InitViewModel's sign-out state
 * and pending codes, while coroutines started on the activity's own scope stop when onDestroy
 * cancels its job.
 */
package com.milalia.eptt.android

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManagerListener
import com.milalia.eptt.android.di.base.BaseActivity
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.WakeLockUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.eschatwidget.ESChatWidget
import com.milalia.eptt.android.eschatwidget.ESChatWidgetMode
import com.milalia.eptt.android.fragment.AboutFragment
import com.milalia.eptt.android.fragment.ActFragment
import com.milalia.eptt.android.fragment.ActivationFragment
import com.milalia.eptt.android.fragment.EmailSupportFragment
import com.milalia.eptt.android.fragment.MessageComposeFragment
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment
import com.milalia.eptt.android.fragment.SplashFragment
import com.milalia.eptt.android.fragment.OauthFragment
import com.milalia.eptt.android.fragment.TabFragment
import com.milalia.eptt.android.fragment.ViewImageFragment
import com.milalia.eptt.android.managers.AppOrientationManager
import com.milalia.eptt.android.managers.ViewPagerManager
import com.milalia.eptt.android.model.CallWidgetBackground
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.service.ESChatService
import com.milalia.eptt.android.settings.SettingsFragment
import com.milalia.eptt.android.util.SnackBarUtil
import com.milalia.eptt.android.util.SnackBarUtil.SnackBarEvent
import com.milalia.eptt.android.util.SnackBarUtil.SnackBarType
import com.milalia.eptt.android.util.ext.addFragment
import com.milalia.eptt.android.util.ext.popBackStackAll
import com.milalia.eptt.android.util.ext.isTopBackStackEntry
import com.milalia.eptt.android.util.ext.replaceFragment
import com.milalia.eptt.android.util.ext.showAboutFragment
import com.milalia.eptt.android.util.ext.showEmailSupportFragment
import com.milalia.eptt.android.util.ext.showOauthFragment
import com.milalia.eptt.android.util.ext.showPttButtonSettingFragment
import com.milalia.eptt.android.util.ext.showSettingsFragment
import util.showToast
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.AutoCallViewModel
import com.milalia.eptt.android.viewmodel.CallDetailViewModel
import com.milalia.eptt.android.viewmodel.CallWidgetViewModel
import com.milalia.eptt.android.viewmodel.ChannelListViewModel
import com.milalia.eptt.android.viewmodel.InitViewModel
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.android.viewmodel.PttActivityViewModel
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.Helpers
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import actions.DialogActionListener
import amr.AmrCommand
import com.milalia.eptt.android.processAmrCommand as handleAmrCommand
import app.binding.ChatWidgetBindingBase
import app.navigation.CallNavigator
import app.binding.DrawerBaseBinding
import app.dispatch.DispatcherProvider
import com.milalia.eptt.android.dialog.DialogFactory
import app.navigation.PositionListener
import app.callevent.CallMessageEvent
import app.callevent.CallEndedEvent
import app.callevent.ErrorEvent
import groups.GroupNameFormatter
import app.layout.AppUtils
import app.injection.ActivityObserver
import app.injection.IntentUseCaseHandler
import app.injection.CallbackAdapter
import app.injection.CallbackDispatcher
import app.injection.FragmentResultHandler
import com.milalia.eptt.android.service.ESChatBleManagerError
import app.intent.IntentMessageData
import app.intent.IntentProcessor
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.orientation.OrientationManager
import app.ui3.AppUiKt
import app.call3.ChatDependencies
import app.call3.CoreFacade
import app.call3.CalleeCallController
import app.call3.GroupListController
import usecase.InitStateHandler
import app.call3.MessagingRepository
import app.viewmodel.AudioPathViewModel
import app.widget.CallWidgetUpdater
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the intent, dialog, orientation and view-state callbacks itself, so each object it
 * registers itself with calls back into this instance. It is also the CoroutineScope used by the
 * bare launch calls below.
 */
open class PttActivity : BaseActivity(), IntentProcessor.IntentCallbacks, DialogActionListener, PositionListener,
    CoroutineScope, AppViewStateManager.ViewStateListener {

    /**
     * Receives three finishing actions in onCreate and is handed a kill action in onResume through
     * checkPendingKill.
     */
    private val exitHandler = ExitHandler()
    /**
     * Parent of every coroutine started through this scope's launch. onDestroy cancels it, and
     * coroutines launched on the cancelled scope afterwards do not run their bodies.
     */
    private val job = Job()
    /**
     * Assigned by DataBindingUtil in onCreate; reading it earlier throws, and onDestroy unbinds
     * it.
     */
    lateinit var binding: ChatWidgetBindingBase
    @Inject lateinit var androidFeatureManager: AndroidFeatureManager
    @Inject lateinit var androidFeatureManagerListener: AndroidFeatureManagerListener
    @Inject lateinit var intentProcessor: IntentProcessor
    @Inject lateinit var contactListUseCase: ContactListUseCase
    @Inject lateinit var groupListUseCase: GroupListController
    @Inject lateinit var messageUseCase: MessagingRepository
    @Inject lateinit var callManager: CalleeCallController
    @Inject lateinit var appOrienMng: AppOrientationManager
    @Inject lateinit var callWidgetHelper: CallWidgetUpdater
    @Inject lateinit var dispatcher: DispatcherProvider
    @Inject lateinit var orientationManager: OrientationManager
    @Inject lateinit var channelListUseCase: ChannelListUseCase
    @Inject lateinit var dialogFactory2: DialogFactory
    @Inject lateinit var vpm: ViewPagerManager
    @Inject lateinit var inCallScrnNav: CallNavigator
    @Inject lateinit var viewStateManager: AppViewStateManager
    @Inject lateinit var eschatEventListener: ESChatEventListener
    @Inject lateinit var backgroundUseCase: BackgroundUseCase
    @Inject lateinit var snackbarUtil: SnackBarUtil
    @Inject lateinit var activationUseCase: ChatDependencies
    @Inject lateinit var intentUsc: IntentUseCaseHandler
    @Inject lateinit var wakeLockUseCase: WakeLockUseCase

    // state
    var drawerOpened: Boolean = false
    /**
     * These flags and drawerOpened are only read here by onBackPressed, where any true flag hands
     * the back press to the default handling.
     */
    var inCallScreen: Boolean = false
    var memberScreen: Boolean = false
    /**
     * Exposed to Java callers as plain fields instead of getter and setter pairs.
     */
    @JvmField var memberScreenStatus: Boolean = false
    @JvmField var drawerStatus: Boolean = false
    var addContactScreen: Boolean = false
    var createGroupScreen: Boolean = false
    var pendingOrientation: Int = 0

    /**
     * Each view model comes from the injected factory and is scoped to this activity, so the same
     * instance survives a configuration change while the activity is recreated.
     */
    val viewModel: PttActivityViewModel by viewModels { eschatViewModelFactory }
    private val channelViewModel: ChannelListViewModel by viewModels { eschatViewModelFactory }
    val widgetViewModel: CallWidgetViewModel by viewModels { eschatViewModelFactory }
    /**
     * Alias for widgetViewModel; both names return the same instance.
     */
    val callWidgetViewModel: CallWidgetViewModel get() = widgetViewModel
    private val callDetailViewModel: CallDetailViewModel by viewModels { eschatViewModelFactory }
    val messageViewModel: MessageViewModel by viewModels { eschatViewModelFactory }
    private val audioPathViewModel: AudioPathViewModel by viewModels { eschatViewModelFactory }

    /**
     * Int.MIN_VALUE marks no known session; activate resets it to that marker and passes it to
     * isReactivationAllowed.
     */
    var lastSessionId: Int = Int.MIN_VALUE

    // Callbacks

    val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
            for (result in isGranted) {
                Debugger.i(TAG, "registerForActivityResult: permissions: $result") }
            // Each grant flag is logged first, then the whole permission-to-flag map goes to the
            // dispatcher.
            CallbackDispatcher(this, 0).onActivityResult(isGranted)
        }

    /**
     * Registered at construction for the same reason; onCreate installs it as the factory's
     * bgRecordPermissionLauncher.
     */
    val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            Debugger.i(TAG, "registerForActivityResult: permission: isGranted=$isGranted")
            FragmentResultHandler(this, 0).onActivityResult(isGranted)
        }

    /**
     * Turns InitViewModel state changes into these callbacks; setupInitStateHandler feeds it each
     * new state together with the previous one.
     */
    val initStateHandler: InitStateHandler =
        InitStateHandler(this, object : InitStateHandler.Callback {
            override fun start() {}

            override fun onOffline() {
                // Uses code 11, the same code showCallDroppedOrNotRespondingState passes when the
                // session is unregistered and no reconnect is running.
                showNetworkOfflineSnackBar(11)
            }

            override fun onInitStateChanged(initState: InitViewModel.InitState) {
                // OAuth navigation is skipped while the email support screen is on top, so a state
                // change does not push the OAuth screen over it.
                val isEmailSupportFragActive =
                    this@PttActivity.isTopBackStackEntry("email_support")
                if (!isEmailSupportFragActive) {
                    navigateToOauthScreenIfApplicable(initState, false)
                }
            }

            override fun onReady() {
                // Unbound gives null, and a bound connection with no core manager also gives null,
                // so tabs appear only when a bound core reports REGISTERED.
                val registered: Boolean? = if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.let { it.sessionState == SessionState.REGISTERED }
                } else null
                if (registered == true) {
                    showTabsIfNeeded()
                }
            }

            override fun onRegistered() {
                // A registration after a completed sign-out counts as signed in again. SIGNING_OUT
                // is left as it is, so handleRegisteredState then skips its signed-in steps.
                if (initViewModel.signOutState == InitViewModel.SignOutStateEnum.SIGNED_OUT) {
                    initViewModel.signOutState = InitViewModel.SignOutStateEnum.SIGNED_IN
                }
                handleRegisteredState()
            }

            override fun onNotRegistered() {
                // Same pattern as onReady: the unregistered screens open only when a bound core
                // reports a state other than REGISTERED; unbound does nothing.
                val unregistered: Boolean? = if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.let { it.sessionState != SessionState.REGISTERED }
                } else null
                if (unregistered == true) {
                    handleUnregisteredState()
                }
            }

            override fun onIdle() {}

        })

    /**
     * Only the single-call and multi-call modes are acted on; every other mode is ignored by both
     * callbacks.
     */
    val eschatWidgetListener: ESChatWidget.Listener =
        object : ESChatWidget.Listener {

            override fun onModeChanged(mode: ESChatWidgetMode) {
                Debugger.i(TAG, "onNewMode=$mode")
                when (mode) {
                    // Entering a call mode reapplies the widget backgrounds.
                    ESChatWidgetMode.SingleCall, ESChatWidgetMode.MultiCalls
                    -> setUpESChatWidgetListener()
                    else -> {}
                }
            }

            override fun onExpandedChanged(mode: ESChatWidgetMode, expanded: Boolean) {
                Debugger.i(TAG, "onExpanded mode=$mode expanded=$expanded")
                when (mode) {
                    // The expanded flag of a call mode is stored on the call view model.
                    ESChatWidgetMode.SingleCall, ESChatWidgetMode.MultiCalls
                    -> callViewModel.callWidgetExpanded = expanded
                    else -> {}
                }
            }
        }

    companion object {
        private const val TAG = "PTT"
    }

    /* -------------- LIFE - CYCLE ------------ */

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        Debugger.i(TAG, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // The orientation manager re-reads the activity after each configuration change, as it
        // also does in onCreate and onPositionSelected.
        orientationManager.initActivity(this)
    }

    override fun onCreate(bundle: Bundle?) {
        Debugger.u(TAG, "onCreate state=$bundle this=$this")
        // Installed before super.onCreate, as the androidx splash screen API requires.
        installSplashScreen()
        super.onCreate(bundle)
        // backgroundUseCase follows this lifecycle until onDestroy removes it.
        lifecycle.addObserver(backgroundUseCase)
        // Sets first orientation
        appOrienMng.apply {
            // This activity becomes the manager's listener, so the onPositionSelected call at the
            // end of this block lands in this class and sets requestedOrientation.
            listener = this@PttActivity
            val orientation = resources.configuration.orientation
            // The configured orientation is validated, then turned into a mask that becomes the
            // manager's allowed orientation.
            val desiredOrientation: Int = validateOrientation(configuredOrientation)
            val finalOrientation = computeOrientationMask(desiredOrientation)
            allowedOrientation = finalOrientation
            // The name only feeds the log line below.
            val finalOrientationName =
                if (finalOrientation != 0 && finalOrientation != 11) "portrait" else "landscape"
            Debugger.i(
                "AOM",
                "setDesiredOrientation : appOrientation=$orientation -> " +
                        "finalOrientation=$finalOrientation = $finalOrientationName"
            )
            // listener is the manager's listener, set to this activity above.
            listener.onPositionSelected(finalOrientation)
        }
        orientationManager.initActivity(this)

        // The layout is bound before any observer below touches binding or its widget.
        this.binding = DataBindingUtil.setContentView(this, R.layout.ptt_act)
        // The connection may not be bound yet, which is why later code checks
        // ESChatServiceConnection.bound before reading the core.
        ESChatServiceConnection.bindToService(this)

        // setup main view of the app
        run {
            // setup the first screen (after login screen)
            if (bundle == null) {
                // Only a fresh start adds the splash screen; after recreation the fragment manager
                // restores the container's fragments itself. A splash fragment already in the
                // container is reused instead of creating one.
                val f = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
                addFragment(
                    f as? SplashFragment ?: SplashFragment(),
                    "splash"
                )
            }
        }

        // Cleared again in onDestroy.
        snackbarUtil.sessionStore = this
        // processIntent reports parsed intents to this activity through
        // IntentProcessor.IntentCallbacks.
        intentProcessor.callbacks = this

        // The application and the call widget follow this lifecycle until onDestroy removes them.
        lifecycle.addObserver(application as PttAppMain)
        lifecycle.addObserver(binding.eschatWidget)

        // fragment lifecycle observer
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            viewStateManager.fragmentCallbacks, true
        )

        run {
            // Stored in GroupNameFormatter's shared field, so group names formatted anywhere use
            // this localized prefix.
            val string = baseContext.getString(R.string.largeGroupPrefix)
            Debugger.s("DNF", "configureLargeGroupPrefix: $string")
            GroupNameFormatter.largeGroupPrefix = string
        }

        run {
            // The view models are started before their LiveData is observed below.
            viewModel.init()
            callDetailViewModel.start()
            channelViewModel.onStarted()
            callViewModel.onStarted()
            widgetViewModel.init()
        }

        viewModel.closeMenusEvent.observe(this) {
            closeAllMenus()
        }
        run {
            // Each error event is reset to the Int.MIN_VALUE marker before its observer is added.
            // The activity-scoped view model outlives a recreated activity and a new observer
            // receives the stored value, so without the reset the last error would appear again;
            // every observer skips the marker.
            viewModel.errorDialogEvent.value = ErrorEvent(Int.MIN_VALUE, null)
            viewModel.networkOfflineEvent.value = ErrorEvent(Int.MIN_VALUE, null)
            viewModel.activationErrorEvent.value = ErrorEvent(Int.MIN_VALUE, null)
        }
        viewModel.errorDialogEvent.observe(this) { event ->
            if (event.error != Int.MIN_VALUE) {
                showErrorDialog(event.error, event.extra)
            }
        }
        callViewModel.callEndInfo.observe(this, PttActivityObserver(this, 0))
        viewModel.isCreateGroupVisible.observe(this, PttActivityObserver(this, 3))
        viewModel.addContactShown.observe(this, PttActivityObserver2(this, 1))
        viewModel.inCallScreen.observe(this, PttActivityObserver(this, 2))
        // The header's audio path icon, and the audio path items of the drawer, the in-call screen
        // and the playback screen (ShowApwMng), open the audio path panel.
        audioPathViewModel.toggleEvent.observe(this, PttActivityObserver2(this, 5))
        viewModel.activityResetEvent.observe(this, PttActivityObserver2(this, 5))
        // quitApp signs out without the progress dialog.
        viewModel.quitEvent.observe(this) {
            quitApp()
        }
        callViewModel.tabNavigationOff.observe(this) { offTabNav ->
            setOffTabNavigation(offTabNav)
        }
        // Dialogs are created on this activity until onDestroy sets it back to null.
        dialogFactory.setActivity(this)
        // The call dialogs' "send message" and "answer" buttons act on this activity.
        dialogUseCase.setDialogOps(
            sendMessageAlertOp = CallEndedHandler(this),
            sendMessageOp = CallEndedHandler(this),
            acceptCallOp = IncomingCallHandler(this)
        )
        run {
            // The permission factory gets this activity and both launchers; onDestroy clears
            // pending requests on the same two launchers.
            val permissionFactory = permissionUseCase.permissionFactory
            permissionFactory.hostActivity = this@PttActivity
            permissionFactory.permissionLauncher = requestPermissionsLauncher
            permissionFactory.bgRecordPermissionLauncher = requestPermissionLauncher
        }
        run {
            // The feature manager holds this activity and its listener until onDestroy removes
            // both and also drops the listener's expiry listener.
            androidFeatureManager.setActivity(this)
            val androidFeatureManagerListener = androidFeatureManagerListener
            androidFeatureManagerListener.activity = this@PttActivity
            androidFeatureManager.listeners.add(androidFeatureManagerListener)
            // Each change of the recents list reapplies the call widget backgrounds.
            recentsListViewModel.recents.observe(this) {
                setUpESChatWidgetListener()
            }
        }
        // Resets the init state and starts feeding it to initStateHandler.
        setupInitStateHandler()
        viewModel.networkOfflineEvent.observe(this) { event ->
            if (event.error != Int.MIN_VALUE) {
                showNetworkOfflineSnackBar(event.error)
            }
        }
        viewModel.activationErrorEvent.observe(this) { event ->
            if (event.error != Int.MIN_VALUE) {
                showErrorDialog(event.error, event.extra)
            }
        }
        viewModel.reconnectEvent.observe(this) {
            reconnect()
        }
        // The tab events select tabs by index: contacts 0, groups 1, messages 2, map 3 and recents
        // 4.
        viewModel.firstTabEvent.observe(this) {
            showContacts()
        }
        viewModel.fifthTabEvent.observe(this) {
            showRecents()
        }
        run {
            Debugger.i("EVL", "collect PTT observeSessionState")
            // PttObserver kind 3 logs each session state and shows or hides the offline snackbar.
            eschatEventListener.events
                .asLiveData()
                .observe(this, PttObserver(this, 3))
        }
        // The event value says whether signOut shows the signing-out progress dialog.
        viewModel.signOutEvent.observe(this) { showSigningOutDialog ->
            signOut(showSigningOutDialog)
        }
        // Wake lock handling starts with the activity.
        wakeLockUseCase.onStarted()
        // Watched through map: a direct observer of this single-delivery event would take each
        // channel list from the channel screen (the view model is the same activity-scoped one).
        channelViewModel.channelMap.map { it }.observe(this) {
            setUpESChatWidgetListener()
        }
        Debugger.i("PTT.EWT", "setupESChatWidget")
        run {
            // onViewStateChanged is called for each view state change until onDestroy removes this
            // listener; the widget starts from a reset mode.
            viewStateManager.listeners.add(this)
            callWidgetHelper.resetMode(binding.eschatWidget)
        }
        // The event value shows or hides the surveillance overlay.
        viewModel.surveillanceEvent.observe(this) { value ->
            showSurveillanceView(value)
        }
        // fourthTabEvent has two observers: this one opens the map tab, and the one further down
        // logs the fragment stack.
        viewModel.fourthTabEvent.observe(this) {
            showMap()
        }
        run {
            // The current widget state, if any, is applied at once, since the observer below only
            // receives values after the activity starts.
            widgetViewModel.widgetState.value?.let { value ->
                callWidgetHelper.updateOnCallStatus(binding.eschatWidget, binding.eschatWidgetContent, value)
            }

            widgetViewModel.widgetState.observe(this) { value ->
                callWidgetHelper.updateOnCallStatus(binding.eschatWidget, binding.eschatWidgetContent, value)
            }
            widgetViewModel.title.observe(this, ActivityObserver(this, 4))
        }
        widgetViewModel.widgetVisibility.observe(this) {
            setUpESChatWidgetListener()
        }
        viewModel.viewMessagesEvent.observe(this) {
            showMessages()
        }
        viewModel.fourthTabEvent.observe(this) {
            printFragmentStack()
        }
        viewModel.secondTabEvent.observe(this) {
            showGroups()
        }
        // Removed again in onDestroy.
        binding.eschatWidget.listeners.add(eschatWidgetListener)
        // Each AMR command is handled on the main dispatcher through processAmrCommand.
        viewModel.amrCommand.observe(this) { command ->
            processAmrCommand(command)
        }
        // The email support event opens the email support screen.
        viewModel.emailSupportEvent.observe(this) {
            navigateToEmailSupport()
        }
        run {
            Debugger.i(TAG, "oauth observer set")
            activationViewModel.urlRequests.observe(this, PttObserver(this, 1))
        }
        // A stopped surveillance always hides the overlay, whatever its previous state.
        callViewModel.surveillanceStopped.observe(this) {
            showSurveillanceView(false)
        }
        callViewModel.run {
            // A brightness change keeps the overlay's current visibility and only recomputes the
            // dimming.
            surveillanceCallBrightness.observe(this@PttActivity) {
                showSurveillanceView(binding.surveillanceView.visibility == View.VISIBLE)
            }
            surveillanceActive.observe(this@PttActivity) { active ->
                showSurveillanceView(active)
            }
        }
        printFragmentStack()
        // Keyed by this instance's hash code, which onDestroy uses to remove it. Once bound, BLE
        // errors from the core go to CallbackAdapter for this activity, and the recents list is
        // reloaded.
        ESChatServiceConnection.addBoundCallback(hashCode(), 0) {
            if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.bleManager?.errorListener =
                    CallbackAdapter(this, 0)
            }
            recentsListViewModel.refreshRecents()
        }

        // finishAffinity also finishes the activities below this one in the same task.
        exitHandler.register(
            { this@PttActivity.finish() },
            { this@PttActivity.finishAffinity() },
            { this@PttActivity.finish() })
        Debugger.u(TAG, "onCreate end")
    }

    override fun onResume() {
        super.onResume()
        Debugger.u(TAG, "onResume bound=${ESChatServiceConnection.bound}")
        Debugger.s(TAG, "onResume intent=${intent}")
        // The service is started only when it is not running and only at API 30 or higher; on
        // lower levels this method starts nothing.
        if (!ESChatService.isServiceRunning(baseContext)) {
            val api = Build.VERSION.SDK_INT
            if (api >= 30) {
                Debugger.i(
                    TAG,
                    "startForegroundService api=$api"
                )
                baseContext.startForegroundService(
                    Intent(
                        baseContext,
                        ESChatService::class.java
                    )
                )
            }
        }
        printFragmentStack()
        // Old observers are removed first, so each resume keeps one observer on resumeEvent
        // instead of adding another.
        viewModel.resumeEvent.removeObservers(this)
        viewModel.resumeEvent.observe(this) {
            printFragmentStack()
        }
        // Returning to a registered session repeats the registration steps: feature checks, the
        // signed-out to signed-in flip and handleRegisteredState.
        if (initViewModel.state.value?.state == InitViewModel.InitState.State.REGISTERED) {
            androidFeatureManager.checkAllFeatures()
            if (initViewModel.signOutState == InitViewModel.SignOutStateEnum.SIGNED_OUT) {
                initViewModel.signOutState = InitViewModel.SignOutStateEnum.SIGNED_IN
            }
            handleRegisteredState()
        }
        initViewModel.isActive = true
        // Recents are refreshed only while no call is active.
        if (!callManager.hasActiveCall()) {
            recentsListViewModel.refreshRecents()
        }
        // Paired with enterBackground in onPause.
        commonUseCase.leaveBackground()
        // The volume keys adjust the stream the voice audio uses.
        volumeControlStream = commonUseCase.getCurrentValue()
        // Processes the activity's stored intent on each resume; activate sets it to null so an
        // activation is not processed twice.
        intentProcessor.processIntent(intent)
        permissionUseCase.checkPermissions(this)
        run {
            Debugger.s(
                TAG, "checkForReactivation check " +
                        "acode=${if (activationViewModel.activationCode == null) "null" else "***"}," +
                        "icode=${if (initViewModel.pendingIntentCode == null) "null" else "***"}"
            )
            // A pending code cancels any reactivation in progress. If the session state is neither
            // UNREGISTERED nor STOPPED, the user confirms through REACTIVATE_DIALOG; otherwise
            // reactivation starts directly.
            val code: String? = initViewModel.pendingIntentCode
            if (code != null) {
                doCancelReactivation(true)
                // The session state is read twice; either UNREGISTERED or STOPPED counts as
                // stopped.
                val sessionStopped =
                    CoreFacade.sessionState(commonUseCase) == SessionState.UNREGISTERED ||
                            CoreFacade.sessionState(commonUseCase) == SessionState.STOPPED
                Debugger.s(
                    TAG,
                    "checkForReactivation code=***," +
                            "sessionStopped=$sessionStopped,state=${CoreFacade.sessionState(commonUseCase)}"
                )
                if (!sessionStopped) {
                    dialogFactory.showYesNoDialog(
                        getString(R.string.alert),
                        getString(R.string.reactivate_msg,
                            getString(R.string.app_name)
                        ),
                        getString(R.string.ok), {
                            doReactivation(code)
                        },
                        getString(R.string.cancel), {
                            doCancelReactivation(true)
                        },
                        "REACTIVATE_DIALOG"
                    )
                } else {
                    doReactivation(code)
                }
            }
        }
        // The terminate action is handed to the exit handler, which decides whether it runs.
        exitHandler.checkPendingKill {
            AppUiKt.terminateApp(
                this@PttActivity, commonUseCase,
                "kill"
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent goes straight to the same processor as the one in onResume.
        intentProcessor.processIntent(intent)
    }

    override fun onPause() {
        Debugger.u(TAG, "onPause")
        // Saving runs on the IO dispatcher inside lifecycleScope, which is cancelled when the
        // activity is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                saveLastSeenViewSuspended()
            }
        }
        // Called before super.onPause, after the save was scheduled.
        commonUseCase.enterBackground()
        super.onPause()
    }

    override fun onDestroy() {
        Debugger.u(TAG, "onDestroy")
        // Undoes the onCreate registrations one by one, so the injected objects no longer refer to
        // this destroyed activity.
        lifecycle.removeObserver(backgroundUseCase)
        // Tab navigation is switched off in the view model, which outlives this instance.
        setOffTabNavigation(true)
        snackbarUtil.sessionStore = null
        permissionUseCase.clearPendingRequests(requestPermissionsLauncher, requestPermissionLauncher)
        run {
            val androidFeatureManagerListener = androidFeatureManagerListener
            androidFeatureManagerListener.removeExpiryListener()
            androidFeatureManager.listeners.remove(androidFeatureManagerListener)
            androidFeatureManager.setActivity(null)
        }
        dialogFactory.setActivity(null)
        binding.eschatWidget.listeners.remove(eschatWidgetListener)
        run {
            viewStateManager.listeners.remove(this)
            supportFragmentManager.unregisterFragmentLifecycleCallbacks(viewStateManager.fragmentCallbacks)
        }

        lifecycle.removeObserver(binding.eschatWidget)
        lifecycle.removeObserver(application as PttAppMain)

        // Releases the data binding; binding must not be used after this.
        binding.unbind()
        closeContextMenu()
        closeOptionsMenu()
        // Removes the bound callback added in onCreate under the same hash code.
        ESChatServiceConnection.removeCallbacks(this.hashCode())
        // Cancels every coroutine started through this scope's launch calls.
        job.cancel()

        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Debugger.i(TAG, "onActivityResult: req= $requestCode , res= $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are also passed to the feature manager.
        androidFeatureManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        Debugger.i(
            TAG, "onBackPressed state=${viewStateManager.currentViewState.name}" +
                    " drawerOpened=$drawerOpened inCallScreen=$inCallScreen memberScreen=$memberScreen" +
                    " addContactScreen=$addContactScreen createGroupScrn=$createGroupScreen"
        )
        // Any true screen flag or any fragment back stack entry gets the default back handling.
        // With nothing to pop, the task moves to the background, so the activity is kept instead
        // of finished.
        if (drawerOpened) {
            super.onBackPressed()
        } else if (inCallScreen) {
            super.onBackPressed()
        } else if (memberScreen) {
            super.onBackPressed()
        } else if (addContactScreen) {
            super.onBackPressed()
        } else if (createGroupScreen) {
            super.onBackPressed()
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            moveTaskToBack(true)
        }
    }

    /* -------------- METHODS ------------ */

    override fun showContacts() {
        // Tab indices match the tab events in onCreate.
        viewModel.selectTab(0)
    }

    override fun showGroups() {
        viewModel.selectTab(1)
    }

    override fun showRecents() {
        // Recents are reloaded before their tab is selected.
        recentsListViewModel.refreshRecents()
        viewModel.selectTab(4)

    }

    /**
     * A fatal error opens the error dialog with ErrorCode.FATAL_ERROR and the message as extra
     * text.
     */
    override fun showFatalError(message: String) = showErrorDialog(ErrorCode.FATAL_ERROR, message)

    override fun showMap() {
        viewModel.selectTab(3)
    }

    /**
     * Permission requests from intents go to the intent use case with their request code.
     */
    override fun requestIntentPermissions(permissions: Array<String>, requestCode: Int) =
        intentUsc.startPermissionIntent(permissions, requestCode)

    override fun killApp() {
        // Terminates the app through AppUiKt with the reason kill.
        AppUiKt.terminateApp(this@PttActivity, commonUseCase, "kill")
    }

    override fun navigateToEmailSupport() {
        Debugger.w(TAG, "navigateToEmailSupport")
        showEmailSupportFragment()
    }

    /**
     * Quitting signs out without the progress dialog.
     */
    override fun quitApp() {
        Debugger.w(TAG, "quitApp")
        signOut(false)
    }

    override fun reconnect() {
        Debugger.w(TAG, "reconnect")
        // The core reconnect runs on this scope's main dispatcher and is skipped when no core is
        // reachable. The snackbar is hidden in a separate coroutine, so it does not wait for the
        // reconnect.
        launch {
            ESChatServiceConnection.coreManager?.service?.coreManager?.reconnect()
        }

        launch(Dispatchers.Main) {
            snackbarUtil.processSnackBarEvent(SnackBarEvent.Hide)
        }
    }

    override fun onSendMessageClicked(event: CallEndedEvent) {
        if (event.groupCall) {
            // A group call reports the group id; other calls report their participants with no
            // group id.
            viewModel.currentCallState.value =
                CallMessageEvent(null, event.groupEntry?.id)
        } else {
            viewModel.currentCallState.value =
                CallMessageEvent(event.participants?.toTypedArray(), null)
        }
        Debugger.w(TAG, "callEnded: send message")
    }

    override fun onViewStateChanged(viewState: ViewState?) {
        // Only a widget mode that shows on active calls follows the view state; the helper picks
        // the new mode from the widget and the view state.
        if (binding.eschatWidget.mode.showOnActiveCalls == true) {
            Debugger.i("EWT", "${viewState?.name}")
            val widget = binding.eschatWidget
            widget.changeMode(
                callWidgetHelper.modeFor(binding.eschatWidget, viewState),
                "onAppViewStateChange ${viewState?.name}"
            )
        }
    }

    /**
     * Completes a registration and hides an offline snackbar left over from before it.
     */
    fun handleRegisteredState() {
        Debugger.i(TAG, "handleRegisteredState signingOut=${initViewModel.signOutState}")
        // The signed-in steps run only in SIGNED_IN, so a registration that arrives while
        // SIGNING_OUT leaves the screens alone.
        if (initViewModel.signOutState == InitViewModel.SignOutStateEnum.SIGNED_IN) {
            dialogFactory.dismissDialogs("SIGNING_IN")
            intentUsc.setSessionStartRequested(true)
            initViewModel.setIntentCode(null)
            val model = activationViewModel
            model.activationPending = false
            model.activationCode = null
            model.reactivate = false
            showTabsIfNeeded()
            // Removes every observer of the init state, including the one setupInitStateHandler
            // added, so later changes no longer reach initStateHandler until signOut adds it
            // again.
            initStateHandler.activity.initViewModel.state.removeObservers(this)
            androidFeatureManager.checkAllFeatures()
        }
        val util = snackbarUtil
        // An offline snackbar still showing is hidden, and the last AMR command, if any, is
        // processed again.
        if (util.snackBarData.snackBarType is SnackBarType.NetworkOffline) {
            launch(Dispatchers.Main) {
                util.processSnackBarEvent(SnackBarEvent.Hide)
            }
            viewModel.amrCommand.value?.let { processAmrCommand(it) }
        }
        // The activation button is updated as if the state were REGISTERED, whether or not the
        // signed-in steps ran.
        activationViewModel.enableActivationButton(InitViewModel.InitState(InitViewModel.InitState.State.REGISTERED))
    }

    /** The OAuth sign-in URL the core stored for this activation; null while unbound. */
    private fun oauthUrl(): String? =
        if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.oauthUrl else null

    /** The OAuth response type the core stored with oauthUrl; null while unbound. */
    private fun oauthMethod(): String? =
        if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.oauthResponseType else null

    fun isOauthConfigured(): Boolean {
        // Both the response type and the URL must be non-empty; while unbound both are null, so
        // the result is false.
        return !oauthMethod().isNullOrEmpty() &&
                !oauthUrl().isNullOrEmpty()
    }

    fun navigateToOauthScreenIfApplicable(initState: InitViewModel.InitState?, force: Boolean) {
        Debugger.i(
            TAG, "navigateToOauthScreenIfApplicable" +
                    " initState=$initState" +
                    " force=$force" +
                    " oathFailure=${activationViewModel.oauthFailure}"
        )

        // Runs only while ACTIVATING or when forced. The screen is skipped when either OAuth value
        // is missing, when the OAuth screen is already on top or after a recorded OAuth failure.
        // Example: handleUnregisteredState forces it with a null state.
        if (initState?.state == InitViewModel.InitState.State.ACTIVATING || force) {
            val regSvrAddr = oauthMethod()
            val cmSvrAddr = oauthUrl()

            if (!regSvrAddr.isNullOrEmpty() && !cmSvrAddr.isNullOrEmpty() &&
                !isTopBackStackEntry("oauth") && !activationViewModel.oauthFailure
            ) {
                Debugger.i(
                    TAG,
                    "navigateToOauthScreenOnActivatingIfApplicable show"
                )
                // showOauthFragment takes the URL first and the response type second.
                showOauthFragment(cmSvrAddr, regSvrAddr)
            }
        }
    }

    /** A BLE button error reported by the service; CallbackAdapter posts it to the main thread. */
    fun handleBleManagerError(error: ESChatBleManagerError, activity: PttActivity) {
        // The error is only logged.
        Debugger.w(TAG, "ESChatBleManager error $error activity=$activity")
    }

    fun printFragmentStack() {
        // Logs each fragment the fragment manager holds, for diagnosis.
        for (f: Fragment? in supportFragmentManager.fragments) {
            Debugger.i("PTTFRAGCONFIG", "printFragmentStack $f")
        }
    }

    fun processAmrCommand(command: AmrCommand) {
        // handleAmrCommand is the import alias of the top-level processAmrCommand; a call named
        // processAmrCommand here would resolve to this member and call itself.
        launch(Dispatchers.Main) {
            this@PttActivity.handleAmrCommand(command)
        }
    }

    fun setOffTabNavigation(state: Boolean) {
        Debugger.i(
            TAG, "setOffTabNavigation: offTabNav=$state navigateToTab=${viewModel.navigateToTab.value}"
        )
        // onDestroy also calls this with true.
        viewModel.offTabNavigation.value = state
    }

    fun setupInitStateHandler() {
        // The reset runs before the observer is added. lastState lives in this closure: the first
        // delivery passes null as the previous state, and each later one passes the state before
        // it. Each call adds another observer, and handleRegisteredState removes them all.
        initViewModel.resetInitState()
        Debugger.i("IAH", "setup")
        var lastState: InitViewModel.InitState? = null
        initStateHandler.activity.initViewModel.state.observe(this) { state ->
            initStateHandler.onStateChanged(lastState, state)
            lastState = state
        }
    }

    fun showCallDroppedOrNotRespondingState(event: CallEndedEvent) {
        val sessionState = CoreFacade.sessionState(commonUseCase)
        // UNREGISTERED shows the offline snackbar, unless a reconnect is in progress. States 11,
        // 12 and 13 show it with that state as the code. Any other state shows the dropped-call
        // snackbar, except for error codes 2 and 25, which show nothing.
        if (sessionState != SessionState.UNREGISTERED) {
            when (sessionState) {
                11, 12, 13 -> showNetworkOfflineSnackBar(CoreFacade.sessionState(commonUseCase))
                else -> {
                    val errorCode = event.reason
                    if (errorCode != 2 && errorCode != 25) {
                        // The dropped-call snackbar is shown from a main-dispatcher coroutine.
                        launch(Dispatchers.Main) {
                            showBargeCallInfoSnackBar(event)
                        }
                    }
                }
            }
        } else if (!commonUseCase.isReconnecting()) {
            showNetworkOfflineSnackBar(11)
        }
    }

    fun setUpESChatWidgetListener() {
        // Applies backgrounds: the helper sets the widget's own, and the content uses the Granted
        // background whenever any active call holds the floor, else the view model's background. A
        // null call list counts as no floor held.
        callWidgetHelper.applyBackground(binding.eschatWidget, widgetViewModel)
        binding.eschatWidgetContent.background = AppCompatResources.getDrawable(
            baseContext,
            if (callManager.getActiveCalls()?.any { it.isFloorHeld } == true) CallWidgetBackground.Granted.id
            else widgetViewModel.callWidgetBackground().id
        )
    }

    fun showErrorDialog(e: Int, x: String?) {
        // Nothing is shown while the container holds no fragment.
        val f = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (f != null) {
            Debugger.e(TAG, "showErrorDialog e=${ErrorCode.getName(e)}, x=$x, f=$f")
            if (f is ActivationFragment || f is OauthFragment) {
                dialogFactory.dismissDialogs("SIGNING_IN", "SIGNING_OUT")
                if (e == ErrorCode.CONFIG_UPDATE_FAILURE_TIMEOUT && dialogFactory.hasDialog("TAG_CONFIG_UPDATE_FAILURE_TIMEOUT")) {
                    // Dismission of alert timer can happen after its expiration.
                    // Don't show the error dialog in such cases.
                    return
                }
            }
            // These four codes sign out. oauthFailure is set first, so the handleUnregisteredState
            // call inside signOut opens the activation screen instead of OAuth. The error dialog
            // is still shown afterwards.
            if (e == ErrorCode.AUTH_FAILURE || e == ErrorCode.UNTRUSTED ||
                e == ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED ||
                e == ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT
            ) {
                if (isOauthConfigured()) {
                    activationViewModel.oauthFailure = true
                }
                Debugger.w(TAG, "quitApp")
                signOut(false)
            }
            // The anchor is read before the coroutine starts, so it belongs to the fragment shown
            // when the error came in.
            val layout = snackbarAnchor
            launch(Dispatchers.Main) {
                showErrorDialogSuspended(e, x, layout)
            }
        }
    }

    fun showNetworkOfflineSnackBar(errorCode: Int, text: String = "") {
        // The snackbar is shown from a main-dispatcher coroutine, so callers need not be on the
        // main thread.
        launch(Dispatchers.Main) {
            showNetworkOfflineSnackBarSuspended(errorCode, text)
        }
    }

    fun handleUnregisteredState() {
        // Dismisses the signing-out dialog and opens the screen for a session that is not
        // registered.
        dialogFactory.dismissDialog("SIGNING_OUT")
        if (isOauthConfigured() && !activationViewModel.oauthFailure) {
            navigateToOauthScreenIfApplicable(null, true)
        } else {
            // The back stack is cleared, then the container is replaced with the activation
            // screen, reusing one already there.
            popBackStackAll()
            replaceFragment(
                supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ActivationFragment
                    ?: ActivationFragment(),
                "activation"
            )
        }
    }

    fun showSurveillanceView(show: Boolean) {
        Debugger.i(TAG, "showSurveillanceView $show")
        val vw = binding.surveillanceView
        // Dimming starts when surveillance is active. Otherwise a mobile-originated emergency call
        // uses the initiator profile's blank-screen setting, a null call list leaves it off, and
        // any other list, including an empty one, uses the receiver profile's setting.
        val startBrightness: Boolean = if (show) {
            if (callViewModel.surveillanceActive.value == true) {
                true
            } else {
                val emergencyCalls = callManager.getActiveCalls()?.filter { it.isEmergencyCallActive() }
                if (emergencyCalls != null && emergencyCalls.any { it.isMobileOriginated() }) {
                    commonUseCase.configuration
                        ?.emergencyInitiatorSoundProfile?.blankScreen?.use == true
                } else if (emergencyCalls == null) {
                    false
                } else {
                    commonUseCase.configuration
                        ?.emergencyReceiverSoundProfile?.blankScreen?.use == true
                }
            }
        } else {
            false
        }
        // Brightness defaults to 100 and takes the call's value only while dimming and when that
        // value is at most 100. Example: 40 gives 40 * 2.55 / 255 = 0.4 for the screen and
        // buttons; 0 gives screen brightness 0.004 and button brightness 0.
        var brightness = 100
        if (startBrightness && (callViewModel.surveillanceCallBrightness.value ?: 100) <= 100) {
            brightness = callViewModel.surveillanceCallBrightness.value ?: 100
        }
        val lp = window.attributes
        if (startBrightness) {
            val value = brightness * 2.55f / 255f
            lp.screenBrightness = if (value <= 0) 0.004f else value
            lp.buttonBrightness = if (value <= 0) 0f else value
        } else {
            // -1 removes the override, so the system brightness setting applies again.
            lp.screenBrightness = -1f
            lp.buttonBrightness = -1f
        }
        // the overlay gets more opaque as the brightness goes down
        vw.setBackgroundColor((255 - brightness * 2.55f).toInt() * 0x01000000)

        // The overlay is black with alpha 255 - brightness * 2.55: 40 gives alpha 153, and 100
        // gives a transparent overlay. Visibility follows show, not the dimming flag.
        vw.visibility = if (show) View.VISIBLE else View.GONE

        // System bars are hidden while dimming and shown otherwise.
        AppUiKt.setSystemBarsVisible(
            window,
            !startBrightness
        )
    }

    fun showTabsIfNeeded() {
        // With an empty back stack, oldest is null.
        val oldest: Fragment? =
            if (supportFragmentManager.backStackEntryCount > 0)
                supportFragmentManager.fragments.firstOrNull()
            else null

        Debugger.i(TAG, "handleRegisteredState oldestFragment=$oldest")

        // Under the default orientation strategy, an about, email support, PTT button or settings
        // screen on top is opened again through its own show function, and tabs are not shown.
        if (orientationManager.isDefaultStrategy) {
            var resumed = false

            val lastResumed: Fragment? =
                if (supportFragmentManager.backStackEntryCount > 0)
                    supportFragmentManager.fragments.lastOrNull()
                else null
            if (lastResumed != null) {
                Debugger.i(TAG, "resumeCurrentNonMainLandscapeFragment f=$lastResumed")
                when (lastResumed) {
                    is AboutFragment -> {
                        showAboutFragment()
                        resumed = true
                    }
                    is EmailSupportFragment -> {
                        navigateToEmailSupport()
                        resumed = true
                    }
                    is PTTButtonSettingFragment -> {
                        showPttButtonSettingFragment()
                        resumed = true
                    }
                    is SettingsFragment -> {
                        showSettingsFragment()
                        resumed = true
                    }
                }
            }

            if (resumed) {
                Debugger.i(TAG, "handleRegisteredState resumeCurrentNonMainLandscapeFragment")
                return
            }
        }

        // Tabs are shown with no oldest fragment, or when it is none of the five listed types and
        // not an ActFragment. Example: an oldest ActFragment gives false and only logs.
        val showTabs: Boolean = if (oldest == null) {
            true
        } else if (oldest is MessageComposeFragment || oldest is ViewImageFragment
            || oldest is SupportRequestManagerFragment
            || oldest is PTTButtonSettingFragment || oldest is SettingsFragment) {
            false
        } else {
            oldest !is ActFragment
        }

        if (showTabs) {
            var tf: Fragment? = null

            // An existing fragment tagged tabs is left as it is. Only when none exists is the
            // stack cleared and a new TabFragment put in the container under the tag tabBinding
            // looks up.
            for (f in supportFragmentManager.fragments) {
                if (f.tag == "tabs") {
                    tf = f
                    break
                }
            }
            if (tf == null) {
                popBackStackAll()
                val fts = supportFragmentManager.beginTransaction()
                val fr = TabFragment()
                val arguments = Bundle()
                arguments.putString("TABFRGINSTANCE", "TABFRGINSTANCE")
                fr.arguments = arguments
                fts.replace(
                    R.id.fragmentContainer, fr, "tabs"
                )
                fts.commit()
            }
            return
        }
        Debugger.i(TAG, "handleRegisteredState resuming $oldest")
    }

    fun signOut(confirm: Boolean) {
        // A sign-out already in progress returns at once, so repeated triggers, such as an error
        // and a quit event, run it once. The state is set to SIGNING_OUT further down, after the
        // core sign-out call.
        if (initViewModel.signOutState == InitViewModel.SignOutStateEnum.SIGNING_OUT) {
            return
        }
        Debugger.i(TAG, "signOut showSigningOutDialog=$confirm cfg=${commonUseCase.configuration}")
        // Any signing-in or signing-out dialog closes before the optional progress dialog opens.
        dialogFactory.dismissDialogs("SIGNING_IN", "SIGNING_OUT")

        if (confirm) {
            dialogFactory.showProgressDialog(
                getString(R.string.signing_out_title),
                getString(R.string.signing_in_message),
                true,
                "SIGNING_OUT")
        }

        // Channel mode (FK_SHOW_CHANNELS) drops the channel state of the session being left.
        if (commonUseCase.canShowChannels()) {
            // Only runs when the configuration allows channels.
            channelListUseCase.cleanup()
            channelListUseCase.channelMap.clear()
        }

        Debugger.i(
            "PTT",
            "resetLastSeenUiState:resetting UI state"
        )
        // Clears the last seen group, view and call, so the next session starts with no saved
        // position.
        AppUtils.putIntPref(
            this@PttActivity, "LAST_SEEN_GROUP_ID", -1
        )
        AppUtils.putIntPref(
            this@PttActivity, "LAST_SEEN_VIEW", -1
        )
        AppUtils.putIntPref(
            this@PttActivity, "SAVE_LAST_CALL_ID", -1
        )
        // The tab pager is marked uninitialized for the next session.
        vpm.setInitialized(false)
        run {
            val model = activationViewModel
            val recents = recentsListViewModel
            // Recents are reloaded only when the configuration holds a valid OAuth setup.
            val signedOutOfOauthSession = Helpers.isValidOAuthConfig(commonUseCase.configuration)
            Debugger.i(
                "AUC",
                "deletedRecentIfSigningOutOfOauthSession signedOutOfOauthSession=$signedOutOfOauthSession"
            )
            if (signedOutOfOauthSession) {
                recents.reloadRecents()
            }
        }
        commonUseCase.signOut(false)
        // Listeners receive a null configuration.
        eschatEventListener.dispatchConfiguration(null)

        // While this holds, handleRegisteredState skips its signed-in steps and further signOut
        // calls return early.
        initViewModel.signOutState = InitViewModel.SignOutStateEnum.SIGNING_OUT

        permissionUseCase.pendingRequest = null

        // Re-attaches the init-state observer that handleRegisteredState may have removed,
        // starting from a reset state.
        setupInitStateHandler()
        initViewModel.isActive = false

        // Clears the back stack before opening the OAuth or activation screen.
        popBackStackAll()
        handleUnregisteredState()

        callWidgetHelper.resetMode(binding.eschatWidget)

        launch(Dispatchers.Main) {
            snackbarUtil.processSnackBarEvent(SnackBarEvent.Hide)
        }

        run {
            val editor = AppUtils.getPrefs(this@PttActivity).edit()
            // Each auto-call configuration key is removed from the app preferences.
            for (name: String in AutoCallViewModel.configKeys) {
                editor.remove(name).apply()
            }
        }
        // Drops the message view model's data.
        messageViewModel.clear(true)
    }

    override fun viewMessage(mid: Long) {
        Debugger.i(TAG, "onIntentViewMessageByMid: $mid")
        AppUtils.cancelNotification(applicationContext, 2)
        val message = messageUseCase.findConversation(mid, false)
        // A group id above zero opens the group thread, otherwise the contact thread; an unknown
        // message id falls back to the messages tab.
        if (message != null) {
            orientationManager.showState(
                ViewState.ComposeViewState.INSTANCE, true,
                messageViewModel.setMessagingThread(
                    if (message.gid > 0) MessagingDestination.GROUP_CHANNEL_LIST
                    else MessagingDestination.CONTACT_LIST,
                    messageUseCase.mapMessage(message)
                )
            )
        } else {
            this.showMessages()
        }
    }

    fun applyStatusBarInset(
        activity: PttActivity,
        insets: WindowInsets
    ): WindowInsets {
        // From API 30 the root view's top margin takes the status bar height, keeping the other
        // margins. The insets are returned unchanged; below API 30 nothing changes.
        if (Build.VERSION.SDK_INT >= 30) {
            val v = activity.binding.root
            val layoutParams =
                v.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(
                layoutParams.leftMargin, insets.getInsets(
                    WindowInsets.Type.statusBars()
                ).top, layoutParams.rightMargin, layoutParams.bottomMargin
            )
            v.layoutParams = layoutParams
        }
        return insets
    }

    fun prepareForActivation(requestCode: String) {
        // The code is stored both as the intent code and as the activation code, and reactivate
        // records whether reactivation is allowed at this moment.
        initViewModel.setIntentCode(requestCode)

        activationViewModel.apply {
            activationCode = requestCode
            reactivate = intentUsc.isReactivationAllowedNow()
        }

        Debugger.u(
            TAG,
            "prepareForActivation: reactivate=${activationViewModel.reactivate}," +
                    "sessionState=${SessionState.getName(CoreFacade.sessionState(commonUseCase))}," +
                    "activationPending=${activationViewModel.activationPending}"
        )

        // When REGISTERED, the current session is signed out with the progress dialog before the
        // new code is used.
        if (CoreFacade.sessionState(commonUseCase) == SessionState.REGISTERED) {
            signOut(true)
        }
        // Marks a session start as requested.
        intentUsc.setSessionStartRequested(true)
        // The activation check runs again with the new code (while unbound, binding runs it).
        if (ESChatServiceConnection.bound) {
            initViewModel.refreshState(true)
        }
    }

    fun doCancelReactivation(hideProgressBar: Boolean) {
        // The flag given here is also what setSessionStartRequested receives. The reactivation and
        // signing dialogs always close; the auth and trust failure dialogs close only when the
        // flag is true.
        activationViewModel.activationPending = false
        intentUsc.setSessionStartRequested(hideProgressBar)
        dialogFactory.dismissDialogs(
            "REACTIVATE_DIALOG",
            "SIGNING_IN",
            "SIGNING_OUT"
        )
        if (hideProgressBar) {
            dialogFactory.dismissDialogs(
                "AUTH_FAILURE_DIALOG",
                "DEVICE_UNTRUSTED_DIALOG",
                "SERVER_UNTRUSTED_DIALOG")
        }
    }

    fun closeAllMenus() {
        Debugger.i(TAG, "closeAllMenus")
        // Closes both menus and every dialog the factory holds.
        closeOptionsMenu()
        closeContextMenu()
        dialogFactory.dismissAllDialogs()
    }

    fun doReactivation(code: String) {
        Debugger.s(TAG, "doReactivation code=***")
        // The signing-in progress dialog stays until handleRegisteredState dismisses it on
        // registration, or a cancel or error closes it.
        dialogFactory.showProgressDialog(
            getString(R.string.signing_in_title),
            getString(R.string.signing_in_message),
            true,
            "SIGNING_IN"
        )
        // The pending code is cleared first, so the check in onResume does not offer this
        // reactivation again. While the signed-out core stops, prepareForActivation leaves the
        // activation code waiting for it (InitViewModel.startAfterStop).
        initViewModel.setPendingIntentCode(null)
        prepareForActivation(code)
        // Marks the init view model inactive until the next onResume sets it active.
        initViewModel.isActive = false
    }

    // IntentCallbacks
    override fun showMessages() {
        Debugger.i(TAG, "onIntentViewMessages")
        // Messages are tab index 2.
        viewModel.selectTab(2)
    }

    override fun startCall(data: IntentMessageData) {
        Debugger.s(TAG, "onIntentStartCall $data")
        // The notification for this request is cancelled before the call is started.
        AppUtils.cancelNotification(this, data.requestCode)
        intentUsc.handleIntentStart(data)
    }

    override fun sendMessage(data: IntentMessageData) {
        AppUtils.cancelNotification(this, data.requestCode)

        val groupReceiver = data.group
        // A group with a positive uid opens group compose only when the group list knows it;
        // otherwise nothing opens.
        if (groupReceiver != null && groupReceiver.uid > 0) {
            Debugger.w(TAG, "onIntentComposeMessage group")
            val gLE = groupListUseCase.getGroupByGid(groupReceiver.uid)
            if (gLE != null) {
                orientationManager.showState(
                    ViewState.ComposeViewState.INSTANCE, true,
                    messageViewModel.setGroupMessaging(
                        ComposeRequest(MessagingDestination.GROUP_CHANNEL_LIST, gLE)
                    )
                )
            }
        } else {
            val receivers = data.users
            if (!receivers.isNullOrEmpty()) {
                Debugger.w(TAG, "onIntentComposeMessage adhoc")
                val list = ArrayList<ContactList.Entry>()
                // Null users and uids without a contact entry are skipped. Example: users a, null
                // and c, where only a has an entry, opens compose for one contact; if none has an
                // entry nothing opens.
                for (user in receivers) {
                    val contact = user?.let { contactListUseCase.getEntryByUid(it.uid) }
                    if (contact != null) {
                        list.add(contact)
                    }
                }
                if (list.isNotEmpty()) {
                    orientationManager.showState(
                        ViewState.ComposeViewState.INSTANCE, true,
                        messageViewModel.setMessagingContacts(
                            ComposeRequest(MessagingDestination.CONTACT_LIST, ArrayList(list))
                        )
                    )
                }
            } else {
                // With no group and no users the share is treated as external: the messages tab
                // opens with a long toast.
                Debugger.w(TAG, "onIntentComposeMessage external share")
                showMessages()
                val message: String = getString(R.string.share_message_instructions)
                showToast(message, Toast.LENGTH_LONG)
            }
        }
    }

    override fun activate(code: String) {
        // The stored intent is set to null, so the next onResume passes null to processIntent
        // instead of repeating this activation.
        intent = null
        intentUsc.dialogFactory.dismissDialogs("NETWORK_OFFLINE", "EID_FAILURE_DIALOG", "ERROR")

        // The core's status text is the current code that the new one is compared with.
        val curCode = commonUseCase.statusText
        Debugger.s(TAG, "onIntentActivate code=***, curCode=${if (curCode == null) "null" else "***"}")

        val sessStopped = intentUsc.isSessionStopped()
        val reactivate = intentUsc.isReactivationAllowed(lastSessionId)

        Debugger.u(
            TAG, "onIntentActivate sessionState=${SessionState.getName(CoreFacade.sessionState(commonUseCase))}" +
                    ", sessionStopped=$sessStopped reactivationAllowed=$reactivate" +
                    " bound=${ESChatServiceConnection.bound}" +
                    " cfg=${initViewModel.getConfiguration()}"
        )
        // Branch order matters. Unbound, the code waits as a pending activation; a stopped session
        // with no configuration clears the session id first. A code different from curCode becomes
        // the pending intent code for onResume's check. The same code on a stopped session with
        // reactivation allowed is stored as the intent code. Anything else cancels reactivation.
        if (!ESChatServiceConnection.bound) {
            activationViewModel.activationPending = true
            prepareForActivation(code)
        } else if (sessStopped && initViewModel.getConfiguration() == null) {
            lastSessionId = Int.MIN_VALUE
            activationViewModel.activationPending = true
            prepareForActivation(code)
        } else if (code != curCode) {
            initViewModel.setPendingIntentCode(code)
            activationViewModel.activationCode = code
            activationViewModel.activationPending = true
        } else if (sessStopped && reactivate) {
            initViewModel.setIntentCode(code)
            activationViewModel.activationCode = code
            activationViewModel.activationPending = true
        } else {
            Debugger.w(TAG, "onIntentActivate ignored identical activation")
            doCancelReactivation(true)
        }
    }

    val snackbarAnchor: LinearLayout
        get() {
            // Snackbars anchor to the tab screen's layout while TabFragment fills the container,
            // otherwise to the activity's own layout.
            val f = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
            return if (f is TabFragment) {
                f.tabBinder.snackbarAnchor
            } else {
                binding.snackbarAnchorActivity
            }
        }

    val tabBinding: DrawerBaseBinding?
        get() = (supportFragmentManager.findFragmentByTag("tabs") as? TabFragment)?.tabBinder

    /** Moves the tab pager to the tab whose cached title is tabName; an unknown title is ignored. */
    fun switchTab(tabName: String) {
        // The pager's smooth scroll is off, so the tab changes without animation.
        val key = vpm.getTabTitles().entries.firstOrNull { it.value == tabName }?.key ?: return
        tabBinding?.viewPager2?.setCurrentItem(vpm.getTabIndex(key), false)
    }

    override fun onPositionSelected(orientation: Int) {
        Debugger.i(TAG, "onDesiredOrientationChanged orientation=$orientation")
        // The manager re-reads the orientation once requestedOrientation is set.
        requestedOrientation = orientation
        // Re-initialized here as in onCreate and onConfigurationChanged.
        orientationManager.initActivity(this)
    }

    override val coroutineContext: CoroutineContext
        get() = job + dispatcher.mainDispatcher()
}
