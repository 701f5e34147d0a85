/*
 * Reacts to LiveData emissions in one of two ways, chosen by the mode number passed to the
 * constructor. In ACTIVATION mode it tracks the activation state. Each new InitState is compared
 * with the last one kept in a shared Ref, routed to the presenter's state handler and activation
 * view model, and then stored as the new last state. In any other mode it rebuilds the drawer's
 * tab group in a Menu from an emitted tab list and redraws the navigation view.
 */
package app.call3

import android.util.Log
import android.view.Menu
import androidx.lifecycle.Observer
import app.navigation.DrawerTabMenu
import app.security.KeyStoreHelper
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.fragment.TabFragment
import com.milalia.eptt.android.service.CoreServiceManager
import com.milalia.eptt.android.viewmodel.InitViewModel
import com.milalia.eptt.android.viewmodel.InitViewModel.InitState.State
import com.milalia.eptt.android.viewmodel.InitViewModel.SignOutStateEnum
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlin.jvm.internal.Ref

class SwitchingObserver : Observer<Any?> {

    /**
     * Selects the branch in onChanged and fixes how captured, owner and the emitted value are
     * cast. ACTIVATION (0) means activation-state handling, and every other value means tab-menu
     * rebuilding.
     */
    private val which: Int
    /**
     * In ACTIVATION mode this is a Ref.ObjectRef holding the previously seen InitState, otherwise
     * the Menu to rewrite. The casts in onChanged throw ClassCastException if the type does not
     * match the mode.
     */
    private val captured: Any
    /**
     * An InitPresenter in ACTIVATION mode, a TabFragment otherwise.
     */
    private val owner: Any

    constructor(captured: Any, owner: Any, which: Int) {
        this.captured = captured
        this.owner = owner
        this.which = which
    }

    override fun onChanged(value: Any?) {
        when (which) {
            ACTIVATION -> {
                val lastState = captured as Ref.ObjectRef<InitViewModel.InitState>
                val init = owner as InitPresenter
                val state = value as InitViewModel.InitState
                Debugger.i("IAH", "initState changed " + state.state.name)
                // The comparison uses equals, so re-emitting an equal state skips all handling
                // below, though the last state is still overwritten afterwards.
                if (lastState.element != state) { // check if state changed
                    Log.d(
                        "IAH",
                        "" + state.state
                                + " config=" + (if (ESChatServiceConnection.isBound) ESChatServiceConnection.coreManager?.let { it.chatService.coreServiceManager?.configuration } else null)
                                + ",connected=" + (if (ESChatServiceConnection.isBound) ESChatServiceConnection.coreManager?.let { it.chatService.coreServiceManager?.isConnected } else null)
                    )
                    // States not listed fall to the empty else branch and only update the stored
                    // last state.
                    when (state.state) {
                        State.INITIALIZING, State.CREATING_KEYSTORE -> init.stateHandler.handleState(state)
                        State.HAS_CONSENT -> {
                            val activity = init.activity
                            val applicationContext = activity.applicationContext
                            // If the keystore is not ready, starting the service is deferred until
                            // CoreServiceManager runs the callback. stateHandler.start() below
                            // still runs at once in both cases.
                            if (!KeyStoreHelper.isKeystoreReady()) {
                                Debugger.i("ESC", "startESChatService keystore not ready")
                                CoreServiceManager.runWhenKeystoreReady(applicationContext) {
                                    ESChatServiceConnection.startService(applicationContext, true, activity)
                                }
                            } else {
                                ESChatServiceConnection.startService(applicationContext, true, activity)
                            }

                            init.stateHandler.start()
                        }
                        State.INACTIVE -> {
                            // Only when the running service has no configuration
                            val noConfiguration = if (ESChatServiceConnection.isBound) ESChatServiceConnection.coreManager?.let { manager -> manager.chatService.coreServiceManager?.let { it.configuration == null } } else null
                            // noConfiguration is null when the service is unbound or a manager is
                            // missing. INACTIVE is therefore acted on only when a bound service
                            // reports a null configuration.
                            if (noConfiguration == true) {
                                init.stateHandler.onInactive()
                                init.activity.activationViewModel.refreshState(state)
                            }
                        }

                        State.ACTIVATING -> {
                            init.stateHandler.activate()
                            init.activity.activationViewModel.refreshState(state)
                        }

                        State.FAILED -> {
                            init.stateHandler.fail()
                            init.activity.activationViewModel.refreshState(state)
                        }
                        State.CORE_STOPPED -> {
                            // The sign-out state and dialog states are set before onCoreStopped is
                            // called.
                            init.activity.initViewModel.setSignOutState(SignOutStateEnum.SIGNED_OUT)
                            init.activity.dialogFactory.setDialogStates("SIGNING_IN", "SIGNING_OUT")

                            init.stateHandler.onCoreStopped()
                            init.activity.activationViewModel.refreshState(state)
                        }

                        State.REGISTERED -> {
                            init.stateHandler.onRegistered()
                            init.activity.dialogFactory.setDialogStates("SIGNING_IN", "SIGNING_OUT")

                            // Passes a newly built InitState(REGISTERED) instead of the received
                            // object.
                            init.activity.activationViewModel.refreshState(InitViewModel.InitState(State.REGISTERED))
                        }
                        else -> {
                        }
                    }
                }
                // Runs for every emission, changed or not, so the next comparison is against the
                // latest value.
                lastState.element = state
            }
            else -> {
                val menu = captured as Menu
                val ok = owner as TabFragment
                val tabs = value as List<DrawerTabMenu>
                modifyTabs(menu, tabs, ok)
            }
        }
    }

    /**
     * Removing the whole nav_tabs_group first means tabs absent from the new list disappear, and
     * repeated emissions do not duplicate items. Each item is re-added with its id, position order
     * and title, then given its icon. For example, emitting two tabs after three leaves exactly
     * two.
     */
    private fun modifyTabs(menu: Menu, items: List<DrawerTabMenu>, ok: TabFragment) {
        menu.removeGroup(R.id.nav_tabs_group)
        for (i in items) {
            menu.add(R.id.nav_tabs_group, i.menuId, i.menuPosition, i.menuTitle)
                .apply {
                    setIcon(i.menuIcon)
                }
        }

        // Forces the navigation view to redraw after the menu change.
        ok.tabBinder.navView.invalidate()
    }


    companion object {
        /**
         * The only named mode; any other value passed as which selects tab-menu handling.
         */
        const val ACTIVATION = 0
    }
}
