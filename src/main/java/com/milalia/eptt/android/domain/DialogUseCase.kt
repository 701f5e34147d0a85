/*
 * Builds and shows this app's dialogs for device configuration mismatches, error events, ended and
 * alert calls, and block, delete and removal confirmations, all through the injected DialogFactory
 * with tag strings that later calls use to dismiss or detect them. handleDialogEvents binds the
 * factory to an activity and feeds two event flows into handleErrorEvent for as long as that
 * activity's lifecycle scope runs. processCallEnded sends a finished call down the alert-call or
 * regular-call path, whose dialogs call back through the lambdas stored by setDialogOps.
 * uiTunables must be assigned before any method that reads it, and setDialogOps should run before
 * those dialogs appear, since the stored lambdas default to doing nothing.
 */
package com.milalia.eptt.android.domain

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.common.ui.ServiceResourcesReal
import com.milalia.eptt.android.di.base.BaseActivity
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.intents.IntentEvent
import com.milalia.eptt.android.intents.IntentEventListener
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.android.util.showErrorDialog
import com.milalia.eptt.android.util.SnackBarUtil
import util.showToast
import com.milalia.eptt.android.viewmodel.RecentsListViewModel
import com.milalia.eptt.core.common.CallEndReason
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.Participant
import com.milalia.eptt.jcommon.Debugger
import app.util.CommonUtils
import app.layout.AppUtils
import app.audio3.CallInfo
import app.audio3.ScheduledExecutorWrapper
import app.callevent.CallEndedEvent
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListController
import app.dynamite.ContactNameFormatter
import app.ui3.CallRingTimeoutTask
import actions.DialogActionListener
import kotlinx.coroutines.launch
import java.util.Locale

