package com.milalia.eptt.android.tunables

import android.content.Context
import android.content.res.Configuration
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.common.tunable.PlatformTunables
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraForcePro2
import com.milalia.eptt.android.common.tunable.platforms.SamsungTabE
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP8
import com.milalia.eptt.android.common.tunable.platforms.Talkpod
import com.milalia.eptt.android.common.tunable.platforms.TeloM5
import com.milalia.eptt.android.common.tunable.platforms.HyteraPNC370
import app.messaging.PagingConfig
import app.layout.AppUtils
import metadata.ActivationProvider

class UiTunables(val context: Context) {

    val tunables: PlatformTunables = PlatformTunablesHelper.tunables()
    val isTalkpod = tunables is Talkpod

    // Defaults per platform; overwritten from the service in the callback below
    var remotePrimaryFlag = tunables is Talkpod
    var remoteSecondaryFlag = tunables is Talkpod

    val isFeatureKeyEnabled: Boolean
        get() = ESChatServiceConnection.bound && ESChatServiceConnection.coreManager?.service?.coreManager?.configuration?.featureKeys?.get(24) == true

    fun isSonim(): Boolean {
        return tunables is SonimXP5P || tunables is SonimXP3P
    }

    /**
     * return "small" screen when device has no touch screen or has small screen with keypad.
     */
    fun isSmallScreenOrNoTouch(): Boolean {
        // True on any device without a touch screen, whatever its size.
        return !tunables.hasTouchScreen || tunables.hasSmallScreenWithKeypad
    }

    /**
     * The small-screen / no-touch UI has neither the on-screen PTT button nor the surveillance
     * overlay, so their settings are hidden there.
     */
    fun isRestricted(): Boolean = isSmallScreenOrNoTouch()

    /**
     * Orientation settings are hidden where the orientation is fixed whatever is configured
     * (see AppOrientationManager.computeOrientationMask).
     */
    fun hideOrientationSettings(): Boolean =
        tunables is TeloM5 || tunables is HyteraPNC370 || tunables.hasSmallScreenWithKeypad

    /**
     * The D-pad screens show the activity's toolbar (ESChatToolbarController), so a screen's own
     * toolbar is hidden there, as the settings screen hides its app bar.
     */
    fun isToolbarHidden(): Boolean = isSmallScreenOrNoTouch()

    /** A small screen without a keypad: the activation screen shows no caption there. */
    fun hasSmallScreenNoKeypad(): Boolean = isSmallScreenOrNoTouch() && !hasDpad

    /** A call is active: channel menus then offer the in-call screen instead of map and list changes. */
    fun isInCall(): Boolean = ESChatServiceConnection.bound &&
        ESChatServiceConnection.coreManager?.service?.coreManager?.callManager?.hasActiveCalls() == true

    /** Activation without a code (FragmentResultHandler, ActivationFragment); no device asks for it here. */
    @JvmField
    var autoProvisionEnabled = false

    /**
     * Only the D-pad activity shows the shared progress state (ProgressStateHolder); the touch UI
     * drives each screen's own progress views and menu items.
     */
    fun useActivityProgress(): Boolean = isSmallScreenOrNoTouch()

    var hasDpad: Boolean
    var hasTouchscreen: Boolean

    init {
        // Keyed by this instance's hash code. When the service is not bound or has no audio
        // player, the flags keep their previous values.
        ESChatServiceConnection.addBoundCallback(hashCode(), 0) {
            if (ESChatServiceConnection.bound) {
                val core = ESChatServiceConnection.coreManager?.service?.coreManager
                if (core != null) {
                    // A channel selector that reports itself available counts as attached.
                    remotePrimaryFlag = core.channelReceivers.isChannelSelectionAvailable
                    remoteSecondaryFlag = core.channelReceivers.isChannelSelectionAvailable
                }
            }
        }
        val configuration = context.resources.configuration
        hasDpad = configuration.navigation == Configuration.NAVIGATION_DPAD
        // Only finger touch screens count, so a stylus-only screen leaves this false.
        hasTouchscreen = configuration.touchscreen == Configuration.TOUCHSCREEN_FINGER
    }

    // Thresholds by device class
    val thresholds = when {
        // SamsungTabE is checked first, so it gets 40/120 even if it also counts as small-screen
        // or no-touch.
        tunables is SamsungTabE -> PagingConfig(40, 120)
        isSmallScreenOrNoTouch() -> PagingConfig(30, 90)
        else -> PagingConfig(50, 150)
    }

    val retryLimit: Int = 10

    val refreshPeriod = when {
        // Small-screen or no-touch is checked before any platform, so a SonimXP8 without a touch
        // screen gets 6, not 40.
        isSmallScreenOrNoTouch() -> 6
        tunables is SonimXP8 -> 40
        tunables is KyoceraDuraForcePro2 || tunables is SamsungTabE -> 30
        else -> 60
    }

    /** Activation with the device IMEI is offered only where the manifest sets this flag. */
    fun isImeiActivationDisabled(): Boolean =
        !ActivationProvider(context).isFlagSet("displayProvisionWithSerialNumberButton")

    fun isTxChannel(channel: Int): Boolean {
        // When no TxChannel is stored the default is -1, so only channel -1 matches.
        return AppUtils.getPrefs(context).getInt("TxChannel", -1) == channel
    }
}
