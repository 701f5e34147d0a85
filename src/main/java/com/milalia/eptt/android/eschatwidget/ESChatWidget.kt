/*
 * A floating call and chat widget, hosted in a PttActivity, that switches between a draggable
 * minimized bubble and an expanded panel holding widget fragments. Each mode assignment refreshes
 * the title, subtitle and colour, asks for a visibility change and may force the widget open or
 * shut. setExpanded then rebuilds the root layout's constraints, shows or removes fragments and
 * notifies listeners. Visibility requests go into a StateFlow that is collected once onCreate has
 * run, so the latest request wins. The bubble's position is first set after the first global
 * layout, checked against the screen size, and stored in shared preferences under keys that depend
 * on orientation.
 */
package com.milalia.eptt.android.eschatwidget

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import util.CallbackRegistry
import app.contacts.NavClickListener
import com.google.android.material.expandable.ExpandableTransformationWidget
import com.google.android.material.expandable.ExpandableWidgetHelper
import com.milalia.eptt.android.PttActivity
import com.milalia.eptt.android.di.base.BaseWidgetFragment
import com.milalia.eptt.android.util.ext.popFragmentAndNavBack
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.injection.ClickActionTask
import app.swipe.DragTouchListener
import app.layout.AppUtils
import app.widget.WidgetShowTask
import app.widget.WidgetTransitionListener

/**
 * The view must be inflated with a PttActivity context, because init casts the context and
 * registers the widget as an observer of that activity's lifecycle.
 */
class ESChatWidget(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs), ExpandableTransformationWidget, DefaultLifecycleObserver {
    companion object {
        private const val TAG = "EWT"
    }

    /**
     * Assigned in init; every lazy binding below reads it, so none of them can be touched before
     * init finishes.
     */
    lateinit var hostingActivity: PttActivity
    /**
     * Holds the expanded flag and the expanded component id hint; isExpanded and the hint
     * accessors only read or write this helper.
     */
    private lateinit var expandedWidgetHelper: ExpandableWidgetHelper

    /**
     * Set to true when a collapse launches fragment removal; this class reads it only for logging.
     */
    var loading = false
    /**
     * While true, a tap no longer toggles expansion in clickableToExpand modes.
     */
    private var isUserSortMode: Boolean = false
    /**
     * Checked in onStart: when true, a ClickActionTask for the current mode is posted and the flag
     * is cleared.
     */
    var pendingSwapFragment: Boolean = false

    /**
     * Receives onModeChanged from changeMode and updateCallMode, and onExpandedChanged from
     * setExpanded.
     */
    val listeners = CallbackRegistry<Listener>()
    /**
     * These views belong to the activity's binding, not to this layout, so the widget only updates
     * text and colour it does not own.
     */
    private val title: TextView by lazy { hostingActivity.binding.tvWidgetTitle }
    private val subtitle: TextView by lazy { hostingActivity.binding.tvWidgetSubtitle }
    private val fragmentContainer: FragmentContainerView by lazy {
        hostingActivity.binding.eschatWidgetFragmentContainer
    }
    /**
     * A StateFlow conflates values, so repeating the same visibility emits nothing new; the
     * collector started in onCreate applies whichever value is current.
     */
    private val visibilityFlow = MutableStateFlow(false)

    /**
     * Worked out after the first global layout as the layout position taken modulo the screen
     * size; used as the fallback for any rejected position.
     */
    private var defaultPos: Pair<Float, Float> = Pair(0f, 0f)
    /**
     * The last accepted bubble position, or defaultPos after a rejected one.
     */
    var userPos: Pair<Float, Float> = Pair(0f, 0f)