class DialogUseCase(
    val context: Context,
    private val dialogFactory: DialogFactory,
    private val commonUseCase: CoreFacade,
    val groupListUseCase: GroupListController,
    val contactListUseCase: ContactListUseCase,
    private val callManagerUseCase: CalleeCallController,
    private val eschatEventListener: ESChatEventListener,
    private val intentEventListener: IntentEventListener,
    private val snackBarUtil: SnackBarUtil,
) {
    /**
     * Set to true only by the mismatch dialog's buttons; once true, detectAppDeviceConfig returns
     * at once, so the warning appears until the user answers it. It is public and nothing in this
     * class resets it.
     */
    var mismatchHandled = false
    /**
     * Needs setContext before appType is read, which detectAppDeviceConfig does right before
     * reading it.
     */
    private val serviceResources = ServiceResourcesReal()

    /**
     * Callbacks installed by setDialogOps; until then each is an empty lambda, so the send-message
     * and answer buttons do nothing. sendMessageAlertOp serves the alert-call result dialogs,
     * sendMessageOp the regular-call dialog, and acceptCallOp the incoming alert dialog.
     */
    private var sendMessageAlertOp: (CallEndedEvent) -> Unit = { }
    private var sendMessageOp: (CallEndedEvent) -> Unit = { }
    private var acceptCallOp: (CallInfo) -> Unit = { }

    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException; the
     * mismatch check, localizedString and most dialog builders below read it.
     */
    lateinit var uiTunables: UiTunables

    /**
     * Warns when the build's app type and the device's input tunables disagree, offering only a
     * quit button; onQuit runs whichever button is pressed.
     */
    fun detectAppDeviceConfig(
        onQuit: () -> Unit,
    ) {
        if (!mismatchHandled) {
            // isEmulator stays null when the service or its core manager is not ready, and null
            // counts as "not an emulator". The check is skipped only when the service is ready and
            // reports an emulator.
            val serviceReady = ESChatServiceConnection.bound &&
                    ESChatServiceConnection.coreManager?.service?.coreManager != null
            val isEmulator = if (serviceReady) AppUtils.isEmulator() else null
            if (isEmulator == null || !isEmulator) {
                // Must come before appType is read on the following lines.
                serviceResources.setContext(context)
                // Two views of dpad mode are compared: tunablesIsDpad comes from the device
                // tunables, buildIsDpad from the build's app type string.
                val tunablesIsDpad = uiTunables.isSmallScreenOrNoTouch()
                val buildIsDpad = serviceResources.appType.equals("dpad")
                var warn = ""

                // && binds tighter than ||, so a mismatch is either a "dpad" build on a device the
                // tunables do not call small-screen-or-no-touch, or an app type equal to the empty
                // string on a device they do. Example: appType "dpad" with isSmallScreenOrNoTouch
                // false gives true || false, so the warning is built.
                if (buildIsDpad && !tunablesIsDpad || serviceResources.appType.equals("") && tunablesIsDpad) {
                    // The message names the build kind and reports, as localized true/false
                    // strings, whether the tunables see a touchscreen and a dpad; the three values
                    // fill the mismatched_app format in that order.
                    val buildDebug =
                        (if (buildIsDpad) context.getString(com.syscom.eptt.android.R.string.dpad_debug) else context.getString(
                            com.syscom.eptt.android.R.string.touch_debug
                        ))
                    val hasTouch =
                        if (uiTunables.hasTouchscreen) context.getString(com.syscom.eptt.android.R.string.trueString) else context.getString(
                            com.syscom.eptt.android.R.string.falseString
                        )
                    val hasDpad =
                        if (uiTunables.hasDpad) context.getString(com.syscom.eptt.android.R.string.trueString) else context.getString(
                            com.syscom.eptt.android.R.string.falseString
                        )

                    warn = context.getString(
                        com.syscom.eptt.android.R.string.mismatched_app, buildDebug, hasTouch, hasDpad
                    )
                }
                // warn stays empty unless the mismatch branch filled it, so the log lines and the
                // dialog follow only a mismatch.
                if (warn.isNotEmpty()) {
                    "detectAppDeviceConfig tunablesIsDpad=$tunablesIsDpad warn=$warn".also {
                        Log.w(
                            TAG, it
                        )
                        Debugger.w(TAG, it)
                    }
                    // Both buttons set mismatchHandled before calling onQuit, so any later call
                    // skips the whole check even if the app keeps running.
                    dialogFactory.showYesCancelDialog(
                        context.getString(com.syscom.eptt.android.R.string.mismatched_app_title),
                        warn,
                        context.getString(com.syscom.eptt.android.R.string.quit_app),
                        { mismatchHandled = true; onQuit() },
                        { mismatchHandled = true; onQuit() },
                        "TAG_MISMATCH_APP_DEVICE"
                    )
                }
            }
        }
    }

    /**
     * Clears the missed-call notification and reloads the recents list; both buttons of
     * showMissedCallDialog end up here.
     */
    fun resetRecents(recentsListViewModel: RecentsListViewModel) {
        // 5 is the missed call notification id
        CommonUtils.cancelNotification(context, 5)
        recentsListViewModel.reloadRecents()
    }

    /**
     * Loads a string resource and upper-cases it with the default locale unless the tunables
     * report a small screen or no touch; a value such as "Ignore" becomes "IGNORE" on a touch
     * device.
     */
    private fun localizedString(resId: Int): String {
        val str: String = context.getString(resId)
        return if (uiTunables.isSmallScreenOrNoTouch()) str else str.uppercase(Locale.getDefault())
    }

    /**
     * Binds the factory to the activity and starts two collectors in its lifecycleScope, so both
     * stop when that scope is cancelled. Each call launches a new pair of collectors.
     */
    fun handleDialogEvents(
        activity: BaseActivity,
        listener: DialogActionListener,
        contentView: View?,
    ) {
        dialogFactory.setActivity(activity)

        activity.lifecycleScope.launch {
            // Only ErrorEvent is acted on; every other SDK event passes through unhandled.
            eschatEventListener.events.collect { event ->
                when (event) {
                    is ESChatEvent.ErrorEvent -> handleErrorEvent(activity, listener, contentView, event)
                    else -> {}
                }
            }
        }

        activity.lifecycleScope.launch {
            // A Fatal intent event is wrapped as an ErrorEvent with FATAL_ERROR and the event's
            // message, so it reaches the same error dialog path as SDK errors.
            intentEventListener.eventFlow.collect { event ->
                when (event) {
                    is IntentEvent.Fatal -> handleErrorEvent(activity, listener, contentView, ESChatEvent.ErrorEvent(ErrorCode.FATAL_ERROR, event.message))
                    else -> {}
                }
            }
        }
    }

    /**
     * The signing-in and signing-out dialogs are dismissed before any error is shown, even when
     * the error itself is then suppressed.
     */
    private suspend fun handleErrorEvent(
        activity: BaseActivity,
        listener: DialogActionListener,
        contentView: View?,
        event: ESChatEvent.ErrorEvent,
    ) {
        dialogFactory.dismissDialogs("SIGNING_IN", "SIGNING_OUT")
        // CONFIG_UPDATE_FAILURE_TIMEOUT is not shown while its timeout dialog is up
        if (event.error != ErrorCode.CONFIG_UPDATE_FAILURE_TIMEOUT || !dialogFactory.hasDialog(
                "TAG_CONFIG_UPDATE_FAILURE_TIMEOUT"
            )
        ) {
            showErrorDialog(
                event.error,
                event.extra,
                dialogFactory,
                activity,
                listener,
                snackBarUtil,
                contentView,
                true
            )
        }
    }

    /**
     * isEmergency is read only on the regular-call path, where it keeps TAG_END_CALL_DIALOG open.
     */
    fun processCallEnded(event: CallEndedEvent, isEmergency: Boolean) {
        Debugger.w(TAG, "processCallEnded reason=" + CallEndReason.getName(event.reason) + ",isGroup=" + event.groupCall + ",callType=" + event.callType)
        // callType 1 takes the alert call path and uses the alert dialog tags. Within it,
        // event.mobileOriginated means this side originated the alert.
        if (event.callType == 1) {
            AppUtils.serviceIfReady
            Debugger.i(TAG, "handleAlertCallEndEvent reason=" + CallEndReason.getName(event.reason) + " isMobileOriginated=" + event.mobileOriginated)
            // The receiving side only closes its being-alerted dialog; no result dialog is shown
            // to it.
            if (!event.mobileOriginated) {
                Debugger.i(TAG, "self is not originator")
                dialogFactory.dismissDialog("TAG_ALERT_CALL_BEING_ALERTED")
            } else {
                Debugger.i(TAG, "self is originator")
                dialogFactory.dismissDialog("TAG_ALERT_CALL_ALERTING")
                // Reason codes 5 and 12 share the generic error dialog; 16, 15 and 3 each get
                // their own Alert dialog with a send-message option; any other reason just closes
                // the alerting dialog.
                if (event.reason == 5 || event.reason == 12) {
                    showCancelledCallError(event.groupCall, event.reason)
                } else when (event.reason) {
                    16 -> {
                        showContactDidNotAnswerDialog(event)
                    }
                    15 -> {
                        showContactRejectedCallDialog(event)
                    }
                    3 -> {
                        showContactUnavailableDialog(event)
                    }
                    else -> {}
                }
            }
        } else {
            Debugger.w(TAG, "handleBargeCall isGroup=" + event.groupCall)
            // The error text is computed only for the log line; nothing is logged when event.call
            // is null.
            event.call?.let {
                val reasonStr = CommonUtils.getCallErrorMessage(context, it.isMonitoring, it.isConnected, event.reason)
                Debugger.w(TAG, "handleBargeCall reasonStr=$reasonStr, reason=${event.reason} byMe=${event.byMe} isGroup=${event.groupCall}")
            }
            if (!isEmergency) {
                dialogFactory.dismissDialog("TAG_END_CALL_DIALOG")
            }
            // Nothing is shown when this side ended the call or the reason is 2, 25 or 17.
            // Otherwise reason 3 gets a dialog with a send-message option and any other reason the
            // generic error dialog; for example reason 4 with byMe false goes to
            // showCancelledCallError.
            if (event.reason != 2
                && event.reason != 25
                && !event.byMe
                && event.reason != 17) {
                Debugger.w(TAG, "showCallEndSnackBar reason=" + event.reason)
                if (event.reason == 3) {
                    // Shares the CONTACT_UNAVAILABLE tag with showContactUnavailableDialog. This
                    // branch is reached only when callType is not 1, so its No button runs
                    // sendMessageOp.
                    dialogFactory.showYesNoDialog(
                        context.getString(com.syscom.eptt.android.R.string.alert),
                        context.getString(com.syscom.eptt.android.R.string.contacts_unavailable),
                        yesText = context.getString(com.syscom.eptt.android.R.string.ok),
                        yesListener = {},
                        noText = (context.getString(if (!uiTunables.isSmallScreenOrNoTouch()) com.syscom.eptt.android.R.string.send_message else com.syscom.eptt.android.R.string.message_soft_key)),
                        noListener = { if (event.callType == 1) sendMessageAlertOp(event) else sendMessageOp(event) },
                        dialogTag = "CONTACT_UNAVAILABLE"
                    )
                } else {
                    showCancelledCallError(event.groupCall, event.reason)
                }
            }
        }
    }

    /**
     * Replaces all three callbacks at once; any argument left out resets that callback to a no-op
     * instead of keeping the earlier one.
     */
    fun setDialogOps(
        sendMessageAlertOp: (CallEndedEvent) -> Unit = { },
        sendMessageOp: (CallEndedEvent) -> Unit = { },
        acceptCallOp: (CallInfo) -> Unit = { },
    ) {
        this.sendMessageAlertOp = sendMessageAlertOp
        this.sendMessageOp = sendMessageOp
        this.acceptCallOp = acceptCallOp
    }

    /**
     * The title depends on block, while the message always uses confirm_block_calls_from with the
     * formatted contact name; OK applies the DND state through CoreFacade.
     */
    fun showBlockContactDialog(targetContact: ContactList.Entry, block: Boolean) {
        val contactName: String = ContactNameFormatter.formatName(targetContact, false)
        showBlockContactOrGroupDialog(context.getString(com.syscom.eptt.android.R.string.confirm_block_calls_from, contactName),
            context.getString(if (block) com.syscom.eptt.android.R.string.block_calls else com.syscom.eptt.android.R.string.unblock_calls)) {
            commonUseCase.setDndState(targetContact, block)
        }
    }

    /**
     * Takes message before title, the reverse of showYesNoDialog's order, so callers pass the
     * confirmation text first. Cancel does nothing, and contact and group dialogs share one tag.
     */
    private fun showBlockContactOrGroupDialog(message: String, title: String, onConfirm: () -> Unit) {
        dialogFactory.showYesNoDialog(
            title,
            message,
            yesText = (context.getString(com.syscom.eptt.android.R.string.ok)),
            yesListener = { onConfirm() },
            noText = (context.getString(com.syscom.eptt.android.R.string.cancel)),
            noListener = {},
            dialogTag = "TAG_BLOCK_CONTACT_OR_GROUP")
    }

    /**
     * Only blocking asks for confirmation; unblocking sets the DND state at once with no dialog.
     */
    fun showBlockGroupDialog(targetGroup: GroupList.Entry, block: Boolean) {
        if (block) {
            showBlockContactOrGroupDialog(
                context.getString(com.syscom.eptt.android.R.string.confirm_block_calls_from, ContactNameFormatter.formatGroupName(targetGroup)),
                context.getString(com.syscom.eptt.android.R.string.block_calls)
            ) {
                commonUseCase.setDndState(targetGroup, true)
                // Leave a connected call in the group that was just blocked
                callManagerUseCase.getFirstCall()?.let {
                    // Only the first call from callManagerUseCase is checked, and it is changed
                    // only when connected and its groupId equals the blocked group's id.
                    if (it.isConnected && (it.groupId == targetGroup.id)) {
                        it.setMode(10)
                    }
                }
            }
        } else {
            commonUseCase.setDndState(targetGroup, false)
        }
    }

    /**
     * Falls back to the unknown string when getCallErrorMessage returns null; the dialog has a
     * single OK button that does nothing more.
     */
    private fun showCancelledCallError(isGroup: Boolean, reason: Int) {
        dialogFactory.showYesDialog(context.getString(com.syscom.eptt.android.R.string.error),
            CommonUtils.getCallErrorMessage(context, false, isGroup, reason) ?: context.getString(com.syscom.eptt.android.R.string.unknown),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = {},
            tag = "ERROR")
    }

    /**
     * The four confirm methods share one shape: OK shows a short toast and then asks
     * GroupListController to delete or remove the entry, and Cancel does nothing. Channel variants
     * pass channel.entry.
     */
    fun showConfirmChannelDeleteDialog(channel: ESChatChannel) {
        dialogFactory.showYesNoDialog(
            context.getString(com.syscom.eptt.android.R.string.delete_channel),
            context.getString(com.syscom.eptt.android.R.string.confirm_delete_channel),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = {
                showToast(context, context.getString(com.syscom.eptt.android.R.string.deleting_channel), Toast.LENGTH_SHORT)
                groupListUseCase.deleteGroup(channel.entry)
            },
            noText = context.getString(com.syscom.eptt.android.R.string.cancel),
            noListener = { },
            dialogTag = "TAG_DELETE_CHANNEL")
    }

    /**
     * Same as the delete variant but calls removeGroup, with its own texts and tag.
     */
    fun showConfirmChannelRemovalDialog(channel: ESChatChannel) {
        dialogFactory.showYesNoDialog(
            context.getString(com.syscom.eptt.android.R.string.remove_channel),
            context.getString(com.syscom.eptt.android.R.string.confirm_remove_channel),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = {
                showToast(context, context.getString(com.syscom.eptt.android.R.string.removing_channel), Toast.LENGTH_SHORT)
                groupListUseCase.removeGroup(channel.entry)
            },
            noText = context.getString(com.syscom.eptt.android.R.string.cancel),
            noListener = { },
            dialogTag = "TAG_REMOVE_CHANNEL")
    }

    /**
     * Takes the group entry directly instead of unwrapping a channel.
     */
    fun showConfirmGroupDeleteDialog(groupEntry: GroupList.Entry) {
        dialogFactory.showYesNoDialog(
            context.getString(com.syscom.eptt.android.R.string.delete_group),
            context.getString(com.syscom.eptt.android.R.string.confirm_delete_group),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = {
                showToast(context, context.getString(com.syscom.eptt.android.R.string.deleting_group), Toast.LENGTH_SHORT)
                groupListUseCase.deleteGroup(groupEntry)
            },
            noText = context.getString(com.syscom.eptt.android.R.string.cancel),
            noListener = { },
            dialogTag = "TAG_DELETE_GROUP")
    }

    /**
     * Removal counterpart of showConfirmGroupDeleteDialog, using removeGroup.
     */
    fun showConfirmGroupRemovalDialog(groupEntry: GroupList.Entry) {
        dialogFactory.showYesNoDialog(
            context.getString(com.syscom.eptt.android.R.string.remove_group),
            context.getString(com.syscom.eptt.android.R.string.confirm_remove_group),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = {
                showToast(context, context.getString(com.syscom.eptt.android.R.string.removing_group), Toast.LENGTH_SHORT)
                groupListUseCase.removeGroup(groupEntry)
            },
            noText = context.getString(com.syscom.eptt.android.R.string.cancel),
            noListener = {},
            dialogTag = "TAG_REMOVE_GROUP")
    }

    /**
     * The three alert-result dialogs differ only in message and tag; OK just closes, and the other
     * button hands the ended-call event to sendMessageAlertOp. Its label is send_message on touch
     * devices and message_soft_key on small-screen or no-touch ones.
     */
    private fun showContactDidNotAnswerDialog(event: CallEndedEvent) {
        dialogFactory.showYesNoDialog(
            title = context.getString(com.syscom.eptt.android.R.string.alert),
            message = context.getString(com.syscom.eptt.android.R.string.contact_did_not_answer),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = { },
            noText = context.getString(if (!uiTunables.isSmallScreenOrNoTouch()) com.syscom.eptt.android.R.string.send_message else com.syscom.eptt.android.R.string.message_soft_key),
            noListener = { sendMessageAlertOp(event) },
            dialogTag = "TAG_ALERT_CALL_TERMINATOR_DID_NOT_ANSWER_CALL"
        )
    }

    private fun showContactRejectedCallDialog(callData: CallEndedEvent) {
        dialogFactory.showYesNoDialog(
            title = context.getString(com.syscom.eptt.android.R.string.alert),
            message = context.getString(com.syscom.eptt.android.R.string.user_reject),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = { },
            noText = context.getString(if (!uiTunables.isSmallScreenOrNoTouch()) com.syscom.eptt.android.R.string.send_message else com.syscom.eptt.android.R.string.message_soft_key),
            noListener = { sendMessageAlertOp(callData) },
            dialogTag = "TAG_ALERT_CALL_TERMINATOR_REJECTED_CALL"
        )
    }

    private fun showContactUnavailableDialog(callData: CallEndedEvent) {
        dialogFactory.showYesNoDialog(
            title = context.getString(com.syscom.eptt.android.R.string.alert),
            message = context.getString(com.syscom.eptt.android.R.string.contacts_unavailable),
            yesText = context.getString(com.syscom.eptt.android.R.string.ok),
            yesListener = { },
            noText = context.getString(if (!uiTunables.isSmallScreenOrNoTouch()) com.syscom.eptt.android.R.string.send_message else com.syscom.eptt.android.R.string.message_soft_key),
            noListener = { sendMessageAlertOp(callData) },
            dialogTag = "CONTACT_UNAVAILABLE"
        )
    }

    /**
     * One-button dialog with an empty title; OK and cancel both reset recents, so dismissing it
     * still clears the missed-call notification.
     */
    fun showMissedCallDialog(recentsListViewModel: RecentsListViewModel) {
        dialogFactory.showYesCancelDialog(
            "",
            context.getString(com.syscom.eptt.android.R.string.missed_call),
            context.getString(com.syscom.eptt.android.R.string.ok),
            { resetRecents(recentsListViewModel) },
            { resetRecents(recentsListViewModel) },
            "TAG_MISSED_CALL_ENDLESS_ALERT"
        )
    }

    /**
     * Shows who is being alerted; both buttons set the call's mode to 2, and the button text is
     * upper-cased on touch devices by localizedString.
     */
    fun showOriginatingAlertDialog(call: CallInfo) {
        Debugger.i(TAG, "showOriginatingAlertDialog")
        var terminatorName = ""
        val participants: Array<out Participant>? = call.getParticipants()

        // Keeps the last participant whose name differs from the originator's. Example:
        // participants [A, B] with originator A gives B. With no participants, or all named like
        // the originator, the name stays empty and the message is the alerting text plus a
        // trailing space.
        participants?.forEach {
            if (it.name != call.getOriginator()?.name) {
                terminatorName = it.name
            }
        }
        dialogFactory.showYesCancelDialog(
            "",
            context.getString(com.syscom.eptt.android.R.string.alerting) + " " + terminatorName,
            localizedString(if (!uiTunables.isSmallScreenOrNoTouch()) com.syscom.eptt.android.R.string.cancel_alert_user else com.syscom.eptt.android.R.string.cancel),
            { call.setMode(2) },
            { call.setMode(2) },
            "TAG_ALERT_CALL_ALERTING",
            false
        )
    }

    /**
     * Shows the incoming alert dialog; Answer runs acceptCallOp, and Ignore stops the active
     * session and sets mode 15 on the call.
     */
    fun showTerminatingAlertDialog(call: CallInfo, timeout: Int) {
        Debugger.i(TAG, "showTerminatingAlertDialog call.originator=" + call.getOriginator())
        // Stays null unless the service is bound and its core manager exists.
        var scheduler: ScheduledExecutorWrapper? = null
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let {
                scheduler = it.timerScheduler
            }
        }
        if (timeout > 0) {
            // The task is stored in AppUtils even when no scheduler is found, but it is posted
            // only when the service is bound and has a core manager. Each new alert overwrites
            // the previously stored task.
            val pendingListener = CallRingTimeoutTask(call)
            AppUtils.pendingListener = pendingListener
            // timeout is in seconds and Int times 1000L gives a Long, so 30 becomes 30000 ms
            // without Int overflow. A zero or negative timeout schedules nothing and leaves the
            // earlier pending task in AppUtils.
            scheduler?.postDelayed(pendingListener, timeout * 1000L)
        }
        // The message joins the localized incoming_call text, a fixed English " from ", and the
        // display name resolved against the current configuration.
        dialogFactory.showYesNoDialog(
            "",
            context.getString(com.syscom.eptt.android.R.string.incoming_call) + " from " + AppUtils.getDisplayNameForCall(call, commonUseCase.getConfiguration()),
            localizedString(com.syscom.eptt.android.R.string.answer),
            { acceptCallOp(call) },
            localizedString(com.syscom.eptt.android.R.string.ignore),
            {
                AppUtils.serviceIfReady
                CommonUtils.stopActiveSession()
                call.setMode(15)
            },
            "TAG_ALERT_CALL_BEING_ALERTED"
        )
    }

    companion object {
        /**
         * Shared tag for every Log and Debugger call in this class.
         */
        private const val TAG = "DUC"
    }
}
