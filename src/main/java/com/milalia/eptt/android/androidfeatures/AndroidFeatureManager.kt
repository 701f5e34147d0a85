/*
 * Tracks whether the device lets the app run well: battery optimization exemption, background data
 * restriction, notifications, location services and the draw-over-other-apps permission. Each
 * check is a lambda stored on a FeatureEnum constant. requestFeature, checkAllFeatures and the
 * broadcast receivers put constants on a FIFO queue, and processQueue drains it, running each
 * check and reporting to the registered Listener objects. Checks that open a settings screen
 * finish in onActivityResult, which records the outcome and drains the queue again. setActivity
 * must supply an activity before checks can succeed, passing null unregisters the receivers, and a
 * coroutine started at construction turns the location check on or off on configuration events.
 */
package com.milalia.eptt.android.androidfeatures

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.app.NotificationManagerCompat

import util.CallbackRegistry

import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.ErrorEnum
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum.Companion.REQUEST_CODE_DATA_SAVER
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum.Companion.REQUEST_CODE_GPS_STATE
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum.Companion.REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum.Companion.REQUEST_CODE_NOTIFICATIONS
import com.milalia.eptt.android.androidfeatures.AndroidFeatureManager.Listener.FeatureEnum.Companion.REQUEST_CODE_WINDOW_OVERLAY
import com.milalia.eptt.android.common.tunable.platforms.CatS22
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.tunables.UiTunables
import util.showToast
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.privaren.LocationTracker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import androidx.appcompat.app.AppCompatActivity

import app.call3.CoreFacade

/**
 * The per-feature flags and check lambdas live on enum constants, so they are shared by the whole
 * process. Constructing a second manager rebinds every check lambda to the newest instance.
 */
