/*
 * Hosts the main tab screen: a ViewPager2 of tab pages with a TabLayout strip, a navigation drawer
 * whose header carries DND, duty and location switches, and the PTT and emergency buttons.
 * onCreate obtains TabViewModel and sets up the shared view pager manager (vpm). onCreateView
 * inflates the binding and registers the back callback. onViewCreated wires the adapter, toolbar,
 * touch listeners and LiveData observers. onResume refreshes the toolbar, restores an ongoing call
 * and picks the page through resumeToDesiredTab. Every page change goes through navToPos, which
 * posts setCurrentItem to the main looper. onDestroyView saves a call ID in the
 * "SAVE_LAST_CALL_ID" pref, which checkOngoingClassicCall reads once and clears, then unwinds the
 * listeners and vpm state.
 */
package com.milalia.eptt.android.fragment

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.viewpager2.widget.ViewPager2
import app.navigation.TabFragmentAdapter
import app.fragment.observers.TabBackCallback
import app.fragment.observers.TabDrawerListener
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.PttActivity
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.domain.ShowApwMng
import com.milalia.eptt.android.managers.AppOrientationManager
import com.milalia.eptt.android.managers.TabFragmentManager
import com.milalia.eptt.android.pttbutton.PttButtonUseCase
import com.milalia.eptt.android.util.ext.showEmailSupportFragment
import com.milalia.eptt.android.util.ext.showAboutFragment
import com.milalia.eptt.android.util.ext.showSettingsFragment
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.ChannelListViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.binding.DrawerBaseBinding
import messaging.MessagingDestinationTabs
import app.navigation.CallNavigator
import app.navigation.MenuCallbacks
import app.navigation.TabItem
import app.navigation.ViewPagerManagerApi
import app.orientation.SplitLayoutController
import app.layout.AppUtils
import settingstring.ComponentSetting
import tabs.TabItemsConfigurator
import app.swipe.DrawerViewState
import app.swipe.UiTunableState
import app.call3.CoreFacade
import app.fragment.observers.TabToolbarObserver
import app.fragment.observers.TabFragmentObserver
import app.fragment.observers.TabUserInfoObserver
import app.call3.CalleeCallController
import app.fragment.observers.PttTouchListener
import app.fragment.observers.PttButtonStateObserver
import app.viewmodel.SharedFragmentViewModel
import viewstates.ViewStatePositions
import javax.inject.Inject

/**
 * Receives drawer item clicks and the MenuCallbacks (onMenuClicked, onTabSelected, onDrawerClosed)
 * while it is tabFrgMng's listener. It is set as that listener in onViewCreated and cleared in
 * onDestroyView, so those callbacks only arrive while a view exists.
 */
class TabFragment : BaseFragment(ViewState.TabViewState.INSTANCE), NavigationView.OnNavigationItemSelectedListener, MenuCallbacks {

    @Inject
    lateinit var appOrienMng: AppOrientationManager

    @Inject
    lateinit var inCallScreenNav: CallNavigator

    @Inject
    lateinit var viewStateMng: AppViewStateManager

    @Inject
    lateinit var landscapeManager: SplitLayoutController

    /**
     * Scoped to this fragment and created in onCreateView; its events observers are removed in
     * onDestroyView.
     */
    lateinit var sharedFragVm: SharedFragmentViewModel

    /**
     * Replaced by setUpTabLayout each time a matching icon map arrives, and detached and nulled in
     * onDestroyView.
     */
    var tabLayoutMediator: TabLayoutMediator? = null

    @Inject
    lateinit var pttButtonUsecase: PttButtonUseCase

    @Inject
    lateinit var tabFrgMng: TabFragmentManager

    @Inject
    lateinit var showApwMng: ShowApwMng

    /**
     * These views are assigned in onViewCreated and actionBar in initToolbar; reading one earlier
     * throws UninitializedPropertyAccessException. onDestroyView also reads btnEmergency and
     * actionBar.
     */
    lateinit var viewPager2: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var tabBinder: DrawerBaseBinding
    lateinit var drawer: DrawerLayout
    lateinit var actionBar: ActionBarDrawerToggle
    lateinit var toolbar: Toolbar
    lateinit var btnEmergency: Button
    /**
     * Nullable because it only lives between onViewCreated and onDestroyView; onResume passes vpm
     * null when there is no adapter.
     */
    var viewPagerAdapter: TabFragmentAdapter? = null
    /**
     * Looked up again on each onPrepareOptionsMenu, because the menu can be rebuilt.
     */
    var appSwitcherMenuItem: MenuItem? = null
    /**
     * The icon currently shown in the drawer header, with 0 meaning none set yet. The JvmName is
     * needed because the property's generated setter would otherwise have the same JVM signature
     * as the setAudioPathIconResId(Int) function below.
     */
    @set:JvmName("assignAudioPathIconResId")
    var audioPathIconResId: Int = 0

    lateinit var tabViewModel: TabViewModel

    @Inject
    lateinit var commonUseCase: CoreFacade

    @Inject
    lateinit var vpm: ViewPagerManagerApi

    @Inject
    lateinit var cwTabNavIn: CallNavigator

    @Inject
    lateinit var callMng: CalleeCallController

    /**
     * lazy caches its first result, a null one included, so the first read must happen while the
     * fragment is attached; onCreateView is the first place that reads it.
     */
    val dispatcher: OnBackPressedDispatcher? by lazy {
        activity?.onBackPressedDispatcher
    }

