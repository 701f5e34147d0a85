/*
 * Application entry point that starts and binds ESChatService, attaches the app's SDK event
 * listeners while that service is bound, and turns channel selection on or off from SDK
 * configuration events. onCreate first runs configureDependencyInjection, which must fill the
 * lateinit listener and controller fields before the IO coroutine reads them, and then registers
 * itself for activity callbacks. That coroutine collects ESChatEventListener events, registers
 * bound and unbound callbacks on ESChatServiceConnection that call registerSdkListeners with true
 * or false, and decides whether to start the service. A start in this class always passes through
 * initialize, which creates the keystore when the signing key is not ready and otherwise starts
 * and binds the service.
 */
package com.milalia.eptt.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import base.PttBaseApplication
import com.milalia.eptt.android.domain.channels.ChannelListController
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ChannelSelectorEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.ESChatVoiceEventListener
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener
import com.milalia.eptt.android.sdklisteners.LocationManagerEventListener
import com.milalia.eptt.android.sdklisteners.MessageManagerEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.service.CoreServiceManager
import com.milalia.eptt.android.service.ESChatService
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import dagger.android.DispatchingAndroidInjector
import app.injection.FragmentResultHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.security.KeyStoreHelper
import app.call3.CoreFacade
import app.call3.ListenerManager
import util.initContext
import util.logInfo

/**
 * Set up and initialize the app, services, and application scope.
 */
