/*
 * Abstract base fragment that ties a screen to a fixed ViewState and injects the permission
 * factory, call facade and view-state manager. It also exposes view models shared across the
 * activity, all built from viewModelFactory. permissionFactory is pointed at this fragment in
 * onAttach and onResume and cleared in onPause, so permission requests go to the resumed fragment.
 * onResume also refreshes and enables the options menu, and onStop hides the keyboard. Helpers
 * read the package version, manage menus and search views, and decide when this screen's state
 * becomes current. Others forward dialogs, toasts and snackbars to the host.
 */
package com.milalia.eptt.android.di.base

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.activityViewModels
import app.viewmodel.AudioPathViewModel
import com.milalia.eptt.android.permissions.PermissionFactory
import util.showToast
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.ActivationViewModel
import com.milalia.eptt.android.viewmodel.CallDetailViewModel
import com.milalia.eptt.android.viewmodel.CallViewModel
import com.milalia.eptt.android.viewmodel.CallWidgetViewModel
import com.milalia.eptt.android.viewmodel.ChannelListViewModel
import com.milalia.eptt.android.viewmodel.ListManagerViewModel
import com.milalia.eptt.android.viewmodel.MessageViewModel
import com.milalia.eptt.android.viewmodel.PttActivityViewModel
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject
import app.observers.ObserverDispatcher
import app.observers.ViewStateProvider
import settingstring.ComponentSetting
import app.ui3.AppUiKt
import app.swipe.SnackbarHelper
import app.call3.CoreFacade

/**
 * Each subclass passes the ViewState it stands for, which getViewState returns unchanged.
 */
abstract class BaseFragment(private val screenViewState: ViewState) : ESChatDaggerFragment(), ViewStateProvider {

    override fun getViewState(): ViewState = screenViewState
    lateinit var permissionFactory: PermissionFactory
        @Inject set

    lateinit var commonUsc: CoreFacade
        @Inject set

    /**
     * Each view model comes from the activity's store through viewModelFactory, so every fragment
     * of the same activity gets the same instance; reading one before the fragment is attached
     * throws.
     */
    val callViewModel: CallViewModel by activityViewModels { viewModelFactory }
    val callWidgetViewModel: CallWidgetViewModel by activityViewModels { viewModelFactory }
    val messageViewModel: MessageViewModel by activityViewModels { viewModelFactory }
    val callDetailViewModel: CallDetailViewModel by activityViewModels { viewModelFactory }
    val audioPathViewModel: AudioPathViewModel by activityViewModels { viewModelFactory }
    val pttActivityViewModel: PttActivityViewModel by activityViewModels { viewModelFactory }
    val activationViewModel: ActivationViewModel by activityViewModels { viewModelFactory }
    val channelListViewModel: ChannelListViewModel by activityViewModels { viewModelFactory }
    val listManagerViewModel: ListManagerViewModel by activityViewModels { viewModelFactory }

    lateinit var viewStateManager: AppViewStateManager
        @Inject set

    open fun isViewStateActive(): Boolean {
        // Because && binds tighter than ||, this reads as (attached and the call view model's
        // state matches) or the orientation manager's state matches, so the second test can
        // succeed even while detached.
        return activity != null && callViewModel.viewState.value == viewState || orientationManager.viewState == viewState
    }

    fun isCallInProgress(): Boolean {
        // True if the fragment is visible, even when its view state is not the active one.
        return isVisible || isViewStateActive()
    }