    /**
     * Bound to the main looper so posted work (page changes, drawer switch updates) runs on the UI
     * thread after the current message, even when the caller is already on that thread.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * onPageScrolled fires for each scroll step with the flag false, and onPageSelected fires once
     * with it true, so only a selection rebuilds the toolbar and resets the orientation state.
     */
    val pageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            initPage(position, false)
        }

        override fun onPageSelected(position: Int) {
            initPage(position, true)
        }

        // Despite its name, userScrolled is true only from onPageSelected. Example: a move to page
        // 2 in the default strategy gives several onPageScrolled calls that only invalidate the
        // menu, then one onPageSelected(2) that invalidates the menu, runs initToolbar and calls
        // showState(null, false, false). In the split strategy the scroll steps do nothing.
        fun initPage(position: Int, userScrolled: Boolean) {
            Debugger.i("TABFRG", "initPage pos=$position fullInit=$userScrolled")

            if (userScrolled || orientationManager.isDefaultStrategy) {
                invalidateOptionsMenuSafely()
            }

            if (userScrolled) {
                initToolbar()
                orientationManager.showState(null, false, false)
            }
        }
    }

    fun isCallActive(): Boolean = callMng.hasActiveCall()

    /**
     * Runs from onViewCreated, from each onResume and on each page selection, so every step has to
     * be repeatable. It replaces the drawer toggle, re-registers the audio path observer and
     * re-binds the header switches instead of adding to them. It needs drawer and toolbar already
     * assigned.
     */
    fun initToolbar() {
        val act = activity
        if (act != null) {
            (act as AppCompatActivity).setSupportActionBar(toolbar)

            val toggleActivity = activity
            if (toggleActivity != null) {
                // Removes the previous toggle so repeated calls don't leave several toggles
                // listening to the drawer.
                if (::actionBar.isInitialized) drawer.removeDrawerListener(actionBar)
                actionBar = ActionBarDrawerToggle(toggleActivity, drawer, toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close)
            } else {
                Debugger.w("TABFRG", "ActionBarDrawerToggle skip")
            }
            // Remove-then-add leaves exactly one registration of the current toggle, even if no
            // new toggle was built in this call.
            drawer.removeDrawerListener(actionBar)
            drawer.addDrawerListener(actionBar)
            // Sets the toolbar's drawer indicator to match whether the drawer is open right now.
            actionBar.syncState()

            val headerView = findHeaderView(R.id.mainHeaderLayout) as ConstraintLayout
            headerView.findViewById<View>(R.id.audioPathIcon).setOnClickListener {
                audioPathViewModel.toggle()
            }

            val audioPathVm = audioPathViewModel
            Debugger.v("TABFRG", "initHeader setAudioPathIconResId this=$audioPathVm")
            audioPathVm.startListening()
            // Applies the current drawable immediately. setAudioPathIconResId skips the ImageView
            // update when the id has not changed.
            setAudioPathIconResId(audioPathViewModel.getCurrentAudioPathDrawable())
            // Drops the observer left by the previous call before adding a new one, so each path
            // change updates the icon only once.
            audioPathVm.pathsState.removeObservers(viewLifecycleOwner)
            audioPathVm.pathsState.observe(viewLifecycleOwner) {
                setAudioPathIconResId(audioPathVm.getCurrentAudioPathDrawable())
            }

            // 12-key keyboards and low density screens need focus handling on the header texts
            if (resources.configuration.keyboard == android.content.res.Configuration.KEYBOARD_12KEY ||
                resources.displayMetrics.densityDpi == android.util.DisplayMetrics.DENSITY_LOW
            ) {
                attachFocusListener(findHeaderView(R.id.txtUserName) as TextView)
                attachFocusListener(findHeaderView(R.id.txtCustomerName) as TextView)
                attachFocusListener(findHeaderView(R.id.txtDepartName) as TextView)
            }

            val setDnd = findSwitch(R.id.setDnd)
            val dndMode = findHeaderView(R.id.txtDndText) as TextView

            val context = context
            if (context == null) {
                Debugger.w("TABFRG", "setUpDnd cxt is null")
            } else {
                // DND is read from the core manager only while the service connection is bound.
                // When unbound, or when no core manager is reachable, dndState is false and the
                // header shows available.
                val client = if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager
                } else {
                    null
                }
                val dndState = client?.let { it.stateManager.getStoredDnd() == 1 } ?: false
                // The switch's checked state means available, the inverse of DND. Example: stored
                // DND 1 gives dndState true, so the switch is unchecked and the text reads dnd;
                // turning the switch on calls setDnd(false).
                setDnd.isChecked = !dndState
                dndMode.text = context.getString(if (dndState) R.string.dnd else R.string.available)
                // Replaces the previous call's listener. That listener is still attached when
                // isChecked is set above, so it writes back the same value it was given.
                setDnd.setOnCheckedChangeListener { _, isChecked ->
                    dndMode.text = context.getString(if (isChecked) R.string.available else R.string.dnd)
                    tabViewModel.common.setDnd(!isChecked)
                }
            }

            // The duty switch is set up the same way, in its own method, on every toolbar init.
            setUpDutyMode()

            val setLocationMode = findSwitch(R.id.setLocationMode)
            val locationMode = findHeaderView(R.id.txtLocationMode) as TextView
            val cxt = context
            if (cxt == null) {
                Debugger.w("TABFRG", "setLocationMode cxt is null")
            } else {
                // On while the feature allows location and the user has sharing on (isLegacyMode
                // reads the user's location mode): the switch's listener, still set from the last
                // call, would otherwise turn sharing back on at each resume or page change.
                val enabled = tabViewModel.common.isLocationEnabled() && tabViewModel.common.isLegacyMode()
                setLocationMode.isChecked = enabled
                locationMode.text = cxt.getString(if (enabled) R.string.location_enabled else R.string.location_disabled)
                setLocationMode.setOnCheckedChangeListener { _, isChecked ->
                    locationMode.text =
                        cxt.getString(if (isChecked) R.string.location_enabled else R.string.location_disabled)
                    tabViewModel.common.setLocationEnabled(isChecked)
                }
            }
        } else {
            Debugger.w("TABFRG", "initToolBar skip")
        }
    }

    /**
     * Safe to call more than once: it does nothing once vpm reports initialized, or while
     * tabViewModel is still unassigned (reading it would throw).
     */
    fun initViewPagerManager() {
        if (!vpm.isInitialized() && ::tabViewModel.isInitialized) {
            Debugger.i("TABFRG", "initVpm")
            vpm.init(tabViewModel)
        }
    }

    /**
     * True only when channels can be shown and a call is active.
     */
    fun isCallScreenAllowed(): Boolean {
        return commonUseCase.canShowChannels() && callMng.hasActiveCall()
    }

    /**
     * Tab entries move the pager and the other entries open screens through the activity. Every
     * item then resets the compose pop flag, records the tab to return to and closes the drawer.
     * Returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.nav_contacts,
            R.id.nav_channels,
            R.id.nav_groups,
            R.id.nav_messages,
            R.id.nav_maps,
            R.id.nav_recents,
            -> {
                // The menu item's order attribute is used directly as the pager position, so the
                // drawer order must match the page order.
                navToPos(this, menuItem.order)
            }
            R.id.nav_about -> {
                val ctx = activity
                if (ctx != null) {
                    ctx.showAboutFragment()
                } else {
                    Debugger.w("TABFRG", "nav_about skip")
                }
            }
            R.id.nav_settings -> {
                val ctx = activity
                if (ctx != null) {
                    ctx.showSettingsFragment()
                } else {
                    Debugger.w("TABFRG", "nav_settings skip")
                }
            }
            R.id.nav_email_support -> {
                val ctx = activity
                if (ctx != null) {
                    ctx.showEmailSupportFragment()
                } else {
                    Debugger.w("TABFRG", "nav_email_support skip")
                }
            }
            R.id.nav_sign_out -> {
                val ctx = activity
                if (ctx != null) {
                    // The warning names the recordings that go with the account when recording
                    // (feature int 6) is on.
                    dialogFactory.showSignOutDialog({
                        (ctx as? PttActivity)?.signOut(true)
                    }, commonUseCase.hasFeature6())
                } else {
                    Debugger.i("TABFRG", "nav_sign_out skip")
                }
            }
        }

        // Clears the flag so the next resume is not treated as a return from the compose screen.
        messageViewModel.composeState.value?.popped = false

        // Remember the tab to return to when leaving the current view
        val visibleView = ViewStatePositions.tabIndex[callViewModel.viewState.value] ?: vpm.getCurrentPosition()
        tabViewModel.visibleView = visibleView
        Debugger.i("TABFRG", "getCurrentVisibleView : visible view is $visibleView")

        drawer.closeDrawers()
        return true
    }

    /**
     * A LiveData value that was never set reads as off.
     */
    fun isOffTabNavigationEnabled(): Boolean = pttActivityViewModel.offTabNavigation.value ?: false

    /**
     * Builds five conditions and takes the first that holds, in this order: call screen, default
     * tab, prior tab, call tab, compose return, else the current page. Example: default feature 5
     * with no call, no cancel, no off-tab navigation and no compose pop makes only resumeOnCallTab
     * true, giving vpm.getTabIndex(vpm.activePage()).
     */
    fun resumeToDesiredTab(inBackToTabNav: Boolean, isComposePop: Boolean) {
        Debugger.i("TABFRG", "resumeToDesiredTab offTabNav=$inBackToTabNav composePopped=$isComposePop")
        // Requires both an active call and channels being shown, and it is checked before every
        // other case.
        val resumeOnCallScreen = isCallActive() && commonUseCase.canShowChannels()

        // Reading the cancel flag consumes it
        val activityViewModel = pttActivityViewModel
        Debugger.i("PAVM", "callWasCanceled get ${activityViewModel.callWasCanceled}")
        val callWasCanceled = activityViewModel.callWasCanceled
        activityViewModel.callWasCanceled = false

        // Page 5 is the call page, matching vpm.getTabIndex(5) below.
        val resumeOnClientTab = tabViewModel.common.getDefaultFeatureValue() != 5 &&
            !isCallActive() && !callWasCanceled
        // A cancelled call lets the return to the prior tab win even while a call still reports as
        // active.
        val resumeBackToTab = inBackToTabNav && !isComposePop && (!isCallActive() || callWasCanceled)
        val resumeOnDefaultTab = resumeOnClientTab && !inBackToTabNav && !isComposePop && !callWasCanceled
        // && binds tighter than ||, so a cancelled call alone makes this true. Example: cancelled,
        // no active call, no off-tab navigation: resumeOnDefaultTab is false because of the
        // cancel, resumeBackToTab is false, so this branch picks vpm.activePage().
        val resumeOnCallTab = tabViewModel.common.getDefaultFeatureValue() == 5 &&
            !inBackToTabNav && !isComposePop || callWasCanceled

        Debugger.i("TABFRG", "resumeToDesiredTab resumeInCallScreen=$resumeOnCallScreen " +
            "resumeDefaultTab=$resumeOnDefaultTab resumeCurrentTab=$resumeOnCallTab " +
            "resumePriorScreenB4OffTabNav=$resumeBackToTab resumePriorScreenB4Compose=$isComposePop " +
            "callWasCanceled=$callWasCanceled")

        val viewPager2Pos: Int
        if (resumeOnCallScreen) {
            viewPager2Pos = vpm.getTabIndex(5)
        } else if (resumeOnDefaultTab) {
            // Falls back to the current page when no default view has been published.
            viewPager2Pos = tabViewModel.defaultViewLiveData.value ?: vpm.getCurrentPosition()
        } else if (resumeBackToTab) {
            // getTabStatus turns the tab id saved in onNavigationItemSelected into a pager
            // position.
            viewPager2Pos = tabViewModel.getTabStatus(tabViewModel.visibleView)
        } else if (resumeOnCallTab) {
            viewPager2Pos = vpm.getTabIndex(vpm.activePage())
        } else if (isComposePop) {
            val composeMessBackUpdestination = messageViewModel.composeState.value?.destination
            Debugger.i("TABFRG", "resumeToDesiredTab pickMessageBackUpDestination input=$composeMessBackUpdestination")

            // In the default strategy the tab comes from the compose destination, with
            // MESSAGE_LIST used when there is none and tab 2 used when the destination has no
            // mapping. In the split strategy it goes back to the recorded visibleView.
            if (orientationManager.isDefaultStrategy) {
                val dest = messageViewModel.composeState.value?.destination ?: MessagingDestination.MESSAGE_LIST
                viewPager2Pos = tabViewModel.getTabStatus(MessagingDestinationTabs.internalDestinationToTab[dest] ?: 2)
            } else {
                viewPager2Pos = tabViewModel.getTabStatus(tabViewModel.visibleView)
            }
        } else {
            viewPager2Pos = vpm.getCurrentPosition()
        }

        // Every branch ends here with one posted page change, so the pager moves after this method
        // returns.
        navToPos(this, viewPager2Pos)
    }

    fun setAudioPathIconResId(audioPathIconResId: Int) {
        Debugger.v("TABFRG", "audioPathIconResId $audioPathIconResId")

        // Skipping equal ids avoids resetting the same drawable on each path event. That is why
        // onDestroyView sets the field back to 0, so the next header gets its icon.
        if (this.audioPathIconResId == audioPathIconResId) return

        Debugger.v("TABFRG", "audioPathIconResId ${this.audioPathIconResId} -> $audioPathIconResId")
        (findHeaderView(R.id.audioPathIcon) as ImageView).setImageResource(audioPathIconResId)
        this.audioPathIconResId = audioPathIconResId
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Debugger.i("TABFRG", "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debugger.i("TABFRG", "onCreate called in the tab fragment")

        Debugger.i("TABFRG", "setUpTabViewModel TabVm created")
        // Scoped to the fragment, so the same TabViewModel survives view recreation. It must be
        // assigned before initViewPagerManager, which otherwise skips the init.
        tabViewModel = ViewModelProvider(this, viewModelFactory)[TabViewModel::class.java]

        initViewPagerManager()
        // Marks vpm inactive when the fragment is created.
        vpm.setActive(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Debugger.i("TABFRG", "onCreateView called in the tab fragment")

        val args = arguments
        if (args != null) {
            Debugger.i("TABFRGINSTANCE", "tabFragmentDebug : ${args.getString("TABFRGINSTANCE")} ")
        }

        // Repeated here because onCreate is not called again when only the view is rebuilt.
        initViewPagerManager()

        tabBinder = DrawerBaseBinding.inflate(inflater, container, false)
        sharedFragVm = ViewModelProvider(this, viewModelFactory)[SharedFragmentViewModel::class.java]

        // One callback instance is shared: the drawer listener gets it, and it is registered with
        // the dispatcher under viewLifecycleOwner, so it is removed automatically when the view is
        // destroyed.
        val onBackCallback = TabBackCallback(this)
        tabBinder.drawer.addDrawerListener(TabDrawerListener(this, onBackCallback))

        dispatcher?.addCallback(viewLifecycleOwner, onBackCallback)

        return tabBinder.root
    }

    override fun onDestroyView() {
        Debugger.i("TABFRG", "onDestroyView")

        // Save the call ID so the ongoing call can be restored when the view is recreated
        val detailViewModel = callDetailViewModel
        // Saves the call only when a detail call exists, a call is active, channels can't be shown
        // and the call detail state is current. checkOngoingClassicCall uses the saved ID to
        // reopen that call on the next view.
        if (detailViewModel.call != null &&
            callMng.hasActiveCall() &&
            !commonUseCase.canShowChannels() &&
            viewStateMng.currentViewState == ViewState.CallDetailViewState.INSTANCE
        ) {
            // If the call became null after the check, -1 is stored, which the reader treats as no
            // saved call.
            val lCallID: Int = callDetailViewModel.call?.callId ?: -1
            context?.let {
                AppUtils.putIntPref(it, "SAVE_LAST_CALL_ID", lCallID)
            }
        }
        // Detached before the adapter is cleared, so the mediator's adapter observer is released
        // while the adapter is still set.
        tabLayoutMediator?.detach()
        tabLayoutMediator = null

        Debugger.i("TABFRG", "unregisterListeners")
        btnEmergency.setOnTouchListener(null)

        val manager = tabFrgMng
        Debugger.i("TABFMNG", "setTabFragmentListener=${null}")
        manager.listener = null

        drawer.removeDrawerListener(actionBar)
        tabBinder.navView.setNavigationItemSelectedListener(null)

        tabBinder.viewPager2.let { vp ->
            vp.unregisterOnPageChangeCallback(pageChangeCallback)
            vp.adapter = null
        }
        viewPagerAdapter = null

        Debugger.i("TABFRG", "resetViewPagerManager")
        // vpm is injected and can outlive this view, so its pages, tabs, positions and state are
        // emptied here for onViewCreated to rebuild.
        vpm.pages().clear()
        vpm.resetTabs()
        vpm.resetPositions()
        vpm.resetState()

        super.removeCallObservers()

        sharedFragVm.events.removeObservers(viewLifecycleOwner)
        audioPathViewModel.pathsState.removeObservers(viewLifecycleOwner)
        // Reset so the next header, which starts without an icon, receives one from
        // setAudioPathIconResId.
        audioPathIconResId = 0
        messageViewModel.composeState.removeObservers(viewLifecycleOwner)
        callWidgetViewModel.emergencyActive.removeObservers(viewLifecycleOwner)
        callWidgetViewModel.emergencyState.removeObservers(viewLifecycleOwner)
        callDetailViewModel.callDetailLiveData.removeObservers(viewLifecycleOwner)
        channelListViewModel.recentsCount.removeObservers(viewLifecycleOwner)
        channelListViewModel.stateEvents.removeObservers(viewLifecycleOwner)
        channelListViewModel.navigateToChannel.removeObservers(viewLifecycleOwner)

        tabBinder.unbind()

        val splitController = landscapeManager
        tabBinder.divider?.setOnTouchListener(null)
        // Clears the divider's last drag position along with its touch listener.
        splitController.lastX = 0f

        // Pairs with initFragment(this) in onViewCreated, so the orientation manager holds no
        // destroyed fragment.
        orientationManager.initFragment(null)
        ESChatServiceConnection.removeCallbacks(this.hashCode())
        super.onDestroyView()
    }

    /**
     * The app switcher launches the configured activity by explicit component when both names are
     * set, otherwise the package's launch intent. Any exception from the launch counts as a
     * failure. It always returns false, so other handlers still see the item.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.app_switcher) {
            val context = activity
            var launched = false
            if (context != null) {
                val appSettings = commonUseCase.appSwitcher
                val packageName = appSettings.packageName
                val launchApp = appSettings.activityName

                launched = try {
                    Debugger.s("SDAS", "launchApp: packageName=$packageName, launchApp=$launchApp")
                    // Both names must be non-empty for the explicit component. With only a package
                    // name it falls back to the launch intent, and with no package name there is
                    // no intent, so launched stays false.
                    if (!launchApp.isNullOrEmpty() && !packageName.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.setComponent(ComponentName(packageName, launchApp))
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        true
                    } else {
                        val intent = packageName?.let { context.packageManager.getLaunchIntentForPackage(it) }
                        intent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        if (intent == null) {
                            false
                        } else {
                            context.startActivity(intent)
                            true
                        }
                    }
                } catch (e: Exception) {
                    Debugger.w("SDAS", "Fail launchApp: packageName=$packageName, launchApp=$launchApp: $e")
                    false
                }
            }

            if (!launched) {
                if (this.context == null) {
                    Debugger.w("BF", " appSwitcher fail null context")
                } else {
                    var appLabel = getString(R.string.unknown)
                    var packageName = getString(R.string.unknown)
                    var activityName = getString(R.string.unknown)
                    val content: String? = commonUseCase.configuration?.appSwitcher?.use

                    // Each missing token shows as the unknown string. Example: tokens [A, p] give
                    // label A, package p and activity unknown; no tokens leave all three unknown.
                    val appSwitchTokens: Array<String>? = ComponentSetting.Validator.parseParts(content)

                    if (appSwitchTokens != null && appSwitchTokens.isNotEmpty()) {
                        appLabel = appSwitchTokens[0]
                        packageName = if (appSwitchTokens.size > 1) appSwitchTokens[1] else getString(R.string.unknown)
                        activityName = if (appSwitchTokens.size > 2) appSwitchTokens[2] else getString(R.string.unknown)
                    }

                    Debugger.w("BF", " appSwitcher fail label=$appLabel, packageName=$packageName, activityName=$activityName")
                    val ctx = this.context
                    if (ctx != null) {
                        val msg = ctx.getString(R.string.app_switch_fail_message, appLabel, packageName, activityName)
                        showMessage(msg, Toast.LENGTH_SHORT)
                    }
                }
            }
        }

        return false
    }

    override fun onPause() {
        super.onPause()
        Debugger.i("TABFRG", "onPause called in Tab Fragment")
        // Cleared when leaving, so the return to this screen is not read as a compose pop.
        messageViewModel.composeState.value?.popped = false
    }

    /**
     * Runs before each display of the options menu, so the app switcher item follows the latest
     * configuration.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        appSwitcherMenuItem = menu.findItem(R.id.app_switcher)
        updateAppSwitcherMenu(appSwitcherMenuItem, tabViewModel.configuration)
    }

    override fun observeOffTabNavigation() {
        Debugger.i("FRAGCONFIG", "observeOffTabNavigation")
        // Each change re-runs tab selection with the current compose pop flag; a null value counts
        // as off.
        pttActivityViewModel.offTabNavigation.observe(viewLifecycleOwner) { offTabNav ->
            val composePopped = messageViewModel.composeState.value?.popped ?: false
            resumeToDesiredTab(offTabNav ?: false, composePopped)
        }
    }

    /**
     * The order matters: the toolbar comes first, then any saved call is restored before vpm gets
     * the live child fragments, and the tab choice comes last so it sees the call state.
     * super.onResume runs after all of these.
     */
    override fun onResume() {
        Debugger.i("TABFRG", "onResume")
        initToolbar()

        checkOngoingClassicCall()

        vpm.setFragments(viewPagerAdapter?.currentFragments())

        val offTabNav = isOffTabNavigationEnabled()
        val isComposePop = messageViewModel.composeState.value?.popped ?: false
        resumeToDesiredTab(offTabNav, isComposePop)

        super.onResume()
    }

    /**
     * Reads duty mode on each toolbar init and replaces the previous listener. Checked means on
     * duty and is written straight to setOnDuty.
     */
    fun setUpDutyMode() {
        val setActive = findSwitch(R.id.setDutyMode)
        val dutyStatus = findHeaderView(R.id.txtDutyMode) as TextView

        val context = context
        if (context != null) {
            val dutyValue = tabViewModel.common.isDutyMode()
            setActive.isChecked = dutyValue
            dutyStatus.text = context.getString(if (dutyValue) R.string.on_duty else R.string.off_duty)
            setActive.setOnCheckedChangeListener { _, isChecked ->
                dutyStatus.text = context.getString(if (isChecked) R.string.on_duty else R.string.off_duty)
                tabViewModel.common.setOnDuty(isChecked)
            }
        } else {
            Debugger.w("TABFRG", "setUpDutyMode cxt is null")
        }
    }

    fun setUpTabLayout(tabDataItems: Map<Int, TabItem>?) {
        // Runs only when the icon map has one entry per configured page. Example: 5 icons for 6
        // pages are skipped and logged, and the next matching map builds the tabs.
        if (!tabDataItems.isNullOrEmpty() && tabDataItems.size == tabViewModel.fragConfig.count()) {
            Debugger.i("TABFRG", "setUpTabLayout: setting tab layout icons ${tabDataItems.size}")

            // Clears the strip and detaches the previous mediator before a new one attaches, so
            // tabs are not duplicated.
            tabLayout.removeAllTabs()
            tabLayoutMediator?.let { tlm ->
                if (tlm.isAttached) {
                    tlm.detach()
                }
            }
            val tabs = tabLayout
            val pager = viewPager2
            val mediator = TabLayoutMediator(tabs, pager, TabItemsConfigurator(tabDataItems))
            tabLayoutMediator = mediator
            mediator.attach()

            // Moves the indicator to the pager's current item, because the new tabs start at
            // position 0.
            tabs.setScrollPosition(pager.currentItem, 0f, true, true)
        } else {
            Debugger.w("TABFRG", "setUpTabLayout skip tabDataItemsSize=${tabDataItems?.size} " +
                "fragConfigSize=${tabViewModel.fragConfig.count()} " +
                "vpAdapterSize=${viewPagerAdapter?.itemCount}")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i("TABFRG", "onViewCreated")

        // Resets the view model's channels before any observers are attached.
        tabViewModel.resetChannels()

        Debugger.i("TABFRG", "setUpAdapter")
        viewPagerAdapter = TabFragmentAdapter(this)
        viewPager2 = tabBinder.viewPager2
        tabLayout = tabBinder.tabs
        drawer = tabBinder.drawer
        val tabToolbar = tabBinder.toolbar
        tabToolbar.title = getString(R.string.app_name)
        toolbar = tabToolbar

        // Needs drawer and toolbar, so it must follow their assignment.
        initToolbar()

        tabBinder.viewPager2.apply {
            adapter = viewPagerAdapter
            // With user input off, pages only change through setCurrentItem, that is through
            // navToPos.
            isUserInputEnabled = false
            setPageTransformer(null)
            offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
            registerOnPageChangeCallback(pageChangeCallback)
        }

        orientationManager.initFragment(this)
        landscapeManager.updateDivider(
            this,
            orientationManager.isDefaultStrategy,
            commonUseCase.configuration?.lockSplitScreenSlider?.use ?: true
        )

        val pttButton = tabBinder.btnPtt
        pttButton.setOnTouchListener(PttTouchListener(this))
        val pbuc = pttButtonUsecase
        // The floor state flow is turned into LiveData bound to the view lifecycle, so the PTT
        // button updates stop with the view.
        pbuc.callFloorState.asLiveData().observe(viewLifecycleOwner, PttButtonStateObserver(pbuc, pttButton, this))

        btnEmergency = tabBinder.btnEmergency
        // Hidden when the tunables report a dedicated emergency button. onTabSelected can change
        // this later.
        btnEmergency.visibility = if (uiTunables.tunables.hasDedicatedEmergencyButton) View.GONE else View.VISIBLE
        btnEmergency.setOnTouchListener(EmergencyLongPressListener())

        tabBinder.navView.setNavigationItemSelectedListener(this)

        val manager = tabFrgMng
        Debugger.i("TABFMNG", "setTabFragmentListener=$this")
        // Cleared again in onDestroyView.
        manager.listener = this
        tabFrgMng.applyConfiguration(commonUseCase.configuration)

        // The pager pages come from the fragment configuration (CallDispatchTask case 2 fills the
        // adapter); a new default view moves the pager there.
        tabViewModel.fragmentConfigLiveData.observe(viewLifecycleOwner, TabToolbarObserver(this, 1))
        tabViewModel.defaultViewLiveData.observe(viewLifecycleOwner, TabToolbarObserver(this, 2))

        tabViewModel.tabIconLiveData.observe(viewLifecycleOwner) {
            setUpTabLayout(it)
        }

        // tabList has two observers: this one refreshes the options menu, the one below sets
        // drawer item visibility.
        tabViewModel.tabList.observe(viewLifecycleOwner) {
            invalidateOptionsMenuSafely()
        }

        observeOffTabNavigation()

        // A channel navigation ends the call screen if it is showing, then refreshes the menu 250
        // ms later through the pager.
        observeEvent(channelListViewModel.navigateToChannel) {
            if (vpm.isCallScreenShowing()) {
                inCallScreenNav.endCall()
            }
            tabBinder.viewPager2.postDelayed({ invalidateOptionsMenuSafely() }, 250L)
        }

        // Tab navigation events from both view models go through navigateToTabOrPop, so they
        // follow the same strategy rules.
        observeEvent(tabViewModel.navigateToTab) { tabId ->
            navigateToTabOrPop(this, tabId, tabViewModel.getTabStatus(tabId))
        }

        observeEvent(pttActivityViewModel.navigateToTab) { tabId ->
            navigateToTabOrPop(this, tabId, tabViewModel.getTabStatus(tabId))
        }

        observeEvent(channelListViewModel.stateEvents) { event ->
            when (event) {
                is ChannelListViewModel.ChannelListState.SelectorAttachedState -> {
                    // The duplicate numbers dialog is tagged CHANNEL_LIST_ERROR so this case can
                    // dismiss it by tag.
                    dialogFactory.dismissDialog("CHANNEL_LIST_ERROR")
                }
                is ChannelListViewModel.ChannelListState.DuplicateChannelNumbersState -> {
                    dialogFactory.showYesDialog(
                        getString(R.string.duplicate_channel_numbers),
                        getString(R.string.duplicate_channel_numbers_message),
                        getString(R.string.ok),
                        {},
                        "CHANNEL_LIST_ERROR"
                    )
                }
                is ChannelListViewModel.ChannelListState.InvalidSelection -> {
                    showMessage(getString(R.string.invalid_channel_selection, event.selected))
                }
                is ChannelListViewModel.ChannelListState.UnknownChannelActive -> {
                    // The event channel is changed in place, so it displays the unknown label.
                    event.channel.entry.name = getString(R.string.unknown)
                }
                else -> {}
            }
        }

        // Channel errors (name unavailable, no privileges) are shown as messages.
        channelListViewModel.errorState.observe(viewLifecycleOwner, TabFragmentObserver(this, 2))

        // The recents entry is hidden when the count is zero or null.
        channelListViewModel.recentsCount.observe(viewLifecycleOwner) { totalCount ->
            tabBinder.navView.menu.findItem(R.id.nav_recents)?.isVisible = (totalCount ?: 0) > 0
        }

        val menu = tabBinder.navView.menu
        // Each drawer entry follows the show flag of its tab, e.g. nav_groups only while the
        // groups tab is configured.
        tabViewModel.tabList.observe(viewLifecycleOwner) { drawerItems ->
            drawerItems?.forEach { item -> menu.findItem(item.menuId)?.isVisible = item.show }
        }
        tabViewModel.messageBadge.observe(viewLifecycleOwner) {
            invalidateOptionsMenuSafely()
        }
        // Status titles pass no user info, so the map and message states add only their label.
        tabViewModel.statusText.observe(viewLifecycleOwner) { title ->
            toolbar.title = buildTitle(title, null)
        }

        val txtUserNameView = findHeaderView(R.id.txtUserName) as TextView
        val txtCustomerNameView = findHeaderView(R.id.txtCustomerName) as TextView
        val txtDepartNameView = findHeaderView(R.id.txtDepartName) as TextView
        // Also hides a department equal to the customer, refreshes the app switcher and lays out
        // the split divider.
        tabViewModel.userInfo.observe(
            viewLifecycleOwner,
            TabUserInfoObserver(txtUserNameView, txtCustomerNameView, this, txtDepartNameView)
        )

        // Call status, call details, emergency state, the emergency flag and call end info all
        // recompute the emergency button text.
        callWidgetViewModel.callStatus.observe(viewLifecycleOwner) {
            updateEmergencyButtonText()
        }

        callDetailViewModel.callDetailLiveData.observe(viewLifecycleOwner) {
            updateEmergencyButtonText()
        }
        pttActivityViewModel.tabState.observe(viewLifecycleOwner) {
            invalidateOptionsMenuSafely()
        }
        callWidgetViewModel.emergencyState.observe(viewLifecycleOwner) {
            updateEmergencyButtonText()
        }
        callWidgetViewModel.emergencyActive.observe(viewLifecycleOwner) {
            updateEmergencyButtonText()
        }

        Debugger.i("TABFRG", "observeFragPopped")
        // A popped fragment takes the compose return path of resumeToDesiredTab, with the current
        // off-tab navigation setting.
        pttActivityViewModel.fragPopped.observe(viewLifecycleOwner) { popped ->
            if (popped == true) {
                resumeToDesiredTab(isOffTabNavigationEnabled(), true)
            }
        }
        // callEndInfo has two observers: this one updates the emergency text, a later one
        // refreshes the menu.
        callViewModel.callEndInfo.observe(viewLifecycleOwner) {
            updateEmergencyButtonText()
        }

        messageViewModel.composeState.observe(viewLifecycleOwner) {
            invalidateOptionsMenuSafely()
            // The compose screen was popped: the tabs return to the page it was opened from (the
            // left-out TabStateObserver's work), then clear the flag so a later return to the tabs
            // (BACK from playback) doesn't go there again.
            if (it.popped) {
                resumeToDesiredTab(false, true)
                it.popped = false
            }
        }

        Debugger.i("TABFRG", "observeNavToRecentListAfterCallEnds")
        // The tab id is turned into a pager position before navigating.
        tabViewModel.navToRecents.observe(viewLifecycleOwner) { tabId ->
            navToPos(this, tabViewModel.getTabStatus(tabId))
        }
        callViewModel.callEndInfo.observe(viewLifecycleOwner) {
            invalidateOptionsMenuSafely()
        }

        // Handle any call already ongoing at app startup.
        checkOngoingClassicCall()

        tabViewModel.onStarted()

        // When the service is not bound yet but a core manager is already reachable, active calls
        // are fetched through a callback once the bind completes. Nothing is registered if no core
        // manager is reachable.
        if (!ESChatServiceConnection.bound) {
            val client = ESChatServiceConnection.coreManager?.service?.coreManager
            if (client != null) {
                ESChatServiceConnection.addBoundCallback(client.hashCode(), 0) {
                    Debugger.i("TABFRG", "fetch active calls")
                    callWidgetViewModel.fetchActiveCalls()
                }
            }
        }

        val orientationMng = appOrienMng
        // The screen's orientation (1 portrait, 2 landscape) is checked against the configured
        // orientation (bit 1 portrait, bit 2 landscape): bit 2 when the screen is 2, otherwise
        // bit 1. A clear bit means changed. Example: orientation 2 with flags 1 gives 1 and 2 = 0,
        // so changed is true. The result is only logged.
        val currentAppOrientation = resources.configuration.orientation
        val allowed = orientationMng.validateOrientation(orientationMng.getConfiguredOrientation())
        val orientationChanged = if (currentAppOrientation == 2) {
            (allowed and 2) == 0
        } else {
            (allowed and 1) == 0
        }
        Debugger.i("AOM", "orientationChange currentAppOrientation=$currentAppOrientation orientationChanged=$orientationChanged")

        Debugger.i("TABFRG", "onViewCreated orientationChange=$orientationChanged")

        // Logs the child fragments present once the view exists.
        Debugger.i("FRAGCONFIG", "onViewCreated childFragmentManager.fragments.size=${childFragmentManager.fragments.size}")

        childFragmentManager.fragments.forEach {
            Debugger.i("FRAGCONFIG", "onViewCreated f=$it")
        }
    }

    /**
     * With channels hidden, it restores only the call saved by onDestroyView and clears the pref,
     * so that call is reopened once. With channels shown, it takes callMng's first call. Example:
     * a saved 42 becomes -1 in the pref and findCallById(42) is returned.
     */
    fun checkOngoingClassicCall() {
        Debugger.i("TABFRG", "checkOngoingClassicCall viewState=${viewStateMng.currentViewState.name}")

        val call = if (!commonUseCase.canShowChannels()) {
            val ctx = context
            // A null context reads as -1, meaning no saved call. A pref that was never written
            // also reads as -1.
            val savedId: Int? = (if (ctx == null) -1 else AppUtils.getIntPref(ctx, "SAVE_LAST_CALL_ID", -1))
                .takeIf { it != -1 }
            if (savedId == null) {
                null
            } else {
                // Clear the saved call ID so the call is not restored again
                context?.let { AppUtils.putIntPref(it, "SAVE_LAST_CALL_ID", -1) }
                callMng.findCallById(savedId)
            }
        } else {
            callMng.getFirstCall()
        }

        // A found call is set in the detail view model and the in-call screen is opened, so
        // detailViewModel is non-null only when a call was restored.
        val detailViewModel = call?.let {
            val model = callDetailViewModel
            model.setActiveInCallScreenCall(it)
            cwTabNavIn.navToInCallFromIncomingCall(false, callMng.hasActiveCall())
            model
        }

        // With no call found, channels shown, no active call and the call screen still visible,
        // the call screen is closed.
        if (detailViewModel == null && commonUseCase.canShowChannels() &&
            !callMng.hasActiveCall() &&
            vpm.isCallScreenShowing()
        ) {
            Debugger.i("TABFRG", "checkOnGoingCall inCall=${callMng.hasActiveCall()}")
            inCallScreenNav.endCall()
        }
    }

    fun updateEmergencyButtonText() {
        // The cancel text shows while an emergency call is active or the emergency flag is true;
        // an unset flag counts as false.
        val isEmgCancel = callWidgetViewModel.emergencyActive.value ?: false
        tabBinder.btnEmergency.text = if (!callMng.isEmergencyCallActive() && !isEmgCancel)
            getString(R.string.emergencyButton) else getString(R.string.emergency_button_cancel)
    }

    /**
     * Looks the view up in the first drawer header, which every header switch and text lookup in
     * this class goes through.
     */
    fun findHeaderView(id: Int): View {
        return tabBinder.navView.getHeaderView(0).findViewById(id)
    }

    companion object {
        /**
         * Posted through the main handler, so the page changes after the current message and the
         * caller's next lines still see the old page. smoothScroll is always false, so the pager
         * jumps.
         */
        @JvmStatic
        fun navToPos(fragment: TabFragment, viewPagerPos: Int) {
            val smoothScroll = false
            Debugger.i("ACTIVETAB", "navToPos viewPagerPos=$viewPagerPos smoothScroll=$smoothScroll")
            fragment.mainHandler.post {
                fragment.tabBinder.viewPager2.setCurrentItem(viewPagerPos, smoothScroll)
            }
        }

        /**
         * In the default strategy it only moves the pager. In the split strategy only tab id 3
         * acts, showing the map state; any other id does nothing.
         */
        @JvmStatic
        fun navigateToTabOrPop(fragment: TabFragment, tabId: Int, position: Int) {
            if (fragment.orientationManager.isDefaultStrategy) {
                navToPos(fragment, position)
            } else if (tabId == 3) {
                fragment.orientationManager.showState(ViewState.MapViewState.INSTANCE, true, false)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_tab, menu)
    }

    /**
     * Posted so the header switches and the settings entry change on the main thread: each
     * switch's enabled state and the entry's visibility follow the drawer state.
     */
    override fun onMenuClicked(drawerState: DrawerViewState) {
        Debugger.i("TABFRG", "navDrawerState allowLocation=${drawerState.allowLocation} " +
            "drawerDnd=${drawerState.drawerDnd} drawerSettings=${drawerState.drawerSettings} " +
            "deactivateClient=${drawerState.deactivateClient} dutyMode=${drawerState.dutyMode}")

        mainHandler.post {
            findSwitch(R.id.setDnd).isEnabled = drawerState.drawerDnd
            findSwitch(R.id.setDutyMode).isEnabled = drawerState.dutyMode
            findSwitch(R.id.setLocationMode).isEnabled = drawerState.allowLocation
            tabBinder.navView.menu.findItem(R.id.nav_settings)?.isVisible = drawerState.drawerSettings
        }
    }

    /**
     * Posted to the main thread; this can show an emergency button that onViewCreated hid, and the
     * PTT button's enabled state is set to the inverse of disablePttBtn.
     */
    override fun onTabSelected(uiTunableState: UiTunableState) {
        Debugger.i("TABFRG", "uiTunableState showEmgBtn=${uiTunableState.showEmgBtn} disablePttButton=${uiTunableState.disablePttBtn}")
        mainHandler.post {
            btnEmergency.visibility = if (uiTunableState.showEmgBtn) View.VISIBLE else View.GONE
            tabBinder.btnPtt.isEnabled = !uiTunableState.disablePttBtn
        }
    }

    override fun onDrawerClosed() {
        Debugger.i("TABFRG", "serviceStateEvent")
        // Posted so the emergency text is refreshed on the main thread after the drawer closes.
        mainHandler.post {
            updateEmergencyButtonText()
        }
    }

    /**
     * Null values are dropped before the block runs. It observes with viewLifecycleOwner, so it
     * may only be called while a view exists.
     */
    fun <T> observeEvent(data: LiveData<T>, block: (T) -> Unit) {
        data.observe(viewLifecycleOwner) { value ->
            if (value != null) block(value)
        }
    }

    // Builds the toolbar title for the current view state
    fun buildTitle(title: String?, userInfoContent: String?): String {
        // Map and message or compose states join the title with their label and the user info. Any
        // other state uses the title or the app name, and outside the default strategy appends the
        // string named by pageIndex. Example: a map state with title T and no user info gives
        // buildLandscapeTitle(T, map label plus a space).
        return when (orientationManager.viewState) {
            ViewState.MapViewState.INSTANCE -> {
                val mapTxt = getString(R.string.map_fragment)
                buildLandscapeTitle(title ?: "", "$mapTxt ${userInfoContent ?: ""}")
            }

            ViewState.MessageViewState.INSTANCE, ViewState.ComposeViewState.INSTANCE -> {
                val containerTxt = getString(R.string.conversation)
                buildLandscapeTitle(title ?: "", "$containerTxt ${userInfoContent ?: ""}")
            }

            else -> {
                var titleStr = title ?: getString(R.string.app_name)

                if (!orientationManager.isDefaultStrategy) {
                    // In landscape the page index is the title string of the right-hand panel.
                    val id = orientationManager.pageIndex
                    val txt = id?.let { getString(it) } ?: ""
                    titleStr = buildLandscapeTitle(titleStr, txt)
                }

                titleStr
            }
        }
    }

    fun attachFocusListener(textView: TextView) {
        // The view's selected state follows its focus, so the header text shows as selected only
        // while it is focused.
        textView.setOnFocusChangeListener { v, hasFocus ->
            v.isSelected = hasFocus
        }
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a SwitchMaterial.
     */
    fun findSwitch(id: Int): SwitchMaterial = findHeaderView(id) as SwitchMaterial

    /**
     * Starts the emergency timer on press and cancels it on any other action. timerRunning keeps
     * the stream of MOVE events from starting more timers. One instance is created per view, so
     * the flag belongs to that button.
     */
    inner class EmergencyLongPressListener : View.OnTouchListener {

        var timerRunning = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {

            Debugger.i("TABFRG", "EmergencyLongPressListener motion = ${event?.action}")

            val cfg = tabViewModel.configuration

            // A running emergency uses the cancel hold time, otherwise the start hold time
            val holdTime = if (!callMng.isEmergencyCallActive() && callWidgetViewModel.emergencyActive.value != true) {
                cfg?.emergencyCall?.holdTimeStart?.use ?: 0
            } else {
                cfg?.emergencyCall?.holdTimeCancel?.use ?: 0
            }

            if (v != null && event != null && holdTime >= 0) {
                val action = event.action
                // UP, CANCEL and any other action except DOWN and MOVE end the hold.
                if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                    val useCase = channelListViewModel.channels
                    val timer = useCase.emergencyCallTimer
                    if (timer != null) {
                        useCase.cancelTimer(timer)
                    }
                    // Cleared even when no timer was running, so a new press always starts from no
                    // timer.
                    useCase.emergencyCallTimer = null
                    timerRunning = false
                    Debugger.i("TABFRG", "EmergencLongPressListener CANCEL TIMER. Timer is Running = $timerRunning")
                } else if (!timerRunning) {
                    channelListViewModel.channels.launchEmergencyButtonTimer(holdTime.toLong(), false, null)
                    timerRunning = true
                    Debugger.i("TABFRG", "EmergencyLongPressListener START TIMER. Timer is Running = $timerRunning")
                }
            }

            // Returning false would leave the selector state on the button
            return true
        }
    }
}
