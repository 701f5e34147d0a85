/*
 * Decides how an integer error code reaches the user: as a dialog built by DialogFactory, as a
 * snack bar event handed to SnackBarUtil, or not at all. showErrorDialog branches on the code and
 * passes the many codes that need only OK plus an email-support button to
 * showDialogWithEmailSupport. Titles and messages come from string resources or from CommonUtils
 * lookups keyed by the same code. Button actions call back into the DialogActionListener.
 */
package com.milalia.eptt.android.util

import android.content.Context
import android.view.View
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.util.CommonUtils
import actions.DialogActionListener

// Errors without a dialog of their own go to the snack bar unless useDialog is set
suspend fun showErrorDialog(
        e: Int,
        x: String?,
        dialogFactory: DialogFactory,
        context: Context,
        listener: DialogActionListener,
        util: SnackBarUtil? = null,
        view: View? = null,
        useDialog: Boolean=false
        ) {
    // The when is a statement with no else branch, so a code not listed below is neither logged
    // nor shown.
    when (e) {
        ErrorCode.FATAL_ERROR -> {
            Debugger.e("DU", "showFatalDialog: e=${ErrorCode.getName(e)}, x=$x")
            // The detail x goes on its own line after the fixed fatal message only when it is
            // non-null; x = "db" gives the message, then "\n", then "db", while null adds nothing.
            dialogFactory.showYesNoDialog(
                    context.getString(R.string.fatal_error),
                    context.getString(R.string.fatal_msg) + (x?.let { "\n" + it } ?: ""),
                    context.getString(R.string.quit_option), { listener.quitApp() },
                    context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
                    "FATAL"
            )
        }
        ErrorCode.EMAIL_SUPPORT_FAILURE -> {
            Debugger.w("DU", "showEmailSupportFailureDialog: e=${ErrorCode.getName(e)}, x=$x")
            // Single-button alert whose OK action is an empty lambda, so it only dismisses; it
            // offers no email-support button.
            dialogFactory.showYesDialog(
                    context.getString(R.string.alert),
                    CommonUtils.getErrorRemedy(context, e),
                    context.getString(R.string.ok), { },
                    "EMAIL_SUPPORT_FAILURE")
        }
        ErrorCode.NETWORK_FAILURE, ErrorCode.NETWORK_OFFLINE -> {
            // With useDialog the offline text appears in a dialog with an empty title; otherwise a
            // non-null util is required, and a null util means the error is dropped silently.
            if (useDialog) {
                Debugger.i("DU", "showNetworkOfflineDialog")
                dialogFactory.showNoOpDialog(
                        "",
                        CommonUtils.getErrorMessage(e, context),
                        "NETWORK_OFFLINE",
                        context.getString(R.string.ok))
            } else if (util != null) {
                util.processSnackBarEvent(SnackBarUtil.SnackBarEvent.ShowNetworkOfflineSnackBar(e, view, -1, ""))
            }
        }
        ErrorCode.CONFIG_UPDATE_FAILURE_TIMEOUT -> {
            // This code gets its own dialog tag, unlike the shared "ERROR" tag used for the long
            // list below; the tag is handed to DialogFactory unchanged.
            showDialogWithEmailSupport(e, x, dialogFactory, context, listener,"TAG_CONFIG_UPDATE_FAILURE_TIMEOUT")
        }
        ErrorCode.AUTH_FAILURE, ErrorCode.UNTRUSTED -> {
            Debugger.e("DU", "showDialogUntrusted: e=${ErrorCode.getName(e)}, x=$x")
            // Same layout as showDialogWithEmailSupport, except that it logs at error level and
            // fixes the tag to "ERROR"; OK does nothing beyond dismissing.
            dialogFactory.showYesNoDialog(
                    CommonUtils.getErrorInfo(context, e).title,
                    CommonUtils.getErrorRemedy(context, e),
                    context.getString(R.string.ok), {},
                    context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
                    "ERROR"
            )
        }
        // Unlike the AUTH_FAILURE and UNTRUSTED branch, OK here calls `onQuitApp`, so dismissing the dialog
        // also quits.
        ErrorCode.SERVER_BUSY, ErrorCode.SOFTWARE_INVALID, ErrorCode.STARTUP_FAILURE,
        ErrorCode.SECURITY_ERROR, ErrorCode.SERVER_TOO_OLD -> {
            Debugger.w("DU", "showDialogWithEmailSupportAndQuit: e=${ErrorCode.getName(e)}, x=$x")
            // The OK action calls listener.killApp(), whereas the fatal branch's first button
            // calls listener.quitApp(); email support is the second button.
            dialogFactory.showYesNoDialog(
                    CommonUtils.getErrorInfo(context, e).title,
                    CommonUtils.getErrorRemedy(context, e),
                    context.getString(R.string.ok), { listener.killApp() },
                    context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
                    "ERROR"
            )
        }
        ErrorCode.KEY_AGREE_FAILED, ErrorCode.SERVER_AUTH_FAILURE, ErrorCode.SERVER_UNTRUSTED,
        ErrorCode.MAX_CALL_LIMIT, ErrorCode.CONFIG_UPDATE_FAILURE_INTERNAL,
        ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND,
        ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED,
        ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED,
        ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH,
        ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED,
        ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID,
        ErrorCode.CONFIG_UPDATE_FAILURE_USER_NOT_FOUND,
        ErrorCode.CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING, ErrorCode.FEATURE_NOT_SUPPORTED,
        ErrorCode.CONFIG_UPDATE_FAILURE_SECURITY_ERROR,
        ErrorCode.CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR,
        ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_TRANSIENT,
        ErrorCode.SERVER_CERTIFICATE_NAME_MISMATCH, ErrorCode.SERVER_CERTIFICATE_EXPIRED,
        ErrorCode.SERVER_CERTIFICATE_BAD, ErrorCode.VP_INTERNAL_ERROR,
        ErrorCode.CONFIG_UPDATE_FAILURE_CODE_EXPIRED,
        ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT -> {
            // Every code in this list shares the same two-button dialog, with the "ERROR" tag.
            showDialogWithEmailSupport(e, x, dialogFactory, context, listener, "ERROR")
        }
        ErrorCode.NETWORK_TIMEOUT, ErrorCode.FILESYSTEM_FULL, ErrorCode.CONFIG_UPDATE_FAILURE_BUSY,
        ErrorCode.UPDATE_SERVICE_STATE_FAILURE, ErrorCode.UPDATE_PRESENCE_FAILURE,
        ErrorCode.GET_GROUP_MEMBER_PRESENCE_FAILURE, ErrorCode.ORIGINATE_ADHOC_CALL_FAILURE,
        ErrorCode.ORIGINATE_GROUP_CALL_FAILURE, ErrorCode.LIST_MANAGEMENT_FAILURE,
        ErrorCode.ANSWER_CALL_FAILURE, ErrorCode.SET_ENTRY_DND_FAILURE,
        ErrorCode.OPERATION_NOT_ALLOWED, ErrorCode.LOCATION_MANAGEMENT_FAILURE,
        ErrorCode.CALL_INVALID, ErrorCode.LIST_SYNC_FAILURE, ErrorCode.PROCESSING_DELAY_EXCEEDED,
        ErrorCode.INVALID_PARAMETER -> {
            // Same routing rule as the network branch, but the dialog body is the remedy text from
            // getErrorRemedy rather than getErrorMessage; a null util again drops the error.
            if (useDialog) {
                Debugger.i("DU", "showErrorDialog error=$e")
                dialogFactory.showNoOpDialog(
                        "",
                        CommonUtils.getErrorRemedy(context, e),
                        "ERROR",
                        context.getString(R.string.ok))
            } else if (util != null) {
                util.processSnackBarEvent(SnackBarUtil.SnackBarEvent.ShowErrorSnackBar(view, e))
            }
        }
    }
}

/**
 * Shows a two-button dialog whose title comes from getErrorInfo and whose body comes from
 * getErrorRemedy for the code. OK is a no-op and the second button navigates to email support. The
 * caller-chosen tag is passed through to DialogFactory. It is not suspend, so showErrorDialog
 * calls it directly.
 */
fun showDialogWithEmailSupport(
        e: Int,
        x: String?,
        dialogFactory: DialogFactory,
        context: Context,
        listener: DialogActionListener,
        tag: String
) {
    // The detail x is only written to the log here and never appears in the dialog text, unlike
    // the fatal branch.
    Debugger.w("DU", "showDialogWithEmailSupport: e=${ErrorCode.getName(e)}, x=$x")
    dialogFactory.showYesNoDialog(
            CommonUtils.getErrorInfo(context, e).title,
            CommonUtils.getErrorRemedy(context, e),
            context.getString(R.string.ok), { },
            context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
            tag
    )
}