    /**
     * Runs its side effects on every assignment, even when the value is unchanged; changeMode and
     * updateCallMode skip the assignment when the mode is the same.
     */
    var mode: ESChatWidgetMode = ESChatWidgetMode.None
        set(value) {
            Debugger.i(TAG, "mode: ${field.name} -> ${value.name}")
            field = value

            fun updateVisibilityForMode(mode: ESChatWidgetMode) {
                val reason = "updateVisibilityForMode ${mode.name} -> ${value.name}"
                Debugger.i(TAG, reason)

                // For SingleCall, visibility is requested only outside a tab view state, so inside
                // a tab the previous visibility stays; every other mode asks to be visible unless
                // it is None.
                if (value == ESChatWidgetMode.SingleCall) {
                    if (!hostingActivity.viewStateManager.currentViewState.tabState) {
                        setVisibilityFor(value != ESChatWidgetMode.None, reason)
                    }
                } else {
                    setVisibilityFor(value != ESChatWidgetMode.None, reason)
                }
            }

            updateVisibilityForMode(value)

            // update text
            Debugger.i(TAG, "updateTitleForMode " + value.name)
            // Falls back to the defaultTitle resource only when the stored title is empty and
            // defaultTitle is not -1; an empty title with defaultTitle -1 shows an empty string.
            val s =
                if (value.title.isEmpty() && value.defaultTitle != -1) {
                    title.resources.getString(value.defaultTitle)
                } else {
                    value.title
                }

            title.text = s
            title.setTextColor(title.context.getColor(value.titleColor))

            subtitle.text = value.subtitle

            // A mode that is only minimizable collapses an expanded widget, and a mode that is
            // only expandable opens a collapsed one; with both flags or neither, the current state
            // is kept.
            if (mode.minimizable && !mode.expandable && isExpanded()) {
                setExpanded(false)
            } else if (mode.expandable && !mode.minimizable && !isExpanded()) {
                setExpanded(true)
            }
        }

    /**
     * The first lambda handles taps and the second handles release after a drag; both read the
     * view's current x and y.
     */
    val draggableTouchListener =
        DragTouchListener(
            {
                Debugger.i(TAG, "onClick $x,$y ${mode.name}")
                // For SingleCall, a tap outside a tab state pops fragments, twice when a nested
                // setting is open, and then brings up the in-call screen.
                if (mode == ESChatWidgetMode.SingleCall) {
                    hostingActivity.launch(Dispatchers.Main) {
                        val viewState = hostingActivity.callViewModel.viewState.value
                        if (viewState?.tabState != true) {
                            if (hostingActivity.callViewModel.viewState.value?.nestedSetting == true) {
                                hostingActivity.popFragmentAndNavBack(true)
                            }
                            hostingActivity.popFragmentAndNavBack(false)
                        }

                        // switch to the in-call tab when the pager has it, else navigate to the call screen
                        if (hostingActivity.vpm.isCallScreenShowing()) {
                            // The tab switch waits 100 ms so it runs after the fragment pops
                            // posted just before it.
                            hostingActivity.mainHandler.postDelayed({
                                hostingActivity.switchTab(
                                    hostingActivity.vpm.inCallTabName,
                                )
                            }, 100)
                        } else {
                            hostingActivity.inCallScrnNav.navToInCallFromIncomingCall(false, true)
                        }
                    }
                }
                // Click-to-expand modes toggle on tap unless sort mode is on; otherwise a tap on
                // an expanded, expandable widget only collapses it.
                if (mode.clickableToExpand && !isUserSortMode) {
                    val flip: Boolean = !isExpanded()
                    setExpanded(flip)
                } else if (mode.expandable && isExpanded()) {
                    setExpanded(false)
                }
            },
            {
                Debugger.i(
                    TAG,
                    "onRelease $x,$y ${mode.name} " +
                        "${hostingActivity.window.decorView.width}," +
                        "${hostingActivity.window.decorView.height}",
                )
                // Saved only while minimized, because the expanded widget is moved to (0,0).
                // Negative values are clamped first, so a release at (-12, 300) is checked as (0,
                // 300).
                if (!isExpanded()) {
                    val tempX = if (x < 0) 0f else x
                    val tempY = if (y < 0) 0f else y
                    setUserSetPos(Pair(tempX, tempY))
                    Debugger.i(TAG, "save $userPos")
                }
            },
        )

    private val transitionListener = WidgetTransitionListener(this)

    init {
        Debugger.i(TAG, "init")
        expandedWidgetHelper = ExpandableWidgetHelper(this)
        setOnTouchListener(draggableTouchListener)
        hostingActivity = context as PttActivity
        hostingActivity.lifecycle.addObserver(this)
    }

    /**
     * Reads the size from the system Resources' display metrics, not from the parent layout.
     */
    private fun getResolution(): Pair<Int, Int> {
        val displayMetrics = Resources.getSystem().displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        return Pair(width, height)
    }

