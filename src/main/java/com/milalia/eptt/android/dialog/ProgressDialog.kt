/*
 * Builds an AlertDialog from the fragment's arguments: title, message, up to two button labels, an
 * optional icon and a cancelable flag. A positive button is added only when YES_BUTTON is present,
 * and it reports clicks through ProgressDialogClickListener. The negative button reports through
 * DialogButtonClickListener with 1. Arguments must be set before the dialog is created.
 */
package com.milalia.eptt.android.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.dialog.DialogButtonClickListener
import app.dialog.ProgressDialogClickListener
import com.syscom.eptt.android.R

class ProgressDialog : DialogFragment() {

    val yesListener: () -> Unit = {}

    val noListener: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalArgumentException if the fragment was shown without arguments.
        val args = requireNotNull(arguments)
        val context = requireContext()
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        var noButton = args.getString("NO_BUTTON")

        val title = args.getString("TITLE") ?: context.getString(R.string.alert)
        builder.setTitle(title)

        builder.setMessage(args.getString("MESSAGE"))

        // Without any button text, fall back to a single cancel button
        if (noButton == null && args.getString("YES_BUTTON") == null) {
            noButton = context.getString(R.string.cancel)
        }

        if (args.getString("YES_BUTTON") != null) {
            builder.setPositiveButton(
                args.getString("YES_BUTTON") ?: context.getString(R.string.ok),
                ProgressDialogClickListener(this),
            )
        }

        // This is non-null when NO_BUTTON is given or when neither label is given, so the dialog
        // always has at least one button.
        if (noButton != null) {
            builder.setNegativeButton(noButton, DialogButtonClickListener(this, 1))
        }

        // getInt returns 0 for a missing key, so an icon is set only for a positive resource id.
        if (args.getInt("ICON_RESID") > NONE) {
            builder.setIcon(args.getInt("ICON_RESID"))
        }

        if (args.getBoolean("IS_CANCELABLE", true)) {
            builder.setCancelable(true)
        } else {
            builder.setCancelable(false)
            // DialogFragment applies its own cancelable flag to the dialog, so the builder setting
            // alone would not stop back-press or outside-touch dismissal.
            isCancelable = false
        }

        return builder.create()
    }

    companion object {
        const val NONE = 0
    }
}
