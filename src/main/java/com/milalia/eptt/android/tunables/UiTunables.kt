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
        get() = ESChatServiceConnection.bound && ESChatServiceConnection.coreManager?.service?.audioPlayer?.configuration?.featureKeys?.get(24) == true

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

    var hasDpad: Boolean
    var hasTouchscreen: Boolean

    init {
        // Keyed by this instance's hash code. When the service is not bound or has no audio
        // player, the flags keep their previous values.
        ESChatServiceConnection.addBoundCallback(hashCode(), 0) {
            if (ESChatServiceConnection.bound) {
                val audioPlayer = ESChatServiceConnection.coreManager?.service?.audioPlayer
                if (audioPlayer != null) {
                    remotePrimaryFlag = audioPlayer.channelReceivers.primaryFlag()
                    remoteSecondaryFlag = audioPlayer.channelReceivers.secondaryFlag()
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