    /**
     * Rejects NaN, negative coordinates, or a position where the widget would reach the screen
     * edge. With a screen width of 1080, a measuredWidth of 200 and x 900, 1100 ≥ 1080, so userPos
     * falls back to defaultPos and nothing is stored. Accepted positions are stored
     * asynchronously.
     */
    private fun setUserSetPos(pos: Pair<Float, Float>) {
        val (tempX, tempY) = pos
        val (resX, resY) = getResolution()

        if (tempX.isNaN() ||
            tempY.isNaN() ||
            tempX < 0 ||
            tempY < 0 ||
            measuredWidth + tempX >= resX ||
            measuredHeight + tempY >= resY
        ) {
            userPos = defaultPos
            Debugger.i(TAG, "userSetPos invalid x=$tempX yPos=$tempY w=$resX h=$resY")
        } else {
            userPos = pos
            hostingActivity.lifecycleScope.launch {
                Debugger.i(TAG, "storePosition $userPos")
                // When no preferences are available, nothing is stored; the core-ktx edit default
                // applies the changes without a blocking commit.
                sharedPreferences?.edit {
                    putFloat(
                        xPosPref,
                        if (userPos.first.isNaN()) defaultPos.first else userPos.first,
                    )
                    putFloat(
                        yPosPref,
                        if (userPos.second.isNaN()) defaultPos.second else userPos.second,
                    )
                }
            }
        }
    }

    /**
     * Each coordinate falls back to defaultPosition on its own when its key is missing; the keys
     * used depend on the current orientation strategy.
     */
    private fun getPreferredPosition(defaultPosition: Pair<Float, Float>): Pair<Float, Float> {
        val prefs = sharedPreferences
        if (prefs == null) {
            Debugger.i(TAG, "getPreferredPosition local pref unavailable: default=$defaultPosition")
            return defaultPosition
        }
        val position =
            Pair(
                prefs.getFloat(xPosPref, defaultPosition.first),
                prefs.getFloat(yPosPref, defaultPosition.second),
            )
        Debugger.i(TAG, "getPreferredPosition $position")
        return position
    }

    fun setIsUserSortMode(value: Boolean) {
        Debugger.i(TAG, "setIsUserSortMode $value")
        isUserSortMode = value
    }

    /**
     * The activity's root ConstraintLayout, whose constraint set places this widget under
     * R.id.eschat_widget.
     */
    private val parentLayout: ConstraintLayout
        get() = hostingActivity.binding.pttActivityRoot

    /**
     * The helper is updated first, so isExpanded() already returns the new state in the code
     * below. If the state is unchanged, only the helper's result is returned and there are no side
     * effects. Expanding posts a ClickActionTask after 10 ms and then shows the container.
     * Collapsing applies wrap constraints, recomputes the mode, and removes fragments
     * asynchronously.
     */
    override fun setExpanded(expanded: Boolean): Boolean {
        val wasExpanded = isExpanded()
        val changed = expandedWidgetHelper.setExpanded(expanded)
        Debugger.i(TAG, "setExpanded $wasExpanded -> $expanded, loading=$loading")
        if (expanded == wasExpanded) {
            Debugger.i(TAG, "setExpanded: Ignore change")
        } else {
            // show expanded widget
            if (expanded) {
                hostingActivity.lifecycleScope.launch {
                    val currentMode = mode
                    postDelayed(ClickActionTask(currentMode, this@ESChatWidget, 1), 10)
                }.invokeOnCompletion {
                    showFragmentContainer(true)
                    // expanded widget is positioned while invisible
                    visibility = View.INVISIBLE
                    // A duration of zero moves the widget at once; it stays invisible until
                    // WidgetShowTask runs.
                    animate().x(0f).y(0f).setDuration(0L).start()
                    Debugger.i(TAG, "setExpanded pos=$x,$y isExpanded=${isExpanded()}")
                    postDelayed(WidgetShowTask(this), 0)

                    if (mode.showMinIcon) {
                        setMinIconVisible(true)
                    }
                }
            } else {
                Debugger.i(TAG, "minimize min=$userPos")
                setMinimizedConstraints()
                // isExpanded() is already false here, so the mode becomes None unless a call is
                // active.
                updateCallMode()
                showFragmentContainer(false)
                setMinIconVisible(false)

                hostingActivity.lifecycleScope.launch {
                    loading = true
                    Debugger.i(TAG, "setExpanded removeFragments")

                    removeFragments()
                }
            }
            // Visible only with an active call and a view state that is not the CallDetail
            // instance.
            if (mode.showOnActiveCalls == true) {
                val isVisible = hostingActivity.callManager.hasActiveCall() &&
                    hostingActivity.callViewModel.viewState.value != ViewState.CallDetailViewState.INSTANCE
                val reason = "setExpanded $expanded"
                setVisibilityFor(isVisible, reason)
            }

            // Snapping to the edges applies only while minimized.
            draggableTouchListener.snapToEdges = !expanded
            listeners.notify {
                this.onExpandedChanged(this@ESChatWidget.mode, expanded)
            }
        }
        return changed
    }

