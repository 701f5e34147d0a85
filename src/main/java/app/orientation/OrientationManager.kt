/*
 * Chooses between a default and a landscape view strategy from the requested orientation of the
 * held activity, and forwards every ViewController call to the chosen one. initActivity and
 * initFragment replace the held activity or fragment and then choose again. unlockScreen keeps one
 * on/off flag per wake-lock reason, merges them by the current strategy, and applies the result to
 * the activity's keyguard and screen-on window state. uiTunables must be set before a landscape
 * request reaches processOrientation.
 */
package app.orientation

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.WindowManager
import app.call3.CoreFacade
import com.milalia.eptt.android.common.tunable.platforms.ImpulseWirelessVM3
import com.milalia.eptt.android.di.base.BaseActivity
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.fragment.MapFragment
import com.milalia.eptt.android.orientation.Landscape
import com.milalia.eptt.android.orientation.`OrientationManager$Companion$WakeLockEnum` as WakeLockEnum
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger

/**
 * Handles orientation changes
 */
class OrientationManager(
    private val commonUseCase: CoreFacade,
    viewStateManager: AppViewStateManager
) : ViewController {

    private var activity: BaseActivity? = null
    private var fragment: BaseFragment? = null
    lateinit var uiTunables: UiTunables

    private val defaultStrategy = ViewStateController(fragment)

    private val landscapeStrategy = Landscape(fragment, commonUseCase, viewStateManager)

    private var currentStrategy: ViewController = defaultStrategy

    /**
     * Sized to the enum; unlockScreen updates only the keys already present, which initFragment
     * seeds.
     */
    private val wakeLockStates = HashMap<WakeLockEnum, Boolean>(WakeLockEnum.values().size)

    /**
     * At construction, activity and fragment are both null, so processOrientation sees no
     * requested orientation and picks defaultStrategy without reading the still-unset uiTunables.
     */
    init {
        initFragment(fragment) // setup default wake lock states
    }

    fun initActivity(fa: BaseActivity) {
        activity = fa
        // Dropping the fragment makes processOrientation read orientation from this activity
        // alone. The strategies keep the tab fragment they open screens from (initFragment(null)
        // drops it when its view goes).
        fragment = null

        Debugger.i("OM", "init act activity=$activity fragment=$fragment")

        // Chooses the strategy again from the new activity's requested orientation.
        processOrientation()
    }

    /**
     * Pushes the fragment into both strategies and resets all three wake-lock reasons to false.
     * The reset changes no window flags until unlockScreen is called again.
     */
    fun initFragment(fr: BaseFragment?) {
        fragment = fr
        defaultStrategy.fragment = fr
        landscapeStrategy.baseFragment = fr

        // as? gives a null activity for a null or detached fragment, or for a host that is not a
        // BaseActivity.
        activity = fragment?.activity as? BaseActivity

        Debugger.i("OM", "init frag activity=$activity fragment=$fragment")

        wakeLockStates[WakeLockEnum.CALL] = false
        wakeLockStates[WakeLockEnum.MAP] = false
        wakeLockStates[WakeLockEnum.CANCELED] = false

        processOrientation()
    }

    override fun getPageIndex(): Int? = currentStrategy.getPageIndex()

    override fun dismiss() {
        currentStrategy.dismiss()
    }

    override fun getViewState() = currentStrategy.getViewState()

    override fun popFragment(fwdAnim: Boolean) {
        currentStrategy.popFragment(fwdAnim)
    }

    override fun showState(state: ViewState?, liveCall: Boolean, force: Boolean) {
        currentStrategy.showState(state, liveCall, force)
    }

    override fun attachMap(mapFragment: MapFragment) {
        currentStrategy.attachMap(mapFragment)
    }

    val isDefaultStrategy: Boolean
        get() = currentStrategy == defaultStrategy

    private fun processOrientation() {
        val strategy: ViewController
        // The held activity takes precedence over the fragment's host; curOrientation is only
        // logged.
        val reqOrientation =
            activity?.requestedOrientation ?: fragment?.activity?.requestedOrientation
        val curOrientation =
            activity?.resources?.configuration?.orientation ?: fragment?.resources?.configuration?.orientation
        Debugger.i(
            "OM", "processOrientation req=$reqOrientation cur=$curOrientation " +
            "cfg=${commonUseCase.configuration?.allowedScreenOrientations?.use}"
        )

        when (reqOrientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> {
                // ImpulseWirelessVM3 keeps the default strategy even for a landscape request.
                // Every other request, including unspecified or portrait, takes the else branch.
                strategy = if (uiTunables.tunables !is ImpulseWirelessVM3) {
                    landscapeStrategy
                } else {
                    defaultStrategy
                }
            }
            else -> {
                strategy = defaultStrategy
            }
        }
        currentStrategy = strategy
    }

    /**
     * An unknown reason is logged but not stored, and still triggers a recomputation.
     */
    fun unlockScreen(unlock: Boolean, reason: WakeLockEnum) {
        Debugger.i("OM", "unlockScreen=$unlock reason=$reason activity=$activity")

        if (wakeLockStates.containsKey(reason)) {
            wakeLockStates[reason] = unlock
        }

        // With the default strategy, any true reason unlocks; with landscape, only CALL counts.
        // For example, MAP true and CALL false gives true under default and false under landscape.
        val mergedUnlock = if (isDefaultStrategy) wakeLockStates.values.any { it == true }
        else wakeLockStates[WakeLockEnum.CALL] ?: false

        Debugger.i(
            "OM",
            "getMergedUnlock mergedUnlock=$mergedUnlock unlock=$unlock reason=$reason activity=$activity"
        )

        // Keyguard screen
        activity?.run {
            // flags collects the window flags this API level still needs. On API 27 and above it
            // ends up holding only KEEP_SCREEN_ON. On 26 it also holds SHOW_WHEN_LOCKED and
            // TURN_SCREEN_ON, and below 26 it adds DISMISS_KEYGUARD as well.
            var flags = 0

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setTurnScreenOn(mergedUnlock)
                setShowWhenLocked(mergedUnlock)
            } else {
                flags = flags or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Dismissing the keyguard is only requested when unlocking. Relocking relies on
                // clearing the flags and on setShowWhenLocked(false).
                if (mergedUnlock) {
                    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE)
                            as KeyguardManager
                    keyguardManager.requestDismissKeyguard(this, null)
                }
            } else {
                flags = flags or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            }

            flags = flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON

            // The same mask is added when unlocking and cleared otherwise, so keeping the screen
            // on follows the merged state. With no activity, the reason is still recorded but
            // nothing is applied.
            window.apply {
                if (mergedUnlock) addFlags(flags)
                else clearFlags(flags)
            }
        } ?: Debugger.w("OM", "unlockScreen skip: activity null")
    }
}