    /** A full-screen view hides the activity's action bar; it stays while a call is in progress. */
    fun setFullScreenActionBar(inCall: Boolean) {
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.run { if (inCall) show() else hide() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        permissionFactory.setFragment(this)
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // Registers again, since onPause cleared the registration when the fragment was last
        // paused.
        permissionFactory.setFragment(this)
        // The menu is invalidated first and options-menu participation is enabled afterwards, on
        // every resume.
        invalidateOptionsMenuSafely()
        this.setHasOptionsMenu(true)
    }

    override fun onPause() {
        super.onPause()

        activity?.closeContextMenu()
        activity?.closeOptionsMenu()

        // Unregisters this fragment from permissionFactory. Registration happens in onAttach
        // and again in onResume.
        permissionFactory.setFragment(null)
    }

    /**
     * Resolves the package through the fragment's context, then resolves it again by that name
     * through the application context. Returns null when detached, when any step yields null, or
     * when the name is not found, because that exception is swallowed.
     */
    fun getPackageInfo(): PackageInfo? {
        var info: PackageInfo? = null
        try {
            val ctx = context ?: return null
            val pm1 = ctx.packageManager ?: return null
            val pi = pm1.getPackageInfo(ctx.packageName, 0) ?: return null
            val ctx2 = ctx.applicationContext ?: return null
            val pm2 = ctx2.packageManager ?: return null
            info = pm2.getPackageInfo(pi.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return info
    }

    fun getVersionCode(): Int {
        val info = getPackageInfo()
        // Returns -1 without package info; otherwise the long version code is narrowed to Int, so
        // values above Int range wrap.
        return if (info == null) -1 else PackageInfoCompat.getLongVersionCode(info).toInt()
    }

    fun getVersionLabel(): String? {
        // Example: versionName "2.1" and code 45 give "v2.1.45"; with no package info it falls
        // back to the unknown string, or null when detached.
        return getPackageInfo()?.run { "v" + versionName + "." + getVersionCode() }
            ?: context?.getString(R.string.unknown)
    }

    fun invalidateOptionsMenuSafely() {
        try {
            activity?.let {
                // activity is non-null inside let, and isAdded guards against invalidating from a
                // fragment that has been removed; any exception is logged, not rethrown.
                if (isAdded) {
                    activity!!.invalidateOptionsMenu()
                }
            }
        } catch (e: Exception) {
            Debugger.w("BF", "invalidateOptionsMenu $e")
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Only logs each item's title, id, visibility and enabled state; no item is changed here.
        val menuSize = menu.size()
        Debugger.v("BF", "onPrepareOptionsMenu size=$menuSize f=$this")
        for (i in 0 until menuSize) {
            menu.getItem(i)?.let {
                Debugger.v("BF", "onPrepareOptionsMenu item[$i] title=${it.title} id=${it.itemId} isVisible=${it.isVisible} isEnabled=${it.isEnabled}")
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.v("BF", "onCreateOptionsMenu $this")
    }

    open fun removeCallObservers() {
        // viewLifecycleOwner throws when no view exists, so call this only between view creation
        // and destruction.
        pttActivityViewModel.offTabNavigation.removeObservers(viewLifecycleOwner)
        callDetailViewModel.callDetailLiveData.removeObservers(
            viewLifecycleOwner
        )
        callDetailViewModel.callLiveData.removeObservers(this.viewLifecycleOwner)
    }

    open fun observeOffTabNavigation() {
        Debugger.v("BF", "observeOffTabNavigation")
        pttActivityViewModel.offTabNavigation
            .observe(viewLifecycleOwner, ObserverDispatcher(this, 0))
    }

    /** Hides the soft keyboard if a view of the activity has focus. */
    fun hideKeyboard() {
        activity?.run {
            val view = currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /** Terminate App */
    fun killApp(activity: Activity?, famousLastWords: String) {
        // With a null activity nothing is terminated; the reason is only logged as an error.
        activity?.let { AppUiKt.terminateApp(it, commonUsc, famousLastWords) }
            ?: Debugger.e("BF", "Failed: killMe reason=$famousLastWords")
    }

    fun collapseSearchView(
        item: MenuItem,
        callback: (query: String?, selectAction: Long) -> Unit
    ) {
        // When the action view is not a SearchView, nothing is collapsed, but the callback below
        // still runs.
        val sv = item.actionView as? SearchView
        sv?.run {
            setIconified(true)
            item.collapseActionView()
            clearFocus()
            hideKeyboard()
        }
        // The callback always receives a null query and 0, clearing any search state the caller
        // holds.
        callback(null, 0);
    }

    fun updatePttButtonDisplay() {
        // isPttPressable is only logged; just canStartCall decides the update below.
        val canPressAnyPttButton: Boolean = callViewModel.originateCall().isPttPressable()
        val canStartCallFromView = callViewModel.originateCall().canStartCall()

        Debugger.i(
            "BF",
            "updatePttButtonDisplay isPttPressable=$canPressAnyPttButton canStartCall=$canStartCallFromView" +
                    " viewState=${viewState.name}"
        )

        // This screen's view state becomes current only when a call can start and the manager is
        // not locked.
        if (canStartCallFromView) {
            if (viewStateManager.locked.not()) {
                viewState.let { vs -> viewStateManager.currentViewState = vs }
            }
        }
    }

    fun updateAppSwitcherMenu(item: MenuItem?, configuration: Configuration?) {
        item?.apply {
            val componentSettings: String? = configuration?.appSwitcher?.use
            // Visibility follows the setting's validity; the title becomes the last parsed part
            // and otherwise stays unchanged.
            this.isVisible = ComponentSetting.isValid(componentSettings)
            val parts: Array<String>? = ComponentSetting.parseParts(componentSettings)
            if (parts != null && parts.isNotEmpty()) {
                this.title = parts.last()
            }
        }
    }

    fun buildLandscapeTitle(title_: String?, subTitle: String): String {
        // Example: title "Alpha" with subTitle "Bob" passes " [Bob]" as the second argument; an
        // empty subTitle passes "".
        return getString(R.string.landscapeScreenTitle, title_, if (subTitle.isNotEmpty()) " [$subTitle]" else "")
    }

    /** Shows [msg] in a snackbar on the host activity. */
    fun showSnackbar(msg: String) {
        SnackbarHelper.showSnackbar(this.activity, msg, 0, 16)
    }

    /**
     * length defaults to 0 and is passed straight to showToast; nothing is shown when detached.
     */
    fun showMessage(message: String, length: Int = 0) {
        activity?.showToast(message, length)
    }

    fun dismissDialog(tag: String) {
        dialogFactory.dismissDialog(tag)
    }

    /**
     * The default negative text is read when the call is made, so it is null if the fragment has
     * no context.
     */
    fun showDialog(
        title: String,
        message: String,
        positiveText: String,
        negativeText: String? = context?.getString(R.string.cancel)
    ) {
        dialogFactory.showNoOpDialog(title, message, positiveText, negativeText)
    }

    fun showSigningInDialog(title: String?, message: String?) {
        dialogFactory.showProgressDialog(title, message, true, "SIGNING_IN")
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
