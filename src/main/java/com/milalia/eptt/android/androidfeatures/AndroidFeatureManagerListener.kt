/*
 * Turns feature state changes reported by AndroidFeatureManager into dialogs that send the user to
 * the matching system settings screen. When a feature is off, the callback shows a yes/no dialog
 * under a fixed tag. When it is back on, the callback dismisses the dialog with that same tag.
 * Nothing is shown or dismissed while the activity property is null, so the owner must assign it
 * first. When GPS comes back on and the service is bound, expiryListener is posted to the core
 * timer for one second later, and on firing it restarts real-time location tracking only if the
 * map view is current. removeExpiryListener cancels that pending callback and runs before each new
 * post.
 */
package com.milalia.eptt.android.androidfeatures

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.googlemap.domain.LocationUseCase
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.call3.CoreFacade
import app.audio3.AbstractEventBase
import app.audio3.ServiceBinder
import app.orientation.OrientationManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Receives every feature callback from androidFeatureManager and also uses that manager to launch
 * settings screens. The commonUseCase parameter is taken in but not kept as a property.
 */
class AndroidFeatureManagerListener(
    private val locationUseCase: LocationUseCase,
    private val dialogFactory: DialogFactory,
    private val androidFeatureManager: AndroidFeatureManager,
    private val viewStateManager: AppViewStateManager,
    private val orientationManager: OrientationManager,
    commonUseCase: CoreFacade
) : AndroidFeatureManager.Listener {

    /**
     * A single shared instance, so removeExpiryListener can cancel exactly the callback that
     * onGpsStateChanged posted.
     */
    private val expiryListener: AbstractEventBase = object : AbstractEventBase() {
        override fun expired() {
            // Real-time tracking is only restarted while the map is shown
            if (viewStateManager.currentViewState == ViewState.MapViewState.INSTANCE || orientationManager.viewState == ViewState.MapViewState.INSTANCE) {
                Debugger.i(TAG, "startRealTimeTracking")
                // The listener is registered before tracking starts, so the first fixes from
                // startRealTimeTracking have a receiver.
                locationUseCase.registerListener()
                locationUseCase.startRealTimeTracking()
            }
        }
    }

    /**
     * Used for string lookup and as the context that launches settings screens; while it is null,
     * every callback only logs.
     */
    var activity: AppCompatActivity? = null

    override fun onGpsStateChanged(enabled: Boolean) {
        Debugger.i(TAG, "onFeatureGpsState enabled=$enabled")
        if (!enabled) {
            activity?.let { pttActivity ->
                if (viewStateManager.currentViewState != ViewState.PTTButtonViewState.INSTANCE) {
                    // Only this callback checks for an existing dialog, so repeated GPS-off events
                    // do not stack copies of the location prompt.
                    if (!dialogFactory.hasDialog("TAG_LOCATION_SETTINGS")) {
                        val title = pttActivity.getString(R.string.loc_settings)
                        val msg = pttActivity.getString(
                            R.string.loc_settings_msg,
                            pttActivity.getString(R.string.app_name)
                        )
                        dialogFactory.showYesNoDialog(
                            title = title,
                            message = msg,
                            yesText = pttActivity.getString(R.string.settings),
                            yesListener = {
                                try {
                                    // Request code 6003 is passed with the location settings
                                    // intent and reused for the fallback below, so both screens
                                    // report back under the same code.
                                    androidFeatureManager.startActivitySafely(
                                        pttActivity,
                                        Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                                        6003
                                    )
                                } catch (e: ActivityNotFoundException) {
                                    // Fall back to the security settings screen
                                    try {
                                        // Reached only when no activity handles the location
                                        // source settings action; if this also fails, the failure
                                        // is just logged.
                                        androidFeatureManager.startActivitySafely(
                                            pttActivity,
                                            Intent("android.settings.SECURITY_SETTINGS"),
                                            6003
                                        )
                                    } catch (e1: ActivityNotFoundException) {
                                        Debugger.w("AFM", "Fail showGpsStateScreen $e1")
                                    }
                                }
                            },
                            noText = pttActivity.getString(R.string.cancel),
                            noListener = { /* NOP */ },
                            dialogTag = "TAG_LOCATION_SETTINGS"
                        )
                    }
                }
            }
        } else {
            // The binder is read before the bound flag is checked; if either it or its service's
            // core manager is null, the method returns early. For example, with bound true but no
            // service, it returns before dismissing, and any location dialog stays open.
            val binder: ServiceBinder? = ESChatServiceConnection.coreManager
            if (ESChatServiceConnection.bound) {
                val s = binder?.service?.coreManager ?: return
                // Cancels any earlier pending expiry callback before posting a new one, so quick
                // off/on toggles restart tracking once, one second after the last enable.
                removeExpiryListener()
                // The 1000 ms delay gives location services time to settle after being enabled
                // before tracking restarts.
                s.timerScheduler.postDelayed(expiryListener, 1000L)
                activity?.let {
                    dialogFactory.dismissDialog("TAG_LOCATION_SETTINGS")
                }
            }
        }
    }

    /**
     * Unlike the GPS case, there is no hasDialog check here, so each disabled report calls
     * showYesNoDialog again under the same tag.
     */
    override fun onBatteryOptimizationChanged(enabled: Boolean) {
        Debugger.i(TAG, "onFeatureIgnoreBatteryOptimizations enabled=$enabled")
        if (!enabled) {
            activity?.let { pttActivity ->
                run {
                    val title = pttActivity.getString(R.string.alert)
                    val msg = pttActivity.getString(
                        R.string.battery_optimization_enabled,
                        pttActivity.getString(R.string.app_name)
                    )
                    dialogFactory.showYesNoDialog(
                        title = title,
                        message = msg,
                        yesText = pttActivity.getString(R.string.settings),
                        yesListener = {
                            try {
                                // First tries the direct per-app exemption request. Any exception
                                // falls through to the general optimization settings list, and a
                                // failure there is only logged.
                                androidFeatureManager.requestIgnoreBatteryOptimizations(pttActivity)
                            } catch (e: Exception) {
                                Debugger.w("AFM", "Fail showIgnoreBatteryOptimizationsScreenUi $e")
                                try {
                                    androidFeatureManager.openBatteryOptimizationSettings(pttActivity)
                                } catch (e1: Exception) {
                                    Debugger.w("AFM", "Fail showIgnoreBatteryOptimizationsScreenUi alt $e1")
                                }
                            }
                        },
                        noText = pttActivity.getString(R.string.cancel),
                        noListener = { /* NOP */ },
                        dialogTag = "TAG_BATTERY_USAGE_SETTINGS"
                    )
                }
            }
        } else {
            activity?.let {
                dialogFactory.dismissDialog("TAG_BATTERY_USAGE_SETTINGS")
            }
        }
    }

    /**
     * Shows a generic alert built from two string resources: the feature's uiName and the error's
     * uiName. The no-op dialog has no settings action and is never dismissed by the other
     * callbacks.
     */
    override fun onFeatureError(feature: AndroidFeatureManager.Listener.FeatureEnum, error: AndroidFeatureManager.Listener.ErrorEnum) {
        Debugger.w(TAG, "onFeatureFailure feature=$feature error=$error")
        activity?.let { pttActivity ->
            val title = pttActivity.getString(R.string.alert)
            val msg = pttActivity.getString(
                R.string.android_feature_failure,
                pttActivity.getString(feature.uiName),
                pttActivity.getString(error.uiName)
            )
            dialogFactory.showNoOpDialog(
                title = title,
                message = msg,
                tag = "TAG_ANDROID_FEATURE_FAILURE"
            )
        }
    }

    /**
     * Handles the overlay permission, using the same show-on-disabled, dismiss-on-enabled pattern
     * under its own tag.
     */
    override fun onWindowOverlayChanged(enabled: Boolean) {
        Debugger.i(TAG, "onFeatureWindowOverlayPermission enabled=$enabled")
        if (!enabled) {
            activity?.let { pttActivity ->
                run {
                    val title = pttActivity.getString(R.string.alert)
                    val msg = pttActivity.getString(
                        R.string.window_overlay_disabled,
                        pttActivity.getString(R.string.app_name)
                    )
                    dialogFactory.showYesNoDialog(
                        title = title,
                        message = msg,
                        yesText = pttActivity.getString(R.string.settings),
                        yesListener = {
                            val intent = Intent()
                                .setAction("android.settings.action.MANAGE_OVERLAY_PERMISSION")
                                .setData(Uri.parse("package:${pttActivity.packageName}"))
                            androidFeatureManager.startActivitySafely(pttActivity, intent, 6004)
                        },
                        noText = pttActivity.getString(R.string.cancel),
                        noListener = { /* NOP */ },
                        dialogTag = "TAG_WINDOW_OVERLAY_SETTINGS"
                    )
                }
            }
        } else {
            activity?.let {
                dialogFactory.dismissDialog("TAG_WINDOW_OVERLAY_SETTINGS")
            }
        }
    }

    /**
     * For data saver, enabled=false shows the prompt with the data_saver_disabled message.
     */
    override fun onDataSaverChanged(enabled: Boolean) {
        Debugger.i(TAG, "onFeatureDataSaverStatus enabled=$enabled")
        if (!enabled) {
            activity?.let { pttActivity ->
                run {
                    val title = pttActivity.getString(R.string.alert)
                    val msg = pttActivity.getString(
                        R.string.data_saver_disabled,
                        pttActivity.getString(R.string.app_name)
                    )
                    dialogFactory.showYesNoDialog(
                        title = title,
                        message = msg,
                        yesText = pttActivity.getString(R.string.settings),
                        yesListener = {
                            if (Build.VERSION.SDK_INT >= 24) {
                                // Targets this app's own entry through the package URI, with
                                // request code 6001 for the result.
                                val intent = Intent()
                                    .setAction("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS")
                                    .setData(Uri.parse("package:${pttActivity.packageName}"))
                                androidFeatureManager.startActivitySafely(pttActivity, intent, 6001)
                            }
                        },
                        noText = pttActivity.getString(R.string.cancel),
                        noListener = { /* NOP */ },
                        dialogTag = "TAG_DATA_SAVER_SETTINGS"
                    )
                }
            }
        } else {
            activity?.let {
                dialogFactory.dismissDialog("TAG_DATA_SAVER_SETTINGS")
            }
        }
    }

    /**
     * Notifications follow the same pattern; the dialog tag is what links the prompt shown here to
     * the dismissal in the else branch.
     */
    override fun onNotificationsChanged(enabled: Boolean) {
        Debugger.i(TAG, "onFeatureNotificationsStatus enabled=$enabled")
        if (!enabled) {
            activity?.let { pttActivity ->
                run {

                    val title = pttActivity.getString(R.string.alert)
                    val msg = pttActivity.getString(
                        R.string.notifications_disabled,
                        pttActivity.getString(R.string.app_name)
                    )
                    dialogFactory.showYesNoDialog(
                        title = title,
                        message = msg,
                        yesText = pttActivity.getString(R.string.settings),
                        yesListener = {
                            if (Build.VERSION.SDK_INT >= 26) {
                                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                // The package name goes in the APP_PACKAGE extra, not in the data
                                // URI as in the other settings intents.
                                intent.putExtra("android.provider.extra.APP_PACKAGE", pttActivity.packageName)
                                androidFeatureManager.startActivitySafely(pttActivity, intent, 6002)
                            }
                        },
                        noText = pttActivity.getString(R.string.cancel),
                        noListener = { /* NOP */ },
                        dialogTag = "TAG_NOTIFICATION_SETTINGS"
                    )
                }

            }
        } else {
            activity?.let {
                dialogFactory.dismissDialog("TAG_NOTIFICATION_SETTINGS")
            }
        }
    }

    /**
     * Public so the owner can stop a pending tracking restart, for example when leaving the map.
     * It does nothing when the service is unbound or has no core manager.
     */
    fun removeExpiryListener() {
        if (ESChatServiceConnection.bound) {
            val binder: ServiceBinder? = ESChatServiceConnection.coreManager
            val s = binder?.service?.coreManager ?: return
            s.timerScheduler.cancel(expiryListener)
        }
    }
}

/**
 * Log tag for most messages here; the settings-launch failures log under "AFM" instead.
 */
private const val TAG = "AFML"
