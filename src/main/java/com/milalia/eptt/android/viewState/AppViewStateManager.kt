/*
 * Keeps one current ViewState for the app, fed by fragment lifecycle events through
 * fragmentCallbacks and by navigation changes through onDestinationChanged. Each assignment to
 * currentViewState is logged and pushed to the registered listeners. When a fragment with a
 * non-tab state resumes, the manager locks and saves the state it replaced in lastViewState, and
 * while locked it ignores resumes of other non-tab fragments. When that fragment's view is
 * destroyed, the lock is released and the saved state comes back (or Settings for nested settings
 * screens).
 */
package com.milalia.eptt.android.viewState

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.preference.ListPreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import app.call3.CoreFacade
import app.observers.ViewStateProvider
import util.CallbackRegistry
import com.google.android.gms.maps.SupportMapFragment
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.di.base.BaseWidgetFragment
import com.milalia.eptt.android.dialog.BaseDialog
import com.milalia.eptt.android.dialog.ContactInfoDialog
import com.milalia.eptt.android.eschatwidget.AudioPathWidgetFragment
import com.milalia.eptt.android.eschatwidget.ExpandedCallWidgetFragment
import com.milalia.eptt.android.fragment.MapButtonsFragment
import com.milalia.eptt.android.fragment.MapConfigurationFragment
import com.milalia.eptt.android.fragment.MapContextsFragment
import com.milalia.eptt.android.fragment.SplashFragment
import com.milalia.eptt.android.fragment.TabFragment
import com.milalia.eptt.android.navigation.ESChatScreen
import com.milalia.eptt.android.settings.SettingsFragment
import com.milalia.eptt.jcommon.Debugger

class AppViewStateManager(private val common: CoreFacade) : NavController.OnDestinationChangedListener {

  val listeners = CallbackRegistry<ViewStateListener>()
  /**
   * True while a non-tab screen owns the view state; set in onFragmentResumed and cleared in
   * onFragmentViewDestroyed.
   */
  var locked = false
    set(value) {
      field = value
      Debugger.i(TAG, "lock $value")
    }
  var currentViewState: ViewState = ViewState.UnknownViewState.INSTANCE
    set(value) {
      Debugger.i(TAG, "changing view state ${field.name} -> ${value.name}")
      field = value
      // Listeners get the new value; with no equality check, assigning the same state notifies
      // again.
      listeners.notify { onViewStateChanged(currentViewState) }
    }
  private var lastViewState: ViewState? = null

  interface ViewStateListener {
    fun onViewStateChanged(viewState: ViewState?)
  }

  /**
   * Even a null input becomes CallDetailViewState under this override; an unbound service or a
   * null hasActiveCalls leaves the input as given.
   */
  private fun updateLastViewState(viewState: ViewState?) {
    var lastState = viewState
    // Without FK_SHOW_CHANNELS, an active call forces the state to restore to CallDetailViewState.
    if (!common.canShowChannels()) {
      if (ESChatServiceConnection.bound
        && true == ESChatServiceConnection.coreManager?.service?.coreManager?.callManager?.hasActiveCalls()
      ) {
        lastState = ViewState.CallDetailViewState.INSTANCE
      }
    }
    lastViewState = lastState
  }

