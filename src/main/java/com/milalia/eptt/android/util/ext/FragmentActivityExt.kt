/*
 * Extension helpers on FragmentActivity push screens into fragment containers, pop the back stack
 * and show toasts. Most show functions reuse the fragment already in R.id.fragmentContainer when
 * it has the wanted type, and otherwise build a new one. They then pass it to addAndAddToBackstack
 * under a fixed tag. That tag also names the back stack entry that isTopBackStackEntry compares.
 * Every transaction runs through AppUtils.inTransaction on supportFragmentManager.
 */
package com.milalia.eptt.android.util.ext

import android.content.Context
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.milalia.eptt.android.PttActivity
import com.milalia.eptt.android.fragment.AboutFragment
import com.milalia.eptt.android.fragment.AddContactToGroupFragment
import com.milalia.eptt.android.fragment.CreateGroupFragment
import com.milalia.eptt.android.fragment.EmailSupportFragment
import com.milalia.eptt.android.fragment.MessageComposeFragment
import com.milalia.eptt.android.fragment.OauthFragment
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment
import com.milalia.eptt.android.fragment.PlayBackFragment
import com.milalia.eptt.android.fragment.ViewImageFragment
import com.milalia.eptt.android.settings.SettingsFragment
import com.milalia.eptt.jcommon.Debugger
import app.layout.AppUtils
import com.syscom.eptt.android.R

/**
 * Tag and back stack name used by showSettingsFragment, so callers can test for it with
 * isTopBackStackEntry.
 */
const val MENU_FTAG_SETTINGS = "settings"

/**
 * True only when the back stack has at least one entry and the newest entry's name equals tag; an
 * empty stack gives false.
 */
fun FragmentActivity.isTopBackStackEntry(tag: String): Boolean {
  return if (supportFragmentManager.backStackEntryCount > 0 && supportFragmentManager.getBackStackEntryAt(
      supportFragmentManager.backStackEntryCount - 1
    ).name == tag
  ) {
    true
  } else
    false
}

fun FragmentActivity.showAboutFragment() {
  // If an AboutFragment is already visible under the "about" tag, the check in
  // addAndAddToBackstack turns a repeat call into an empty transaction.
  addAndAddToBackstack(supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? AboutFragment ?: AboutFragment(), "about", R.id.fragmentContainer)
}

fun FragmentActivity.showAddContactToGroupFragment(containerId: Int) {
  // The reuse lookup reads the main container, while the add goes to containerId.
  addAndAddToBackstack(supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? AddContactToGroupFragment ?: AddContactToGroupFragment(), "add contact to group", containerId)
}

fun FragmentActivity.showMessageComposeFragment(containerId: Int) {
  // An existing instance is reused only when targeting the main container; any other container
  // always gets a fresh fragment.
  addAndAddToBackstack(
    (if (containerId == R.id.fragmentContainer) {
      supportFragmentManager.findFragmentById(containerId) as? MessageComposeFragment ?: MessageComposeFragment()
    } else {
      MessageComposeFragment()
    }),
    "compose",
    containerId
  )
}

fun FragmentActivity.showCreateGroupFragment(containerId: Int) {
  addAndAddToBackstack(supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? CreateGroupFragment ?: CreateGroupFragment(), "create group", containerId)
}

fun FragmentActivity.showEmailSupportFragment() {
  addAndAddToBackstack(
    supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? EmailSupportFragment
      ?: EmailSupportFragment(), "email_support", R.id.fragmentContainer
  )
}

fun FragmentActivity.showOauthFragment(url: String, method: String) {
  // Replaces the main container's content without a back stack entry; url and method reach only a
  // newly built OauthFragment, not a reused one.
  replaceFragment(
    supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? OauthFragment ?: OauthFragment(url, method), "oauth"
  )
}

fun FragmentActivity.showPttButtonSettingFragment() {
  addAndAddToBackstack(
    supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PTTButtonSettingFragment
      ?: PTTButtonSettingFragment(), "bluetooth_fragment", R.id.fragmentContainer
  )
}

fun FragmentActivity.showPlayBackFragment(containerId: Int) {
  addAndAddToBackstack(
      supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PlayBackFragment ?: PlayBackFragment(),
      "playback",
      containerId)
}

fun FragmentActivity.showSettingsFragment() {
  addAndAddToBackstack(
    supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? SettingsFragment
      ?: SettingsFragment(), MENU_FTAG_SETTINGS, R.id.fragmentContainer
  )
}

fun FragmentActivity.showViewImageFragment(containerId: Int) {
  addAndAddToBackstack(
    supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ViewImageFragment
      ?: ViewImageFragment(), "view_image", containerId
  )
}

fun FragmentActivity.popBackStackAll() {
  // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the Immediate variant finishes
  // before returning.
  supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
}

/**
 * With the defaults a PttActivity gets setOffTabNavigation(true); keepTabNavigation = true passes
 * false, and updateTabNavigation = false leaves tabs alone.
 */
fun FragmentActivity.popFragmentAndNavBack(keepTabNavigation: Boolean = false, updateTabNavigation: Boolean = true) {
  if (updateTabNavigation) {
    (this as? PttActivity)?.let {
      it.setOffTabNavigation(!keepTabNavigation)
    }
  }
  // FragmentManager throws on a pop after state is saved, so here the pop is dropped and only
  // logged.
  if (!supportFragmentManager.isStateSaved) {
    supportFragmentManager.popBackStack()
  } else {
    Debugger.w("FRGACTEXT", "popFragmentAndNavBack skip $keepTabNavigation $updateTabNavigation")
  }
}

fun FragmentActivity.addOnBackPressedCallback(frag: Fragment, backPress: OnBackPressedCallback) {
  onBackPressedDispatcher.addCallback(frag, backPress)
}

/**
 * Adds to the main container without a back stack entry, so popping the stack will not remove it.
 */
fun FragmentActivity.addFragment(fragment: Fragment, tag: String) {
  AppUtils.inTransaction(supportFragmentManager) {
    add(R.id.fragmentContainer, fragment, tag)
  }
}

fun FragmentActivity.addAndAddToBackstack(fragment: Fragment, tag: String, containerId: Int) {
  AppUtils.inTransaction(supportFragmentManager) {
    // Adds when no fragment holds this tag yet or the given instance is not visible; a visible
    // fragment already under the tag results in an empty transaction.
    if (supportFragmentManager.findFragmentByTag(tag) == null || !fragment.isVisible) {
      Debugger.i("FRGACTEXT", "addAndAddToBackstack add f=$fragment")
      add(containerId, fragment, tag)
      setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
      setReorderingAllowed(true)
      addToBackStack(tag)
    }
  }
}

/**
 * Swaps out whatever is in the main container; no back stack entry is recorded.
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, tag: String) {
  AppUtils.inTransaction(supportFragmentManager) {
    replace(R.id.fragmentContainer, fragment, tag)
  }
}

/**
 * Top-level variant for callers holding only a Context; the activity extension below delegates to
 * it.
 */
fun showToast(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
  Toast.makeText(context, message, duration).show()
}

fun FragmentActivity.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
  showToast(this, message, duration)
}