@Suppress("TooManyFunctions")
open class PttAppMain : PttBaseApplication(), DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    private var androidInjector: DispatchingAndroidInjector<Any>? = null

    lateinit var callManagerEventListener: CallManagerEventListener
    lateinit var channelSelectorEventListener: ChannelSelectorEventListener
    lateinit var channelCoreUseCase: ChannelListController
    lateinit var common: CoreFacade
    lateinit var listenerUseCase: ListenerManager
    lateinit var listManagerEventListener: ListManagerEventListener
    lateinit var locationManagerEventListener: LocationManagerEventListener
    lateinit var messageManagerManagerEventListener: MessageManagerEventListener
    lateinit var voiceEventListener: ESChatVoiceEventListener
    private var collectJob: Job? = null
    var state = ZERO

    lateinit var eschatEventListener: ESChatEventListener

    /**
     * When the signing key is not ready, only keystore creation runs, with this app and a
     * FragmentResultHandler built with 1; the service is neither started nor bound on that path.
     */
    private fun initialize() {
        Log.i(PTTAPP, "init")
        if (!KeyStoreHelper.isSigningKeyReady()) {
            Log.i(PTTAPP, "startESChatService keystore not ready")
            CoreServiceManager.createKeyStore(this, FragmentResultHandler(this, 1))
        } else {
            startAndBindService(this)
        }
    }

    /**
     * Each new activity retries initialization while the service is not running, so opening an
     * activity after the service has stopped starts it again.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Debugger.i(PTTAPP, "onActivityCreated a=$activity")
        if (!ESChatService.isServiceRunning(this)) {
            initialize()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.i(PTTAPP, "onActivityDestroyed a=$activity")
    }

    override fun onActivityPreResumed(activity: Activity) { /* empty */ }

    override fun onActivityResumed(activity: Activity) { /* empty */ }

    override fun onActivityStarted(activity: Activity) {
        Log.i(PTTAPP, "onActivityResumed a=$activity")
    }

    override fun onActivityPaused(activity: Activity) { /* empty */ }

    override fun onActivityStopped(activity: Activity) { /* empty */ }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { /* empty */ }

    /**
     * Overridden to set up dependency injection.
     */
    open fun configureDependencyInjection() {
        Log.i(PTTAPP, "configureDependencyInjection")
    }

    override fun onCreate() {
        logInfo(
            PTTAPP,
            "onCreate ${hashCode()} ${PTTAPP.hashCode()}"
        )

        // Runs before anything reads the lateinit fields: the coroutine below reads
        // eschatEventListener, and the bound and unbound callbacks read the other listeners, so an
        // uninitialized field would throw there.
        this.configureDependencyInjection()

        registerActivityLifecycleCallbacks(this)

        // The coroutine body runs on the IO dispatcher while super.onCreate below goes on, so its
        // steps have no fixed order relative to the base class's onCreate.
        CoroutineScope(Dispatchers.IO).launch {
            // The guard skips starting a second collector while collectJob holds one; the child
            // job runs in the same IO scope and keeps collecting for as long as that scope lives.
            if (collectJob == null) {
                collectJob = launch {
                    logInfo(PTTAPP, "collect PTTAPP onStarted")
                    eschatEventListener.events.collect {
                        // Only SetConfigEvent is handled; this collector ignores every other event
                        // type.
                        if (it is ESChatEvent.SetConfigEvent) {
                            onSdkConfigurationChanged(it.configuration)
                        }
                    }
                }
            }

            // Both callbacks are keyed by PTTAPP.hashCode(); on each bind the context is
            // initialized, the manifest meta-data is logged and the listeners are attached.
            ESChatServiceConnection.addBoundCallback(PTTAPP.hashCode(), 0) {
                initContext(baseContext)

                // Log every meta-data entry of the application manifest
                val context: Context = this@PttAppMain
                try {
                    val applicationInfo = context.packageManager
                        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    // A failure while reading the package info or the meta-data bundle, for
                    // example an application with no meta-data, is caught below and only logged,
                    // so listener registration still runs.
                    val keys = applicationInfo.metaData.keySet()
                    Debugger.i("MDH", "Dump metadata key count=${keys.size}")
                    for (key in keys) {
                        val value = applicationInfo.metaData.get(key)
                        Debugger.s("MDH", "Metadata: $key=${value?.toString()}")
                    }
                } catch (e: Exception) {
                    Debugger.w("MDH", "Fail dumpMetaData: $e")
                }

                registerSdkListeners(this@PttAppMain, true)
            }

            // The unbind callback uses the same key and detaches the listeners, so registration
            // follows the service connection.
            ESChatServiceConnection.addUnBoundCallback(PTTAPP.hashCode()) {
                registerSdkListeners(this@PttAppMain, false)
            }

            // Three cases: a service that is not running is started now; a running service is
            // started again only when canStartService is true; otherwise the code only logs and
            // nothing here starts it.
            if (ESChatService.isServiceRunning(this@PttAppMain)) {
                if (ESChatService.canStartService(this@PttAppMain)) {
                    Log.i(PTTAPP, "start service now")
                    @Suppress("InjectDispatcher")
                    startServiceNow(this@PttAppMain)
                } else {
                    Log.i(PTTAPP, "wait to start service")
                }
            } else {
                Log.i(PTTAPP, "start service now")
                @Suppress("InjectDispatcher")
                startServiceNow(this@PttAppMain)
            }
        }

        super<PttBaseApplication>.onCreate()
    }

    override fun onPause(owner: LifecycleOwner) {
        common.active = true
    }

    override fun onResume(owner: LifecycleOwner) {
        common.active = false
    }

    private fun onSdkConfigurationChanged(configuration: Configuration?) {
        logInfo(PTTAPP, "onSdkConfigurationChanged")
        // A null configuration, null featureKeys, or an entry at 23 that is anything other than
        // exactly true counts as disabled.
        val isChannelSelectFeatureEnabled =
            configuration?.featureKeys?.get(23) == true
        if (isChannelSelectFeatureEnabled) {
            channelCoreUseCase.start()
        } else {
            // On the disabled path the controller is taken out of the event listener's result
            // listeners, its channel map is emptied and the UI observer stops collecting.
            channelCoreUseCase.eschatEventListener.resultListeners.remove(channelCoreUseCase)
            channelCoreUseCase.channelListUseCase.channelMap.clear()
            channelCoreUseCase.uiChannelSelectorObserver.collectEvents(false)
        }
    }

    companion object {
        const val ZERO = 0

        private const val PTTAPP = "PTTAPP"

        /**
         * Starts the service first, as a foreground service on API 26 and later because background
         * starts are restricted there, then binds through the shared
         * ESChatServiceConnection.INSTANCE with BIND_AUTO_CREATE; the bind is skipped while the
         * connection reports bound, so repeated calls do not bind twice.
         */
        @JvmStatic
        fun startAndBindService(app: PttAppMain) {
            val serviceIntent = Intent(app, ESChatService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i(PTTAPP, "init startForegroundService")
                app.startForegroundService(serviceIntent)
            } else {
                Log.i(PTTAPP, "init startService")
                app.startService(serviceIntent)
            }

            Log.i(PTTAPP, "init bind")
            Debugger.i("ESC", "bind: bound=${ESChatServiceConnection.bound}")
            if (!ESChatServiceConnection.bound) {
                app.bindService(
                    Intent(app.applicationContext, ESChatService::class.java),
                    ESChatServiceConnection.INSTANCE,
                    Context.BIND_AUTO_CREATE
                )
            }
        }

        @Suppress("InjectDispatcher")
        private fun startServiceNow(app: PttAppMain) {
            // Going through initialize means the keystore check runs before any service start.
            app.initialize()
        }

        /**
         * With register true, three listeners are added, and the voice listener becomes the audio
         * route device listener when the service is bound; with false, five listeners are removed
         * and the location client's callback is reset.
         */
        private fun registerSdkListeners(app: PttAppMain, register: Boolean) {
            Debugger.i(PTTAPP, "registerSdkListeners register=$register")
            logInfo(PTTAPP, "registerSdkListeners register=$register")
            app.listenerUseCase.apply {
                if (register) {
                    addCallListener(app.eschatEventListener)
                    addEmergencyListener(app.callManagerEventListener)
                    addSessionListener(app.channelSelectorEventListener)
                    val voiceListener = app.voiceEventListener
                    // The core manager is reached only through a bound connection; while unbound,
                    // the device listener is left unchanged.
                    if (ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.coreManager?.let {
                            it.audioRouteManager.deviceListener = voiceListener
                        }
                    }
                } else {
                    removeCallListener(app.eschatEventListener)
                    removeEmergencyListener(app.callManagerEventListener)
                    removeSessionListener(app.channelSelectorEventListener)
                    removeListManagerListener(app.listManagerEventListener)
                    val locationListener = app.locationManagerEventListener
                    // Only when bound is the location client reachable; otherwise its callback is
                    // left as it is.
                    if (ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.coreManager?.coreSession?.locationClient?.let { client ->
                            // The location client holds one callback: when it is this listener,
                            // the client falls back to its no-op callbacks.
                            if ((client.callback as Any) === locationListener) {
                                client.callback = client.noOpCallbacks
                            }
                        }
                    }
                    removeMessageListener(app.messageManagerManagerEventListener)
                }
            }
        }
    }
}