  val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
   override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
     Debugger.i(TAG, "onFragmentAttached $f")
   }
   override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
     Debugger.i(TAG, "onFragmentPause $f")
   }
   override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
     Debugger.i(TAG, "onFragmentResume $f lockStatus=$locked")
     // These fragment types never change the view state on resume, whatever the lock.
     if (f is TabFragment || f is BaseDialog ||
       f is  ContactInfoDialog || f is MapButtonsFragment || f is MapContextsFragment ||
       f is MapConfigurationFragment || f is ExpandedCallWidgetFragment || f is AudioPathWidgetFragment ||
       f is SupportMapFragment || f is ListPreferenceDialogFragmentCompat || f is SplashFragment) {
       return
     }
     // While locked, only a ViewStateProvider whose state is a tab state other than Compose gets
     // through; non-providers, Compose and non-tab states are dropped.
     if ((locked && (f as? ViewStateProvider)?.viewState.let { it == null || it == ViewState.ComposeViewState.INSTANCE || !it.tabState })) {
       return
     }

     val newState = when (f) {
       is ViewStateProvider -> {
         // Example: current state A, a provider with non-tab state B resumes, giving locked =
         // true, lastViewState = A, current = B. A tab provider instead unlocks and passes null.
         locked = !(f.viewState.tabState)
         updateLastViewState(if (f.viewState.tabState) null else currentViewState)
         f.viewState
       }
       is SettingsFragment -> {
         // Reached only for a SettingsFragment that is not a ViewStateProvider, and only when
         // unlocked, since the locked check above returns for non-providers.
         locked = true
         updateLastViewState(this@AppViewStateManager.currentViewState)
         ViewState.SettingsViewState.INSTANCE
       }
       else -> {
         // Any other fragment sets Unknown and leaves the lock as it was.
         ViewState.UnknownViewState.INSTANCE
       }
     }
     currentViewState = newState
   }
   override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
     // Widget fragments are skipped, so their teardown never unlocks or restores.
     if (f is BaseWidgetFragment) return
     Debugger.i(TAG, "onFragmentViewDestroyed $f l=$locked ${lastViewState?.name}")

     // A non-tab BaseFragment ends the lock it took on resume; any preference screen unlocks
     // regardless.
     if ((locked && f is BaseFragment && !f.viewState.tabState) || f is PreferenceFragmentCompat)
       locked = false

     // Continuing the example, when B's view is destroyed the state goes back to A. Nested
     // settings return to Settings, and tab screens change nothing. lastViewState is not cleared
     // after use.
     if (!locked) {
       (f as? BaseFragment)?.apply {
         when {
           !viewState.tabState && !viewState.nestedSetting -> {
             lastViewState?.let {
               this@AppViewStateManager.currentViewState = it
             }
           }

           viewState.nestedSetting -> {
             this@AppViewStateManager.currentViewState = ViewState.SettingsViewState.INSTANCE
           }

           else -> Unit
         }
       } ?: run {
         // This block runs only for non-BaseFragment instances, because apply returns its non-null
         // receiver.
         if (f is PreferenceFragmentCompat) {
           lastViewState?.let {
             currentViewState = it
           }
         }
       }
     }
   }
  }

  /**
   * Destinations with no matching ESChatScreen leave the state alone; this path touches neither
   * the lock nor lastViewState.
   */
  override fun onDestinationChanged(controller: NavController, destination: NavDestination, bundle: Bundle?) {
    val screen = ESChatScreen.fromId(destination.id)
    Debugger.i(TAG, "onDestinationChanged ${screen?.name}")
    screen?.run { this@AppViewStateManager.currentViewState = viewState }
  }

  companion object {
    private const val TAG = "AVSM"
  }
}

/** The view state a navigation screen stands for; the empty start screen has none. */
private val ESChatScreen.viewState: ViewState
  get() = when (this) {
    // With no else branch this when must cover every ESChatScreen, so a new screen will not
    // compile until it gets a case here.
    ESChatScreen.Splash -> ViewState.SplashViewState.INSTANCE
    ESChatScreen.Activation -> ViewState.ActivationViewState.INSTANCE
    ESChatScreen.OauthScreen -> ViewState.OauthViewState.INSTANCE
    ESChatScreen.EmptyScreen -> ViewState.UnknownViewState.INSTANCE
    ESChatScreen.ContactList -> ViewState.ContactListViewState.INSTANCE
    ESChatScreen.ChannelList -> ViewState.ChannelListViewState.INSTANCE
    ESChatScreen.MessageList -> ViewState.MessageViewState.INSTANCE
    ESChatScreen.Compose -> ViewState.ComposeViewState.INSTANCE
    ESChatScreen.RecentList -> ViewState.RecentsListViewState.INSTANCE
    ESChatScreen.Playback -> ViewState.PlaybackViewState.INSTANCE
    ESChatScreen.CallDetail -> ViewState.CallDetailViewState.INSTANCE
    ESChatScreen.Settings -> ViewState.SettingsViewState.INSTANCE
    ESChatScreen.PttButtonSetting -> ViewState.PTTButtonViewState.INSTANCE
    ESChatScreen.AutoTest -> ViewState.AutoCallTesterViewState.INSTANCE
    ESChatScreen.EmailSupport -> ViewState.EmailSupportViewState.INSTANCE
    ESChatScreen.About -> ViewState.AboutViewState.INSTANCE
    ESChatScreen.AudioPath -> ViewState.AudioPathWidgetViewState.INSTANCE
    ESChatScreen.LegalNotice -> ViewState.LegalViewState.INSTANCE
  }
