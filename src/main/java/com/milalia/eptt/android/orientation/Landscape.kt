/*
 * Manages the right-hand pane of a landscape layout. It records which screen that pane shows in
 * rightViewState and swaps tagged fragments in rightFragmentContainer through the activity's
 * support FragmentManager. showState maps a requested ViewState to a fixed tag and goes through
 * showFragment, which removes any fragment already under that tag before an extension call adds
 * the new one. refreshRightFragment is the fallback: it shows the stored map fragment when the map
 * is enabled and a splash fragment otherwise. dismiss rechecks feature flags and detaches panels
 * that are no longer allowed, and the map can only appear after attachMap has stored it.
 */
package com.milalia.eptt.android.orientation

import app.orientation.ViewController
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.call3.CoreFacade
import com.milalia.eptt.core.common.FeatureKey
import com.syscom.eptt.android.R
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.fragment.MapFragment
import com.milalia.eptt.android.fragment.SplashFragment
import com.milalia.eptt.android.util.ext.popFragmentAndNavBack
import com.milalia.eptt.android.util.ext.showAddContactToGroupFragment
import com.milalia.eptt.android.util.ext.showCreateGroupFragment
import com.milalia.eptt.android.util.ext.showMessageComposeFragment
import com.milalia.eptt.android.util.ext.showPlayBackFragment
import com.milalia.eptt.android.util.ext.showViewImageFragment
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger

/**
 * baseFragment is a mutable nullable reference. Every fragment operation goes through its
 * activity, so while it or its activity is null, each call that touches fragments does nothing.
 */
