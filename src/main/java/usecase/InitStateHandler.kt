/*
 * onStateChanged gets the previous and the new start-up state and drives the activity from them. A
 * state equal to the previous one stops after logging. A new one goes first to
 * callback.onInitStateChanged and then to the steps of its own branch. Those branches share the
 * activity's activationViewModel, initViewModel and dialogFactory, and read the bound service
 * through ESChatServiceConnection.
 */
package usecase

import app.audio3.KeyStoreCallback
import app.security.KeyStoreHelper
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseActivity
import com.milalia.eptt.android.service.CoreServiceManager
import com.milalia.eptt.android.viewmodel.InitViewModel
import com.milalia.eptt.android.viewmodel.InitViewModel.InitState.State
import com.milalia.eptt.jcommon.Debugger

/**
 * Turns the start-up states of [InitViewModel] into the activity's steps: start and bind the
 * service once the user has consented, then the activation screen, the tabs, or the offline notice.
 */
class InitStateHandler(val activity: BaseActivity, private val callback: Callback) {

    /**
     * onInitStateChanged runs for every new state; each other step runs only for the states whose
     * branch calls it.
     */
    interface Callback {
        fun start()
        fun onOffline()
        fun onInitStateChanged(initState: InitViewModel.InitState)
        fun onReady()
        fun onRegistered()
        fun onNotRegistered()
        fun onIdle()
    }

    /** Called with the previous and the new state; a repeated state is only logged. */
    fun onStateChanged(lastState: InitViewModel.InitState?, state: InitViewModel.InitState) {
        Debugger.i("IAH", "initState changed " + state.state.name)
        // Kotlin compares these with equals, and a null lastState never equals the non-null state,
        // so the first state reported always passes.
        if (lastState == state) {
            return
        }
        callback.onInitStateChanged(state)
        when (state.state) {
            State.INITIALIZING, State.CREATING_KEYSTORE -> callback.onIdle()
            State.HAS_CONSENT -> {
                val context = activity.applicationContext
                // The service starts once the signing keys exist.
                if (!KeyStoreHelper.isSigningKeyReady()) {
                    Debugger.i("ESC", "startESChatService keystore not ready")
                    // startChatService runs here only when createKeyStore invokes run(). start and
                    // onReady below are called after either branch and are not tied to this
                    // callback.
                    CoreServiceManager.createKeyStore(context, object : KeyStoreCallback {
                        override fun run() {
                            ESChatServiceConnection.startChatService(context, true, activity)
                        }
                    })
                } else {
                    ESChatServiceConnection.startChatService(context, true, activity)
                }
                callback.start()
                callback.onReady()
            }
            State.INACTIVE -> {
                // Only while the service holds no configuration: the user is not activated.
                val noConfiguration = if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.let { it.configuration == null }
                } else null
                if (noConfiguration == true) {
                    callback.onNotRegistered()
                    activity.activationViewModel.enableActivationButton(state)
                }
            }
            State.ACTIVATING -> activity.activationViewModel.enableActivationButton(state)
            State.FAILED -> {
                callback.onOffline()
                activity.activationViewModel.enableActivationButton(state)
            }
            State.CORE_STOPPED -> {
                activity.initViewModel.signOutState = InitViewModel.SignOutStateEnum.SIGNED_OUT
                // REGISTERED dismisses the same two dialog tags, so they close whether the core
                // stops or registers.
                activity.dialogFactory.dismissDialogs("SIGNING_IN", "SIGNING_OUT")
                callback.onNotRegistered()
                activity.activationViewModel.enableActivationButton(state)
            }
            State.REGISTERED -> {
                callback.onRegistered()
                activity.dialogFactory.dismissDialogs("SIGNING_IN", "SIGNING_OUT")
                // Unlike the other branches, this hands over a newly built REGISTERED state rather
                // than the received state object.
                activity.activationViewModel.enableActivationButton(InitViewModel.InitState(State.REGISTERED))
            }
        }
    }
}
