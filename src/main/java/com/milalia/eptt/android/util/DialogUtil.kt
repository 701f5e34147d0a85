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
    // Codes not listed in any branch fall through and show nothing, because this `when` has no
    // `else`.
    when (e) {
        18 -> {
            Debugger.e("DU", "showFatalDialog: e=${ErrorCode.getName(e)}, x=$x")
            // Only this branch shows `x` to the user, appended on its own line when non-null.
            // Elsewhere `x` is only logged.
            dialogFactory.showYesNoDialog(
                    context.getString(R.string.fatal_error),
                    context.getString(R.string.fatal_msg) + (x?.let { "\n" + it } ?: ""),
                    context.getString(R.string.quit_option), { listener.quitApp() },
                    context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
                    "FATAL"
            )
        }
        58 -> {
            Debugger.w("DU", "showEmailSupportFailureDialog: e=${ErrorCode.getName(e)}, x=$x")
            dialogFactory.showYesDialog(
                    context.getString(R.string.alert),
                    CommonUtils.getErrorRemedy(context, e),
                    context.getString(R.string.ok), { },
                    "EMAIL_SUPPORT_FAILURE")
        }
        // With `useDialog` false and no `util`, nothing is shown for these codes.
        4, 19 -> {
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
        9 -> {
            // Same dialog as the generic email-support branch, but with its own tag.
            showDialogWithEmailSupport(e, x, dialogFactory, context, listener,"TAG_CONFIG_UPDATE_FAILURE_TIMEOUT")
        }
        0, 20 -> {
            // Same buttons and actions as `showDialogWithEmailSupport`, but logged at error level.
            Debugger.e("DU", "showDialogUntrusted: e=${ErrorCode.getName(e)}, x=$x")
            dialogFactory.showYesNoDialog(
                    CommonUtils.getErrorInfo(context, e).title,
                    CommonUtils.getErrorRemedy(context, e),
                    context.getString(R.string.ok), {},
                    context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
                    "ERROR"
            )
        }
        // Unlike the codes 0 and 20 branch, OK here calls `onQuitApp`, so dismissing the dialog
        // also quits.
        1, 2, 11, 23, 48 -> {
            Debugger.w("DU", "showDialogWithEmailSupportAndQuit: e=${ErrorCode.getName(e)}, x=$x")
            dialogFactory.showYesNoDialog(
                    CommonUtils.getErrorInfo(context, e).title,
                    CommonUtils.getErrorRemedy(context, e),
                    context.getString(R.string.ok), { listener.killApp() },
                    context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
                    "ERROR"
            )
        }
        21, 26, 31, 35, 38, 39, 40, 41, 42, 43, 44, 45, 46,
        49, 50, 51, 52, 53, 54, 55, 56, 57, 59 -> {
            showDialogWithEmailSupport(e, x, dialogFactory, context, listener, "ERROR")
        }
        // With `useDialog` false and no `util`, nothing is shown for these codes.
        3, 5, 8, 12, 13, 14, 15, 16, 17, 28, 29, 33, 34, 36, 37, 47, 60 -> {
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
 * OK only dismisses the dialog. `x` goes to the log and is never displayed.
 */
fun showDialogWithEmailSupport(
        e: Int,
        x: String?,
        dialogFactory: DialogFactory,
        context: Context,
        listener: DialogActionListener,
        tag: String
) {
    Debugger.w("DU", "showDialogWithEmailSupport: e=${ErrorCode.getName(e)}, x=$x")
    dialogFactory.showYesNoDialog(
            CommonUtils.getErrorInfo(context, e).title,
            CommonUtils.getErrorRemedy(context, e),
            context.getString(R.string.ok), { },
            context.getString(R.string.email_support), { listener.navigateToEmailSupport() },
            tag
    )
}