class AndroidFeatureManager(
    commonUseCase: CoreFacade,
    private val eschatEventListener: ESChatEventListener,
    private val uiTunables: UiTunables
) : CoroutineScope {
    companion object {
        private const val TAG = "AFM"
    }

    /**
     * Current foreground activity, set through setActivity. The check lambdas and property getters
     * read it on each call and treat null as "cannot check".
     */
    @JvmField
    var activity: AppCompatActivity? = null
    private val useCase: CoreFacade = commonUseCase

    /**
     * One receiver per system broadcast, kept as fields so setActivity can unregister the same
     * instances it registered.
     */
    private val ignoreBatteryReceiver = IgnoreBatteryReceiver()
    private val dataSaverReceiver = DataSaverReceiver()
    private val notificationsReceiver = NotificationsReceiver()
    private val gpsReceiver = GpsReceiver()

    /**
     * Subscribers to feature state changes and processing failures.
     */
    val listeners = CallbackRegistry<Listener>()

    /**
     * Handle of the event-collecting coroutine started in init.
     */
    private var initJob: Job? = null

    interface Listener {
        /**
         * Each constant holds the request code used with startActivityForResult and a string
         * resource for display. Its mutable fields are global state, not per-manager state.
         */
        @Keep
        enum class FeatureEnum(private val requestCode: Int, val uiName: Int) {
            IGNORE_BATTERY_OPTIMIZATIONS(6000, R.string.ignore_battery_optimizations),
            DATA_SAVER(6001, R.string.data_saver),
            NOTIFICATIONS(6002, R.string.notifications),
            GPS_STATE(6003, R.string.location_services),
            WINDOW_OVERLAY(6004, R.string.display_over_other_apps);

            /**
             * Check run by processQueue. It returns true when the check could be carried out, not
             * whether the feature is on. The default false makes an unbound constant report
             * PROCESSING_FAILURE.
             */
            var process: () -> Boolean = { false }
            /**
             * False when the device or configuration makes the feature irrelevant;
             * checkAllFeatures copies it into check.
             */
            var supported: Boolean = true
            /**
             * True while the feature still needs checking. It is cleared after a successful
             * process call and set to the negation of result in onActivityResult.
             */
            var check: Boolean = true
            /**
             * Outcome recorded from a settings screen in onActivityResult; reset to false whenever
             * the feature is queued again.
             */
            var result: Boolean = false

            /**
             * A feature is queued or run only when both flags are set. For example, DATA_SAVER
             * below API 24 has both flags false and is always skipped.
             */
            fun checkable(): Boolean = supported && check
            fun init(process: () -> Boolean) {
                this.process = process
            }

            companion object {
                private const val REQUEST_CODE_BASE = 6000
                /**
                 * Each constant equals the code passed to its enum entry, e.g. GPS_STATE uses 6000
                 * + 3 = 6003. onActivityResult switches on these values.
                 */
                const val REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS = REQUEST_CODE_BASE
                const val REQUEST_CODE_DATA_SAVER = REQUEST_CODE_BASE + 1
                const val REQUEST_CODE_NOTIFICATIONS = REQUEST_CODE_BASE + 2
                const val REQUEST_CODE_GPS_STATE = REQUEST_CODE_BASE + 3
                const val REQUEST_CODE_WINDOW_OVERLAY = REQUEST_CODE_BASE + 4
            }
        }

        @Keep
        enum class ErrorEnum(val uiName: Int) {
            PROCESSING_FAILURE(R.string.processing_failure);
        }

        /**
         * Each on...Changed call carries the current state of one feature, where true means the
         * condition the app wants holds.
         */
        fun onBatteryOptimizationChanged(enabled: Boolean)
        fun onDataSaverChanged(enabled: Boolean)
        fun onNotificationsChanged(enabled: Boolean)
        fun onGpsStateChanged(enabled: Boolean)
        fun onWindowOverlayChanged(enabled: Boolean)
        fun onFeatureError(feature: FeatureEnum, error: ErrorEnum)
    }

    private val featureQueue = FeatureQueue()
    /**
     * Ordered list of pending features that ignores duplicates and anything not checkable, so a
     * feature appears at most once however many broadcasts arrive.
     */
    private class FeatureQueue {
        val features = ArrayList<FeatureEnum>(FeatureEnum.values().size)

        fun enqueue(feature: FeatureEnum) {
            if (feature.checkable() && !features.contains(feature)) features.add(feature)
        }
    }

    /**
     * False without an activity; otherwise asks PowerManager whether this package is exempt.
     */
    private val isIgnoringBatteryOptimizations: Boolean
        get() {
            val a = activity ?: return false

            val pm = a.getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isIgnoringBatteryOptimizations(a.packageName)
        }

    private val isDataSaverEnabled: Boolean
        get() {
            val a = activity ?: return false

            val cm = a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Returns true unless the device runs API 24 or later, the active network is metered
            // and background data is restricted for this app. So true means background data is
            // available. Example: on an unmetered network the result is true whatever the
            // restriction status is, because the status is never read.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    || !cm.isActiveNetworkMetered
                    || cm.restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
        }

    fun isNotificationsEnabled(): Boolean {
        val a = activity ?: return false

        // Below API 26 this reports true without querying; from API 26 on it asks
        // NotificationManagerCompat for the app-wide setting.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) true
        else NotificationManagerCompat.from(a.applicationContext).areNotificationsEnabled()
    }

    /**
     * On the three listed platforms the permission is reported as granted. Elsewhere it is false
     * without an activity, and the real permission is read only when a configuration exists and
     * its foregroundAppOnIncomingCall flag is set; a null configuration or an unset flag yields
     * true.
     */
    val isWindowOverlayAllowed: Boolean
        get() = if (
            uiTunables.tunables is SonimXP3P
            || uiTunables.tunables is SonimXP5P
            || uiTunables.tunables is CatS22
        ) true else {
            val a = activity ?: return false

            // Overlay permission only matters when the app is brought to front on incoming calls
            useCase.configuration?.takeIf { cfg -> cfg.foregroundAppOnIncomingCall.use }?.let {
                Settings.canDrawOverlays(a.applicationContext)
            } ?: true
        }

    init {
        // Returns true once it reaches the permission prompt or the settings list. If the direct
        // request throws, the general battery optimization settings are opened instead, and if
        // that also throws, the feature counts as failed. An already-exempt app skips the prompt
        // but still counts as processed.
        FeatureEnum.IGNORE_BATTERY_OPTIMIZATIONS.init {
            var processed = false
            var ignore = false
            val a = activity
            if (a != null) {
                try {
                    ignore = isIgnoringBatteryOptimizations
                    if (!ignore) requestIgnoreBatteryOptimizations(a)
                    processed = true
                } catch (ex: Exception) {
                    Debugger.w(TAG, "Fail ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS $ex")
                    try {
                        openBatteryOptimizationSettings(a)
                        processed = true
                    } catch (ex: Exception) {
                        Debugger.w(TAG, "Fail ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS $ex")
                    }
                }
            }
            Debugger.i(TAG, "checkIgnoreBatteryOptimizations processed=$processed enabled=$ignore")
            return@init processed
        }

        // Without an activity this reports failure, yet still tells listeners when background data
        // is available. With an activity, exactly one onDataSaverChanged call is made, carrying
        // the current value.
        FeatureEnum.DATA_SAVER.init {
            val enabled = isDataSaverEnabled
            if (activity == null) {
                Debugger.i(TAG, "checkDataSaverStatus processed=false enabled=$enabled")
                if (enabled) listeners.notify { onDataSaverChanged(true) }
                return@init false
            }

            if (!enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) listeners.notify { onDataSaverChanged(false) }
            }

            Debugger.i(TAG, "checkDataSaverStatus processed=true enabled=$enabled")
            if (enabled) listeners.notify { onDataSaverChanged(true) }
            return@init true
        }

        FeatureEnum.NOTIFICATIONS.init {
            checkNotificationsStatus()
        }

        // Listeners always get onGpsStateChanged, with false when there is no activity.
        FeatureEnum.GPS_STATE.init {
            var enabled = false
            val a = activity
            val processed = a != null
            if (a == null) {
                Debugger.i(TAG, "checkGpsState processed=false enabled=$enabled")
            } else {
                enabled = isLocationEnabled(false)
                Debugger.i(TAG, "checkGpsState processed=true enabled=$enabled")
            }
            listeners.notify { onGpsStateChanged(enabled) }
            return@init processed
        }

        FeatureEnum.WINDOW_OVERLAY.init {
            checkWindowOverlayPermission()
        }

        // Mark permission done or not available
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Background data restriction status exists only from API 24, so the feature is never
            // checked on older releases.
            FeatureEnum.DATA_SAVER.supported = false
            FeatureEnum.DATA_SAVER.check = false
        }

        // The overlay permission is never requested on these platforms, matching
        // isWindowOverlayAllowed, which reports it as granted there.
        if (
            uiTunables.tunables is SonimXP3P
            || uiTunables.tunables is SonimXP5P
            || uiTunables.tunables is CatS22
        ) {
            FeatureEnum.WINDOW_OVERLAY.supported = false
            FeatureEnum.WINDOW_OVERLAY.check = false
        }

        if (initJob == null) {
            // Collects configuration events on the main thread. The null check only prevents a
            // repeat launch within this instance.
            initJob = launch(Dispatchers.Main) {
                Debugger.i("EVL", "collect AFM onStarted")
                eschatEventListener.events.collect { event ->
                    when (event) {
                        is ESChatEvent.SetConfigEvent -> {
                            val feature = FeatureEnum.GPS_STATE
                            val wasSupported = feature.supported
                            // Location checking is off only when the service is bound and both
                            // location and map are disabled; any other combination keeps it on.
                            val checkLocation =
                                !(ESChatServiceConnection.bound && !useCase.isLocationEnabled && !useCase.isMapEnabled)
                            Debugger.i(TAG, "onSdkConfigurationChanged wasSupported=$wasSupported checkLocation=$checkLocation bound=${ESChatServiceConnection.bound} loc=${useCase.isLocationEnabled} map=${useCase.isMapEnabled}")
                            feature.supported = checkLocation
                            feature.check = checkLocation
                            // Only a change from unsupported to supported triggers an immediate
                            // check, so repeated configuration events do not re-run it.
                            if (!wasSupported && checkLocation) requestFeature(feature)
                            // The overlay answer depends on the configuration flag read in
                            // isWindowOverlayAllowed, so it is re-reported after every
                            // configuration event.
                            checkWindowOverlayPermission()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Forces the check flag back on, so an explicit request overrides an earlier success.
     * Unsupported features are still ignored, because checkable also needs supported.
     */
    fun requestFeature(feature: FeatureEnum) {
        feature.check = true
        if (feature.checkable()) {
            feature.result = false
            featureQueue.enqueue(feature)
            processQueue()
        }
    }

    /**
     * Re-arms every supported feature and queues them in enum order before draining the queue
     * once. Any battery prompt is therefore followed at once by the remaining checks, without
     * waiting for its result.
     */
    fun checkAllFeatures() {
        FeatureEnum.values().forEach { fe ->
            fe.check = fe.supported
            if (fe.checkable()) {
                fe.result = false
                featureQueue.enqueue(fe)
            }
        }
        processQueue()
    }

    /**
     * Reports the notification state to listeners and returns whether an activity was available to
     * check it. It also serves as the NOTIFICATIONS check.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun checkNotificationsStatus(): Boolean {
        var enabled = false
        val processed = activity != null
        if (processed) {
            enabled = isNotificationsEnabled()
        }
        Debugger.i(TAG, "checkNotificationsStatus processed=$processed enabled=$enabled")
        listeners.notify { onNotificationsChanged(enabled) }
        return processed
    }

    /**
     * Same contract as checkNotificationsStatus. An exception from the permission query is logged
     * and reported as not allowed.
     */
    fun checkWindowOverlayPermission(): Boolean {
        var enabled = false
        val a = activity
        val processed = a != null
        if (a != null) {
            try {
                enabled = isWindowOverlayAllowed
            } catch (ex: Exception) {
                Debugger.w(TAG, "Fail checkWindowOverlayPermission: $ex")
            }
        }
        Debugger.i(TAG, "checkWindowOverlayPermission processed=$processed enabled=$enabled")
        listeners.notify { onWindowOverlayChanged(enabled) }

        return processed
    }

    /**
     * With forceCheck false and neither location nor map in use, the answer is true without asking
     * the system. Otherwise, when the service is bound, creating a location is posted to its core
     * manager's handler, and the system location setting is then read through LocationTracker.
     */
    fun isLocationEnabled(forceCheck: Boolean): Boolean {
        var enabled = false
        val a = activity
        if (a != null) {
            if (!forceCheck && !useCase.isLocationEnabled && !useCase.isMapEnabled) {
                // Neither location nor map is in use, so there is nothing to check
                enabled = true
            } else {
                if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager
                        ?.service?.coreManager?.also {
                            it.handler.post { it.createLocation() }
                        }
                }
                enabled = LocationTracker.isLocationEnabled(a.applicationContext)
            }
        }
        return enabled
    }

    // Runs the queued feature checks one after another
    private fun processQueue() {
        // Takes the head of the queue; an empty queue ends the recursion.
        var feature: FeatureEnum? = null
        val featuresToDo = featureQueue.features
        if (featuresToDo.isNotEmpty()) {
            feature = featuresToDo.removeAt(0)
        }
        if (feature == null) return
        if (feature.checkable()) {
            // check stays true only when the check could not be carried out, and that case is
            // reported as PROCESSING_FAILURE. Example: with no activity, NOTIFICATIONS returns
            // false, so check becomes true and listeners get onFeatureError(NOTIFICATIONS,
            // PROCESSING_FAILURE).
            feature.check = !feature.process()
            if (feature.check) listeners.notify { onFeatureError(feature, ErrorEnum.PROCESSING_FAILURE) }
        }
        // Recurses once per queued feature until the queue is empty. A feature that opened a
        // settings screen does not pause the queue.
        processQueue()
    }

    /**
     * Each receiver just re-queues its feature, so a change made in system settings is re-checked
     * and reported.
     */
    private inner class IgnoreBatteryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requestFeature(FeatureEnum.IGNORE_BATTERY_OPTIMIZATIONS)
        }
    }

    private inner class DataSaverReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requestFeature(FeatureEnum.DATA_SAVER)
        }
    }

    private inner class NotificationsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requestFeature(FeatureEnum.NOTIFICATIONS)
        }
    }

    private inner class GpsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requestFeature(FeatureEnum.GPS_STATE)
        }
    }

    /**
     * Settings screens launched with startActivityForResult report back here, so the host activity
     * has to forward its results. Each known code records the current state, keeps the feature
     * armed while it is still not granted, and notifies listeners; unknown codes are only logged.
     * Example: returning from the battery screen without granting gives result=false and
     * check=true.
     */
    fun onActivityResult(requestCode: Int, result: Int, data: Intent?) {
        Debugger.i(TAG, "onActivityResult request=$requestCode result=$result data=$data")

        when (requestCode) {
            REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS -> {
                FeatureEnum.IGNORE_BATTERY_OPTIMIZATIONS.also { fe ->
                    fe.result = isIgnoringBatteryOptimizations
                    fe.check = !fe.result
                    listeners.notify { onBatteryOptimizationChanged(fe.result) }
                }
            }
            REQUEST_CODE_DATA_SAVER -> {
                FeatureEnum.DATA_SAVER.also { fe ->
                    fe.result = isDataSaverEnabled
                    fe.check = !fe.result
                    listeners.notify { onDataSaverChanged(fe.result) }
                }
            }
            REQUEST_CODE_NOTIFICATIONS -> {
                FeatureEnum.NOTIFICATIONS.also { fe ->
                    fe.result = isNotificationsEnabled()
                    fe.check = !fe.result
                    listeners.notify { onNotificationsChanged(fe.result) }
                }
            }
            REQUEST_CODE_GPS_STATE -> {
                FeatureEnum.GPS_STATE.also { fe ->
                    fe.result = isLocationEnabled(false)
                    fe.check = !fe.result
                    listeners.notify { onGpsStateChanged(fe.result) }
                }
            }
            REQUEST_CODE_WINDOW_OVERLAY -> {
                FeatureEnum.WINDOW_OVERLAY.also { fe ->
                    fe.result = isWindowOverlayAllowed
                    fe.check = !fe.result
                    listeners.notify { onWindowOverlayChanged(fe.result) }
                }
            }
        }

        // Drains any features queued since the last run.
        processQueue()
    }

    /**
     * Null detaches: the receivers are unregistered from the previous activity's application
     * context, and nothing happens if there was no previous activity. A non-null activity
     * registers all four receivers on its application context. The data saver broadcast exists
     * only from API 24, hence the matching guards on both sides.
     */
    fun setActivity(a: AppCompatActivity?) {
        val previous = activity
        activity = a
        if (a == null) {
            previous?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    it.applicationContext.unregisterReceiver(dataSaverReceiver)
                }
                it.applicationContext.unregisterReceiver(ignoreBatteryReceiver)
                it.applicationContext.unregisterReceiver(notificationsReceiver)
                it.applicationContext.unregisterReceiver(gpsReceiver)
            }
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            a.applicationContext.registerReceiver(
                dataSaverReceiver,
                IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)
            )
        }
        a.applicationContext.registerReceiver(
            ignoreBatteryReceiver,
            IntentFilter("android.os.action.POWER_SAVE_WHITELIST_CHANGED")
        )
        a.applicationContext.registerReceiver(
            notificationsReceiver,
            IntentFilter().apply {
                addAction(NotificationManager.ACTION_NOTIFICATION_POLICY_CHANGED)
                addAction(NotificationManager.ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
                    addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED)
                }
            }
        )
        a.applicationContext.registerReceiver(
            gpsReceiver,
            IntentFilter(LocationManager.MODE_CHANGED_ACTION)
        )
    }

    /**
     * Asks the system to exempt this package directly. The result arrives in onActivityResult
     * under the battery request code.
     */
    @SuppressLint("BatteryLife")
    fun requestIgnoreBatteryOptimizations(a: AppCompatActivity) {
        val intentNew = Intent().apply {
            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            data = Uri.parse("package:${a.packageName}")
        }
        startActivitySafely(a, intentNew, REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS)
    }

    /**
     * Opens the general battery optimization list. It reuses the same request code, so
     * onActivityResult handles it the same way.
     */
    fun openBatteryOptimizationSettings(a: AppCompatActivity) {
        val intentOld = Intent().apply {
            action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
        }
        startActivitySafely(a, intentOld, REQUEST_CODE_IGNORE_BATTERY_OPTIMIZATIONS)
    }

    /**
     * Only ActivityNotFoundException is caught and turned into a toast. Other exceptions reach the
     * caller, where the battery check catches them to try its second settings screen.
     */
    fun startActivitySafely(a: AppCompatActivity, intent: Intent, requestCode: Int) {
        try {
            a.startActivityForResult(intent, requestCode)
        } catch (ex: ActivityNotFoundException) {
            Debugger.w(TAG, "startActivityForResult fail a=$a i=$intent rc=$requestCode e=$ex")
            a.showToast(a.getString(R.string.processing_failure), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Each access builds a fresh SupervisorJob, so coroutines launched from this scope have no
     * shared parent job and nothing here cancels them. The event collector replaces the IO
     * dispatcher with Main.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + SupervisorJob()
}
