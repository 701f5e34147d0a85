/*
 * Handles the keyboard's done action on the activation screen's code field. It shows an
 * invalid-code message when the field is empty. Otherwise it hides the soft keyboard, dismisses
 * the reactivate dialog and starts activation with the typed code. If any exception is thrown
 * during that sequence, it is logged, the signing-in dialog is dismissed and a failure dialog is
 * shown instead. The listener always returns false.
 */
package app.fragment.observers

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.milalia.eptt.android.fragment.ActivationFragment
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.layout.AppUtils

/**
 * Only IME_ACTION_DONE is acted on; every other action id goes straight to the final return false.
 */
class ActivationEditorActionListener(private val activationFragment: ActivationFragment) : TextView.OnEditorActionListener { override fun onEditorAction(view: TextView?, id: Int, event: KeyEvent?): Boolean {
        if (id == EditorInfo.IME_ACTION_DONE) {
            Debugger.i("ACF", "onEditorAction: DONE")
            val code = activationFragment.binding.inputField.text
            AppUtils.logDebug(ACTAG, "activateWithDisplayedCode code=$code")

            // isNullOrEmpty covers both a missing Editable and a blank field, so no activation
            // attempt is made for either.
            if (code.isNullOrEmpty()) {
                val message = activationFragment.getString(R.string.invalidActivationCode)
                activationFragment.showMessage(message)
            } else {
              val code = activationFragment.binding.inputField.text
                AppUtils.logDebug(ACTAG, "activateWithStandardActivationCode code=$code")

                if (code.isNullOrEmpty()) {
                    val errorMsg = activationFragment.getString(R.string.invalidActivationCode)
                    activationFragment.showMessage(errorMsg)
                } else {
                    // If activity is null, casting null to InputMethodManager throws, so activation is
                    // skipped and the error dialog shows.
                    try {
                        (activationFragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(activationFragment.binding.inputField.windowToken, 0)

                        // The reactivate dialog is dismissed before activate runs, so any
                        // exception from activate lands in the catch below with that dialog
                        // already gone.
                        activationFragment.dialogFactory.dismissDialog("REACTIVATE_DIALOG")
                        // toString takes a copy of the field's current text, so later edits to the
                        // field do not change the code passed in.
                        activationFragment.activate(code.toString())
                    } catch (exception: Exception) {
                        Debugger.e("ACF", "Exception during activateWithStandardActivationCode: ", exception)
                        val msg = activationFragment.getString(R.string.activation_failure)
                        val badCode = activationFragment.getString(R.string.bad_activation_code)
                        // A signing-in dialog may already be up when the failure happens, so it is
                        // dismissed before the no-op failure dialog is shown.
                        activationFragment.dialogFactory.dismissDialog("SIGNING_IN")
                        activationFragment.dialogFactory.showNoOpDialog(msg, badCode, "EID_FAILURE_DIALOG")
                    }
                }
            }
        }
        // Returning false tells the framework the action was not consumed, so the default handling
        // for the done key still runs.
        return false
    }

    companion object {
        private const val ACTAG = "ACF"
    }
}
