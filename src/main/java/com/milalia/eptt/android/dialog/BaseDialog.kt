package com.milalia.eptt.android.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

/**
 * Generic text message Alert Dialog fragment.
 */
class BaseDialog(
    val yesListener: () -> Unit,
    val noListener: () -> Unit,
    private val cancelListener: () -> Unit
) : DialogFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The framework recreates fragments through this no-argument constructor, without the caller's
     * listeners, so onCreate dismisses a recreated dialog.
     */
    constructor() : this(yesListener = {}, noListener = {}, cancelListener = {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state means the framework recreated this dialog, whose buttons would do nothing.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the fragment was shown without an arguments bundle.
        val args = requireNotNull(arguments)
        val context = requireContext()
        val alertDialogBuilder = AlertDialog.Builder(context)

        args.run {
            val yesButton = getString("YES_BUTTON")
            var noButton = getString("NO_BUTTON")
            // With no title passed in, the generic alert string is shown.
            val titleId = getString("TITLE") ?: context.getString(R.string.alert)
            alertDialogBuilder.setTitle(titleId)
            alertDialogBuilder.setMessage(getString("MESSAGE"))
            val alert = "onCreateDialog: title=${getString("TITLE")}, " +
                    "msg=${getString("MESSAGE")}, builder=$alertDialogBuilder"
            Debugger.status("BD", alert)

            // with neither button passed in, fall back to a cancel button;
            // if only yes is passed in, no cancel button is shown
            if (noButton == null && yesButton == null) {
                noButton = context.getString(R.string.cancel)
            }

            if (yesButton != null) {
                alertDialogBuilder.setPositiveButton(
                    yesButton ?: context.getString(R.string.ok)
                ) { _, _ -> yesListener() }
            }

            if (noButton != null) {
                alertDialogBuilder.setNegativeButton(
                    noButton
                ) { _, _ -> noListener() }
            }

            // A missing key reads as 0, so an icon is set only when a positive resource id is
            // passed.
            val iconResid = getInt("ICON_RESID")
            if (iconResid > 0) {
                alertDialogBuilder.setIcon(iconResid)
            }

            if (getBoolean("IS_PROGRESS")) {
                alertDialogBuilder.setView(R.layout.progress_dialog)
            }
        }

        return alertDialogBuilder.create()
    }

    /**
     * This runs on back press or outside touch, not when a button is pressed.
     */
    override fun onCancel(dialog: DialogInterface) {
        cancelListener()
    }
}