class Landscape(
    var baseFragment: BaseFragment?,
    private val commonUseCase: CoreFacade,
    private val viewStateManager: AppViewStateManager) : ViewController {

    /**
     * This is set only by attachMap. While it is null, refreshRightFragment adds no map but still
     * records the map state.
     */
    private var mapFragment: MapFragment? = null
    /**
     * Only showFragment and refreshRightFragment write this field, and they do so after their
     * transaction is issued or skipped, not after it has run.
     */
    private var rightViewState : ViewState = ViewState.SplashViewState.INSTANCE

    override fun getViewState(): ViewState {
        return rightViewState
    }
    /**
     * The result is a string resource id naming the current right screen. Splash, and any state
     * not listed, gives null.
     */
    override fun getPageIndex(): Int? {
        return when {
            rightViewState == ViewState.MapViewState.INSTANCE -> { R.string.map_fragment}
            rightViewState == ViewState.ComposeViewState.INSTANCE -> { R.string.newMessageChannelName}
            rightViewState == ViewState.ViewImageViewState.INSTANCE -> { R.string.view_image}
            rightViewState == ViewState.PlaybackViewState.INSTANCE -> { R.string.playback_toolbar_title}
            rightViewState == ViewState.AddContactToGroupViewState.INSTANCE -> { R.string.add_contact_frg}
            rightViewState == ViewState.CreateGroupViewState.INSTANCE -> { R.string.create_group}
            else -> null
        }
    }

    /**
     * This method detaches rather than removes, so a hidden panel stays known to the
     * FragmentManager under its tag. Back stack entries are matched by name, and that name is the
     * tag used in showState.
     */
    override fun dismiss() {
        Debugger.i("LA", "checkRightFragment")
        baseFragment?.activity?.supportFragmentManager?.let { fm ->
            if (fm.backStackEntryCount > 0) {
                for (i in 0 until fm.backStackEntryCount) {
                    val be = fm.getBackStackEntryAt(i)
                    // This flag is reset for every entry, so only a compose or view_image entry
                    // reaches the readiness test below.
                    var needCheck = false
                    Debugger.i("LA", "checkRightFragment found tag=${be.name} f=$be")
                    be.name?.let { tag ->
                        when (tag) {
                            "create group", "add contact to group" -> {
                                // Group panels stay only while FK_ALLOW_LM_GROUPS is on together with
                                // FK_SHOW_GROUPS or FK_SHOW_CHANNELS.
                                if (!(commonUseCase.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS) && (commonUseCase.isFeatureEnabled(FeatureKey.FK_SHOW_GROUPS) || commonUseCase.isFeatureEnabled(FeatureKey.FK_SHOW_CHANNELS)))) {
                                    hideRightFragment(be.name, false)
                                }
                            }
                            "view_image", "compose" -> {
                                needCheck = true
                            }
                            "playback" -> {
                                // Playback stays only while FK_SHOW_RECENT is on and the feature value
                                // is above zero; a null value counts as zero.
                                if (!(commonUseCase.isFeatureEnabled(FeatureKey.FK_SHOW_RECENT) && (commonUseCase.getFeatureValue()?.toInt() ?: 0) > 0)) {
                                    hideRightFragment(be.name, false)
                                }
                            }
                        }
                        // Compose and the image viewer are kept only while isFeatureReady is true.
                        // Otherwise they are detached here, after the when has set the flag.
                        if (needCheck && !commonUseCase.isFeatureReady()) {
                            hideRightFragment(be.name, false)
                        }
                    }
                }
            }
        }

        // This second pass looks at fragments currently added, not at the back stack. The map is
        // found by the tag "map" that refreshRightFragment gives it.
        baseFragment?.activity?.supportFragmentManager?.fragments?.forEach {
            when (it.tag) {
                "map" -> {
                    if (!commonUseCase.isMapEnabled()) {
                        hideRightFragment(it.tag, false)
                        // isMapEnabled is false at this point, so refreshRightFragment takes its
                        // splash branch and fills the emptied pane with the splash fragment.
                        refreshRightFragment()
                    }
                }
            }
        }
    }

    /**
     * The fragment is popped through the activity extension first, and then the fallback state is
     * recorded. closeLandScapeIfSmaller is passed straight through to that extension.
     */
    override fun popFragment(closeLandScapeIfSmaller: Boolean) {
        Debugger.i("LA", "popRightFragment state=${rightViewState.name} fromOffTab=$closeLandScapeIfSmaller")
        baseFragment?.activity?.let { activity ->
            activity.popFragmentAndNavBack(false, closeLandScapeIfSmaller)
        }
        // leaving the image viewer goes back to compose, anything else goes back to the map
        if (rightViewState == ViewState.ViewImageViewState.INSTANCE) {
            // For example, leaving the image viewer asks for Compose. showFragment sees that the
            // name differs from ViewImage and recreates compose. Both calls pass force=false, so a
            // target equal to the current state is skipped.
            showState(ViewState.ComposeViewState.INSTANCE, false, false)
        } else {
            // Map is not one of the panel cases, so showState sends it to its else branch, which
            // ends in refreshRightFragment.
            showState(ViewState.MapViewState.INSTANCE, false, false)
        }
    }

    override fun showState(state: ViewState?, detachExisting: Boolean, force: Boolean) {
        val vsmState = viewStateManager.currentViewState
        // While the overall screen is one of these six states, the request is only logged and
        // rightViewState keeps its old value.
        if (vsmState == ViewState.AboutViewState.INSTANCE ||
            vsmState == ViewState.AutoCallTesterViewState.INSTANCE ||
            vsmState == ViewState.EmailSupportViewState.INSTANCE ||
            vsmState == ViewState.LegalViewState.INSTANCE ||
            vsmState == ViewState.PTTButtonViewState.INSTANCE ||
            vsmState == ViewState.SettingsViewState.INSTANCE) {
            Debugger.i("LA", "showRightFragment ignore vsmState=${viewStateManager.currentViewState.name} detachExisting=${detachExisting} prevRightViewState=${rightViewState.name} rightViewState=${state?.name} force=$force")
        } else {
            Debugger.i("LA", "showRightFragment vsmState=${viewStateManager.currentViewState.name} detachExisting=${detachExisting} prevRightViewState=${rightViewState.name} rightViewState=${state?.name} force=$force")
            // Each panel state has a fixed tag, and dismiss and hideRightFragment match on that
            // tag.
            when (state) {
                ViewState.ComposeViewState.INSTANCE -> {
                    showFragment(state, "compose", force) {
                        baseFragment?.activity?.let {
                            it.showMessageComposeFragment(R.id.rightFragmentContainer)
                        }
                    }
                }
                ViewState.ViewImageViewState.INSTANCE -> {
                    showFragment(state, "view_image", force) {
                        baseFragment?.activity?.let {
                            it.showViewImageFragment(R.id.rightFragmentContainer)
                        }
                    }
                }
                ViewState.PlaybackViewState.INSTANCE -> {
                    showFragment(state, "playback", force) {
                        baseFragment?.activity?.let {
                            it.showPlayBackFragment(R.id.rightFragmentContainer)
                        }
                    }
                }
                ViewState.AddContactToGroupViewState.INSTANCE -> {
                    showFragment(state, "add contact to group", force) {
                        baseFragment?.activity?.let {
                            it.showAddContactToGroupFragment(R.id.rightFragmentContainer)
                        }
                    }
                }
                ViewState.CreateGroupViewState.INSTANCE -> {
                    showFragment(state, "create group", force) {
                        baseFragment?.activity?.let {
                            it.showCreateGroupFragment(R.id.rightFragmentContainer)
                        }
                    }
                }
                else -> {
                    // Any other non-null state, Map and Splash included, ends in
                    // refreshRightFragment. That call shows the map or the splash depending on
                    // isMapEnabled, not on the state that was asked for.
                    if (state != null) {
                        refreshRightFragment()
                    }
                    // A null state means the cached state is shown again. The recursion is at most
                    // one level deep, because rightViewState is never null. A cached panel is then
                    // skipped by showFragment as unchanged, while a cached map or splash refreshes
                    // the pane.
                    if (state == null) {
                        Debugger.i("LA", "showRightFragment show cached state=${rightViewState}")
                        showState(rightViewState, false, false)
                    }
                }
            }
        }
    }

    /**
     * This only stores the reference and logs its flags. The fragment goes into the container
     * later, through refreshRightFragment.
     */
    override fun attachMap(mapFragment: MapFragment) {
        this.mapFragment = mapFragment
        printFragment(mapFragment)
    }

    /**
     * When remove is false the fragment is detached; when it is true the fragment is removed.
     * Nothing happens if no fragment carries the tag, if the state is saved, or if the right
     * container is missing.
     */
    fun hideRightFragment(tag: String?, remove: Boolean) {
        baseFragment?.activity?.supportFragmentManager?.let { fm ->
            fm.runIfViewReady("hideRightFragmentByTag") {
                fm.findFragmentByTag(tag)?.let { f ->
                    Debugger.i("LA", "hideRightFragmentByTag found tag=$tag f=$f remove=$remove")
                    val ft = fm.beginTransaction()
                    ft.setReorderingAllowed(true)
                    if (!remove) {
                        ft.detach(f)
                    } else {
                        // Pending transactions are flushed before the removal is staged, so
                        // earlier commits are applied to the manager first.
                        fm.executePendingTransactions()
                        ft.remove(f)
                    }
                    ft.commit()
                }
            }
        }
    }

    private fun printFragment(f: Fragment?) {
        if (f == null) {
            Debugger.i("LA", "printFragment null")
        } else {
            Debugger.i("LA", "printFragment f=$f isVisible=${f.isVisible} isHidden=${f.isHidden} isDetached=${f.isDetached} isAdded=${f.isAdded} isRemoving=${f.isRemoving} isInLayout=${f.isInLayout}")
        }
    }

    // runs the block only while the state is not saved and the right container exists
    private fun FragmentManager.runIfViewReady(tag: String, block: () -> Unit): Boolean {
        // The right container exists only in the landscape layout. Without it, there is no target
        // for the transactions.
        val view = baseFragment?.activity?.findViewById<FragmentContainerView>(R.id.rightFragmentContainer)
        // Committing after the state has been saved throws IllegalStateException, so such work is
        // skipped and logged instead. The Boolean result is ignored by every caller shown.
        return if (!isStateSaved && view != null) {
            block()
            true
        } else {
            Debugger.w("LA", "Skipped process $tag v=$view")
            false
        }
    }

    private fun showFragment(state : ViewState, tag: String, force: Boolean, block: () -> Unit) {
        // States are compared by name. For example, a request for Compose while Compose is already
        // shown returns here unless force is set.
        if (!force && rightViewState.name == state.name) {
            Debugger.i("LA", "showFragment skip force=$force ${rightViewState.name} -> ${state.name}")
            return
        }
        // Any panel other than the image viewer first removes a lingering view_image fragment. For
        // view_image itself, the next line already removes it.
        if (tag != "view_image") {
            hideRightFragment("view_image", true)
        }
        // Any old fragment under the same tag is removed, so the new fragment added by block does
        // not sit beside a stale copy.
        hideRightFragment(tag, true)
        block()
        // The state is recorded even if block did nothing because the activity was null.
        rightViewState = state
    }

    fun refreshRightFragment() {
        if (this.commonUseCase.isMapEnabled()) {
                printFragment(mapFragment)
                baseFragment?.activity?.supportFragmentManager?.let { fm ->
                    fm.runIfViewReady("showRightMapFragment") {
                        Debugger.i("LA", "showRightMapFragment mapFragment=$mapFragment findByTag=${fm.findFragmentByTag("map")}")
                        mapFragment?.let { f ->
                            val ft = fm.beginTransaction()
                            // Pending transactions are flushed only while the activity is at least
                            // resumed. Before that, the new transaction is simply queued behind
                            // them.
                            if (baseFragment?.activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                                fm.executePendingTransactions()
                            }
                            ft.setReorderingAllowed(true)
                            // a detached map has to be attached again before it is put back
                            if (f.isDetached) {
                                ft.attach(f)
                            }
                            // The map goes in under the tag "map", which the second pass of
                            // dismiss looks for.
                            ft.replace(R.id.rightFragmentContainer, f, "map")
                            ft.commit()
                        }
                        // This line runs only when the view was ready, and it runs even when
                        // mapFragment is null.
                        rightViewState = ViewState.MapViewState.INSTANCE
                    }
                }
        } else {
            // When the map is disabled, the pane falls back to the splash screen.
            val viewState: ViewState = ViewState.SplashViewState.INSTANCE
            // The bundle becomes the splash fragment's arguments and turns its progress indicator
            // off.
            val b = Bundle(1).apply {
                putBoolean("showProgress", false)
            }
            baseFragment?.activity?.supportFragmentManager?.let { fm ->
                fm.runIfViewReady("showRightFragment") {
                    fun isValidRightViewState(state: ViewState?) : Boolean {
                        Debugger.i("LA", "isValidRightViewState state=${state?.name}")
                        return when(state) {
                            ViewState.AddContactToGroupViewState.INSTANCE -> true
                            ViewState.GroupMembersViewState.INSTANCE -> true
                            ViewState.ChannelListViewState.INSTANCE -> true
                            ViewState.ComposeViewState.INSTANCE -> true
                            ViewState.ViewImageViewState.INSTANCE -> true
                            ViewState.ContactListViewState.INSTANCE -> true
                            ViewState.CreateGroupViewState.INSTANCE -> true
                            ViewState.GroupListViewState.INSTANCE -> true
                            ViewState.MapViewState.INSTANCE -> true
                            ViewState.MessageViewState.INSTANCE -> true
                            ViewState.PlaybackViewState.INSTANCE -> true
                            ViewState.RecentsListViewState.INSTANCE -> true
                            ViewState.SplashViewState.INSTANCE -> true
                            else -> false
                        }
                    }
                    if (isValidRightViewState(viewState) && viewState != ViewState.MapViewState.INSTANCE) {
                        // A splash is added only if none is already tagged "splash".
                        // rightViewState is set to splash either way.
                        if (fm.findFragmentByTag("splash") == null) {
                            Debugger.i("LA", "showRightFragment state=${viewState.name} tag=splash frag=${SplashFragment::class.java}")
                            val ft = fm.beginTransaction()
                            ft.setReorderingAllowed(true)
                            ft.replace(R.id.rightFragmentContainer, SplashFragment::class.java, b, "splash")
                            ft.commit()
                        }
                        rightViewState = viewState
                    }
                }
            }
        }
    }
}
