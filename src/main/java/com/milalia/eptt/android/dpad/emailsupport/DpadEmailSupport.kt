/*
 * A dpad-driven email support screen. While its view exists, it registers a send and an activate
 * screen action and switches the soft-key bar to the email support state on Sonim XP3P or XP5P.
 * Device key presses reach handleSendAction through DeviceKeyCollector. Toolbar actions are
 * collected through ToolbarActionCollector and lead either to handleSendAction or to activation.
 */
package com.milalia.eptt.android.dpad.emailsupport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.common.tunable.platforms.SonimXP3P
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5P
import com.milalia.eptt.android.dpad.SoftKeyStates
import com.milalia.eptt.android.dpad.actions.ScreenActionsController
import com.milalia.eptt.android.dpad.actions.dsl.action_group
import com.milalia.eptt.android.dpad.device.DpadDevice
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.fragment.EmailSupportFragment
import com.milalia.eptt.android.navigation.ESChatScreen
import com.syscom.eptt.android.R
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.dpad.inject.SoftKeyManager
import app.call3.CoreFacade
import app.util.CommonUtils

class DpadEmailSupport : EmailSupportFragment() {

    @Inject
    lateinit var dpadSoftKeyMng: SoftKeyManager

    @Inject
    lateinit var dpadDevice: DpadDevice

    @Inject
    lateinit var screenActionsController: ScreenActionsController

    @Inject
    lateinit var eschatToolbarController: ESChatToolbarController

    @Inject
    lateinit var commonUseCase: CoreFacade

    /**
     * Launched in configureToolBar on the fragment's lifecycleScope, not the view's, so
     * onDestroyView must cancel it or the collection would outlive the view.
     */
    var toolbarJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The activate entry's visibility is a lambda, so it reflects the core facade's connection
        // state each time it is evaluated rather than once at creation.
        screenActionsController.addAction(
            actionGroup = action_group {
                screenId = ESChatScreen.EmailSupport.destinationId
                action {
                    actionId = R.id.screen_action_send_email_support
                    labelRes = R.string.send_support_email
                    summaryRes = R.drawable.email_support_send_on
                }
                action {
                    actionId = R.id.screen_action_activate
                    labelRes = R.string.activate
                    visibility = { !commonUseCase.isConnected }
                }
            },
        )
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        toolbarJob?.cancel()

        toolbarJob = null

        // Removal builds a fresh group matching the one added in onCreateView, so the screen id
        // and action ids here must be kept in step with that one.
        screenActionsController.removeAction(
            action_group {
                screenId = ESChatScreen.EmailSupport.destinationId
                action {
                    actionId = R.id.screen_action_send_email_support
                    labelRes = R.string.send_support_email
                    summaryRes = R.drawable.email_support_send_on
                }
                action {
                    actionId = R.id.screen_action_activate
                    labelRes = R.string.activate
                    visibility = { !commonUseCase.isConnected }
                }
            },
        )

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Broadcasting again on resume sets the state DeviceKeyCollector checks each time the
        // fragment returns to the foreground.
        if (PlatformTunablesHelper.tunables() is SonimXP3P ||
            PlatformTunablesHelper.tunables() is SonimXP5P) {
            dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.EMAIL_SUPPORT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (PlatformTunablesHelper.tunables() is SonimXP3P
            || PlatformTunablesHelper.tunables() is SonimXP5P
        ) {
            dpadSoftKeyMng.broadcastNavBar(SoftKeyStates.EMAIL_SUPPORT)
        }

        // repeatOnLifecycle starts collection at STARTED and cancels it below that, so key presses
        // are handled only while the view is visible.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                dpadDevice.keyEventFlow.collect(
                    DeviceKeyCollector(this@DpadEmailSupport)
                )
            }
        }
    }

    override fun configureToolBar() {
        // The toolbar view is hidden; its actions arrive through screenActions instead.
        CommonUtils.setGone(binding.toolbar)

        toolbarJob = lifecycleScope.launch {
            eschatToolbarController.screenActions.collect(
                ToolbarActionCollector(this@DpadEmailSupport)
            )
        }
    }

    companion object {
        /**
         * Shared by the key and toolbar paths. It sends only when the email is valid and the
         * message is non-empty. Otherwise it passes both flags so each failed check can be
         * reported; for example, a valid email with an empty message gives (true, false).
         */
        internal fun handleSendAction(support: DpadEmailSupport) {
            val valid = support.run {
                isEmailValid && isMessageNonEmpty
            }

            if (!valid) {
                support.showValidationError(
                    support.isEmailValid,
                    support.isMessageNonEmpty,
                )
            } else {
                support.sendSupportMessage()
            }
        }
    }
}
