/*
 * Base activity that injects its dependencies, supplies view models from injected factories,
 * routes hardware volume keys to the core audio route manager during voice-call audio, and watches
 * system settings for changes. onCreate injects first, then observes the call view model's alert
 * dialog events, then registers a settings observer, and only then calls through to super.
 * onDestroy dismisses dialogs and unregisters the same observer instance, so the registration in
 * onCreate must have happened. Subclasses inherit key handling through the final onKeyDown and
 * cannot override it.
 */
package com.milalia.eptt.android.di.base

import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.domain.DialogUseCase
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.android.viewmodel.ActivationViewModel
import com.milalia.eptt.android.viewmodel.CallViewModel
import com.milalia.eptt.android.viewmodel.InitViewModel
import com.milalia.eptt.android.viewmodel.RecentsListViewModel
import com.milalia.eptt.jcommon.Debugger
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import app.layout.AppUtils
import androidx.appcompat.app.AppCompatActivity
import app.injection.VolumeSettingsObserver
import javax.inject.Inject
import app.audio3.CallInfo
import dagger.android.HasAndroidInjector
import app.observers.UiEventObserver
import app.util.CommonUtils
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.PermissionRequestHandler

abstract class BaseActivity: AppCompatActivity(), HasAndroidInjector {

    @field:[Inject]
    lateinit var eschatFactory: ViewModelProvider.Factory
    @field:[Inject]
    lateinit var eschatViewModelFactory: ViewModelProvider.Factory
    @field:[Inject]
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    @field:[Inject]
    lateinit var permissionUseCase: PermissionRequestHandler
    @field:[Inject]
    lateinit var uiTunables: UiTunables
    @field:[Inject]
    lateinit var callManagerUseCase: CalleeCallController
    /**
     * Not injected; it is assigned in onCreate and read again in onDestroy to unregister the same
     * instance.
     */
    lateinit var eschatContentObserver: VolumeSettingsObserver
    @field:[Inject]
    lateinit var dialogUseCase: DialogUseCase
    @field:[Inject]
    lateinit var dialogFactory: DialogFactory
    @field:[Inject]
    lateinit var commonUseCase: CoreFacade

    /**
     * Call and recents view models come from eschatFactory, while init and activation use
     * eschatViewModelFactory; each is created lazily on first access.
     */
    val callViewModel: CallViewModel by viewModels { eschatFactory }

    val initViewModel: InitViewModel by viewModels { eschatViewModelFactory }

    val activationViewModel: ActivationViewModel by viewModels { eschatViewModelFactory }

    val recentsListViewModel: RecentsListViewModel by viewModels { eschatFactory }

    /**
     * Bound to the main looper and handed to the settings observer created in onCreate.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Answers an incoming (alert) call: the ring timeout is dropped first, then the answer is
     * queued on the call (CallInfo.releaseFloor posts the AnswerCallTask).
     */
    fun acceptIncomingCall(call: CallInfo) {
        AppUtils.serviceIfReady
        CommonUtils.stopActiveSession()
        call.releaseFloor()
    }

    /**
     * Final, so every volume key press on a subclass goes through handleVolumeKey.
     */
    final override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return handleVolumeKey(keyCode, event)
    }

    /**
     * Return true to indicate that the key event should be consumed, or false to let the system consume it.
     */
    fun handleVolumeKey(keyCode: Int, event: KeyEvent?): Boolean {
        // Yields null unless the service connection is bound and each link in the chain is
        // present.
        val core = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager else null
        // With no core or voice audio, the stream falls back to STREAM_VOICE_CALL. Volume keys are
        // therefore still consumed while unbound, but no volume is adjusted.
        val currentStream = core?.audioRouteManager?.voiceAudio?.volumeStreamType ?: AudioManager.STREAM_VOICE_CALL
        // Keeping volumeControlStream in sync makes the system apply volume changes to the stream
        // the core currently uses.
        if (currentStream != volumeControlStream) {
            Debugger.w("BA", "volume control stream changed from ${volumeControlStream} to ${currentStream}")
            volumeControlStream = currentStream
        }

        // Volume keys are handled here only while the voice call or Bluetooth SCO stream is in use;
        // otherwise they go to the system.
        return when (currentStream) {
            AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_BLUETOOTH_SCO -> {
                when (keyCode) {
                    KeyEvent.KEYCODE_VOLUME_UP -> {
                        // Adjusts only on key-down, but the key is reported as consumed on every
                        // action.
                        if (event?.action == KeyEvent.ACTION_DOWN && ESChatServiceConnection.bound) {
                            ESChatServiceConnection.coreManager?.service?.coreManager?.audioRouteManager?.adjustVolume(true)
                        }
                        true
                    }
                    KeyEvent.KEYCODE_VOLUME_DOWN -> {
                        if (event?.action == KeyEvent.ACTION_DOWN && ESChatServiceConnection.bound) {
                            ESChatServiceConnection.coreManager?.service?.coreManager?.audioRouteManager?.adjustVolume(false)
                        }
                        true
                    }
                    else -> super.onKeyDown(keyCode, event)
                }
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // Injection runs before anything reads the lateinit fields or the factory-backed view
            // models below.
            AppUtils.injectActivity(this)
        } catch (e: RuntimeException) {
            Debugger.e("BA", "Fail onCreate inject: $e")
            finish()
        }
        val audioService = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // The view model is created here, so eschatFactory must already be injected.
        callViewModel.alertDialogEvent.observe(this, UiEventObserver(this, 0))

        contentResolver?.apply {
            val observer = VolumeSettingsObserver(uiTunables, mainHandler)
            eschatContentObserver = observer
            // With notifyForDescendants set to true, changes under any system settings URI are
            // reported, not only the top-level URI.
            registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        }

        // super.onCreate runs last, after injection, observers and registration are set up.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {

        // Dialogs are dismissed before super.onDestroy, while the activity is still valid.
        dialogFactory.apply { dismissAllDialogs() }

        contentResolver?.apply {
            eschatContentObserver.apply {
                unregisterContentObserver(this)
            }
        }
        super.onDestroy()
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    /**
     * Falls back to 30 when the configuration or its alertCallRingTime value is null.
     */
    fun getAlertCallRingTime(): Int =
        commonUseCase.configuration?.alertCallRingTime?.use ?: 30

}