    /**
     * Only the widget's default width and height are changed, to wrap content, in a ChangeBounds
     * transition that reports to transitionListener; the background is made transparent inside the
     * same block.
     */
    private fun setMinimizedConstraints() {
        val layout = parentLayout
        val transition = ChangeBounds()
        transition.addListener(transitionListener)
        AppUtils.modifyConstraints(layout, transition) {
            constrainDefaultWidth(R.id.eschat_widget, ConstraintSet.MATCH_CONSTRAINT_WRAP)
            constrainDefaultHeight(R.id.eschat_widget, ConstraintSet.MATCH_CONSTRAINT_WRAP)
            this@ESChatWidget.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }
    }

    /**
     * Out-of-range or NaN coordinates are reset to 0 first. The ptt_button_placeholder becomes
     * INVISIBLE, keeping its space, when the PTT button is visible in a PTT-button or tab state,
     * and GONE otherwise. The widget is then fitted between the parent's top and the placeholder's
     * top.
     */
    fun setExpandedConstraints() {
        if (x < 0f || x >= getResolution().first || x.isNaN()) {
            Debugger.w(TAG, "setExpandedConstraints invalid x=$x")
            x = 0f
        }
        if (y < 0f || y >= getResolution().second || y.isNaN()) {
            Debugger.w(TAG, "setExpandedConstraints invalid y=$y")
            y = 0f
        }
        val viewState = hostingActivity.viewStateManager.currentViewState
        val adjustForPttButtonArea =
            (viewState is ViewState.PTTButtonViewState || viewState.tabState) &&
                hostingActivity.tabBinding?.btnPtt?.visibility == View.VISIBLE
        // Only logged; the placeholder decision uses adjustForPttButtonArea.
        val pttButtonVisible = hostingActivity.tabBinding?.btnPtt?.visibility == View.VISIBLE
        Debugger.i(
            TAG,
            "expand adjustForPttButtonArea=$adjustForPttButtonArea, pttButtonVisible=$pttButtonVisible" +
                ", viewState=${hostingActivity.viewStateManager.currentViewState.name}",
        )
        AppUtils.modifyConstraints(parentLayout, ChangeBounds()) {
            setVisibility(
                R.id.ptt_button_placeholder,
                if (adjustForPttButtonArea) View.INVISIBLE else View.GONE,
            )
            // Clearing first drops the constraints left from the minimized layout, so only the
            // connections below apply.
            clear(R.id.eschat_widget)
            connect(R.id.eschat_widget, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // With the default orientation strategy the panel spans the full width with a solid
            // background; otherwise it wraps its width, stays transparent and sits at a horizontal
            // bias of 0.15.
            if (hostingActivity.orientationManager.isDefaultStrategy) {
                this@ESChatWidget.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.background_color_for_expanded_widget),
                )
                connect(R.id.eschat_widget, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            } else {
                constrainDefaultWidth(R.id.eschat_widget, ConstraintSet.MATCH_CONSTRAINT_WRAP)
                this@ESChatWidget.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                setHorizontalBias(R.id.eschat_widget, 0.15f)
                connect(R.id.eschat_widget, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            }
            connect(R.id.eschat_widget, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(R.id.eschat_widget, ConstraintSet.BOTTOM, R.id.ptt_button_placeholder, ConstraintSet.TOP)
            setVerticalBias(R.id.eschat_widget, 0.5f)
        }
    }

    /**
     * Removes every BaseWidgetFragment attached to the activity, one transaction each; an
     * IllegalStateException is printed and the loop goes on with the next fragment.
     */
    private fun removeFragments() {
        Debugger.i(TAG, "removeFragments")
        val manager = hostingActivity.supportFragmentManager
        manager.fragments.filterIsInstance<BaseWidgetFragment>().forEach { fragment ->
            try {
                AppUtils.inTransaction(manager) {
                    remove(fragment)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    override fun getExpandedComponentIdHint(): Int = expandedWidgetHelper.expandedComponentIdHint

    override fun setExpandedComponentIdHint(expandedComponentIdHint: Int) {
        expandedWidgetHelper.expandedComponentIdHint = expandedComponentIdHint
    }

    /**
     * The text is stored on the target mode, so the mode setter shows it when that mode becomes
     * current; the view changes at once only if the target mode is already current.
     */
    fun setSubtitle(
        text: String?,
        targetMode: ESChatWidgetMode,
    ) {
        Debugger.s(TAG, "setSubtitle \"$text\" mode=${targetMode.name}")
        if (mode == targetMode) {
            subtitle.text = text
        }
        targetMode.subtitle = text
    }

    /**
     * A null or empty title stored here makes the mode setter fall back to defaultTitle when one
     * is set.
     */
    fun setTitle(
        text: String?,
        targetMode: ESChatWidgetMode,
    ) {
        Debugger.s(TAG, "setTitle \"$text\", mode=${targetMode.name}")
        if (mode == targetMode) {
            title.text = text
        }
        targetMode.title = text
    }

    /**
     * colorRes is a colour resource id, resolved through the context only when the target mode is
     * current.
     */
    fun setTitleColor(
        colorRes: Int,
        targetMode: ESChatWidgetMode,
    ) {
        if (mode == targetMode) {
            title.setTextColor(context.getColor(colorRes))
        }
        targetMode.titleColor = colorRes
    }

    /**
     * Only updates the flow; the view changes when the collector from onCreate runs, and it hides
     * the widget as INVISIBLE, which keeps its layout space.
     */
    fun setVisibilityFor(
        visible: Boolean,
        reason: String,
    ) {
        Debugger.i(TAG, "setVisibility $visible $reason")
        visibilityFlow.value = visible
    }

    /** Sets the mode for the given reason; listeners hear of it only when the mode changes. */
    fun changeMode(newMode: ESChatWidgetMode, reason: String) {
        // reason is used only in the log.
        Debugger.i(TAG, "changeMode $reason ${mode.name} -> ${newMode.name}")
        if (newMode != mode) {
            this.mode = newMode
            listeners.notify { this.onModeChanged(mode) }
        }
    }

    /**
     * Takes the helper's widget mode while a call is active or the widget is expanded, and None
     * otherwise; channelMode is only logged.
     */
    fun updateCallMode() {
        Debugger.i(TAG, "updateCallMode")
        val currentModeName = mode.name
        val channelMode = hostingActivity.commonUseCase.canShowChannels()

        val newMode =
            if (hostingActivity.callManager.hasActiveCall() || isExpanded()) {
                hostingActivity.callWidgetHelper.widgetMode
            } else {
                ESChatWidgetMode.None
            }

        if (newMode != mode) {
            Debugger.i(
                TAG,
                "updateCallMode channelMode=$channelMode $currentModeName -> ${newMode.name}",
            )
            this.mode = newMode
            listeners.notify { this.onModeChanged(mode) }
        }
    }

    override fun isExpanded(): Boolean = expandedWidgetHelper.isExpanded

    /**
     * Starts the visibility collector, places the widget once after the first layout, and wires up
     * the minimize icon; visibility requests made before this point are applied when collection
     * starts.
     */
    override fun onCreate(owner: LifecycleOwner) {
        AppUtils.logInfo(TAG, "setup visibility observer")
        hostingActivity.launch(Dispatchers.Main) {
            visibilityFlow.collectLatest { show ->
                Debugger.i(
                    TAG,
                    "setVisibility handled ($x,$y) show=$show",
                )
                visibility = if (show) View.VISIBLE else View.INVISIBLE
            }
        }

        // The listener removes itself on its first callback while the observer is alive, so
        // placement runs once per onCreate.
        hostingActivity.binding.pttActivityRoot.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    try {
                        // remove listener
                        if (hostingActivity.binding.pttActivityRoot.viewTreeObserver.isAlive) {
                            hostingActivity.binding.pttActivityRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            AppUtils.logInfo(TAG, "setupInitialPosition onGlobalLayout")
                            hostingActivity.lifecycleScope.launch(Dispatchers.Main) {
                                val (width, height) = getResolution()
                                if (width > 0 && height > 0) {
                                    // A layout x of 1200 on a screen 1080 wide gives a default x
                                    // of 120.
                                    defaultPos = Pair(x % width, y % height)
                                    // The stored position is checked again by setUserSetPos, so a
                                    // value stored for another screen size falls back to
                                    // defaultPos, while a valid one is written back.
                                    setUserSetPos(getPreferredPosition(defaultPos))
                                    Debugger.i(
                                        TAG,
                                        "setupInitialPosition user=$userPos,default=$defaultPos,resolution=($width,$height)",
                                    )
                                    // Each axis on its own uses defaultPos when userPos is NaN or
                                    // past the screen size.
                                    animate()
                                        .x(
                                            if (userPos.first > width || userPos.first.isNaN()) {
                                                defaultPos
                                            } else {
                                                userPos
                                            }
                                                .first,
                                        )
                                        .y(
                                            if (userPos.second > height || userPos.second.isNaN()) {
                                                defaultPos
                                            } else {
                                                userPos
                                            }
                                                .second,
                                        )
                                        .setDuration(0L)
                                        .start()
                                }
                            }
                        }
                    } catch (e: IllegalStateException) {
                        Debugger.w(
                            TAG,
                            "setupInitialPosition IllegalStateException=${e.message}",
                        )
                    }
                }
            },
        )

        AppUtils.logInfo(TAG, "setup minimize widget listeners")

        // minimize
        hostingActivity.binding.widgetMinIcon.setOnClickListener(NavClickListener(this, 3))
    }

    /**
     * Removes the lifecycle observer that init added.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Debugger.i(TAG, "cleanup")
        hostingActivity.lifecycle.removeObserver(this)
    }

    /**
     * A swap requested while the activity was stopped runs 10 ms after it starts again.
     */
    override fun onStart(owner: LifecycleOwner) {
        AppUtils.logInfo(TAG, "doPendingSwapFragment $pendingSwapFragment")
        if (pendingSwapFragment) {
            val mode = this.mode
            postDelayed(ClickActionTask(mode, this@ESChatWidget, 1), 10)
            pendingSwapFragment = false
        }
    }

    /**
     * INVISIBLE rather than GONE, so the icon keeps its space.
     */
    fun setMinIconVisible(visible: Boolean) {
        hostingActivity.binding.widgetMinIcon.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    /**
     * Removes only the keys for the current orientation strategy; userPos in memory is left as it
     * is.
     */
    fun clearPosition() {
        hostingActivity.launch(Dispatchers.Main) {
            Debugger.i(TAG, "clearPosition defaultPos=$defaultPos")
            sharedPreferences?.edit {
                remove(xPosPref)
                remove(yPosPref)
            }
        }
    }

    /**
     * GONE removes the container from the layout, unlike the widget's own INVISIBLE.
     */
    private fun showFragmentContainer(visible: Boolean) {
        Debugger.i(TAG, "showFragmentContainer $visible")
        fragmentContainer.visibility = if (visible) VISIBLE else GONE
    }

    /** used for persisting position */
    private val sharedPreferences: SharedPreferences?
        get() = AppUtils.getPrefs(hostingActivity.baseContext)

    // separate keys for portrait and landscape positions
    private val xPosPref: String
        get() = if (hostingActivity.orientationManager.isDefaultStrategy) "WIDGET_X" else "WIDGET_X_L"

    private val yPosPref: String
        get() = if (hostingActivity.orientationManager.isDefaultStrategy) "WIDGET_Y" else "WIDGET_Y_L"

    /**
     * onModeChanged fires only through changeMode or updateCallMode, not on a direct mode
     * assignment; onExpandedChanged fires only when the expanded state actually changes.
     */
    interface Listener {
        fun onModeChanged(mode: ESChatWidgetMode)

        fun onExpandedChanged(
            mode: ESChatWidgetMode,
            expanded: Boolean,
        )
    }
}
