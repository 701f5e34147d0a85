/*
 * Builds dialogs and shows or dismisses them by tag on the support fragment manager of a
 * BaseActivity supplied through setActivity. Most show methods build a BaseDialog from three
 * listeners and pass the rest in a Bundle: title, message, button texts, an icon id of -1 and
 * sometimes cancel or progress flags. Every show method first dismisses any dialog already under
 * its tag, then builds and adds a new one only while an activity is set. Until setActivity gets a
 * non-null activity, show and dismiss calls do nothing and hasDialog returns false.
 */
package com.milalia.eptt.android.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.milalia.eptt.android.di.base.BaseActivity
import com.syscom.eptt.android.R

class DialogFactory {

    /**
     * Set only by setActivity, always from the same activity as the field below, so the two are
     * null or non-null together.
     */
    private var fragmentManager: FragmentManager? = null
    private var activity: BaseActivity? = null

    /**
     * The only tags dismissAllDialogs acts on. Tags used elsewhere in this class, such as "QUIT",
     * "SIGN_OUT", "CONTACT_INFO" and "TAG_SCALING_IMAGE", are not in it.
     */
    val tags = ArrayList<String>()

    /**
     * Filled once per instance, with no duplicates.
     */
    init {
        tags.add("TAG_ALERT_CALL_ALERTING")
        tags.add("TAG_ALERT_CALL_BEING_ALERTED")
        tags.add("TAG_ALERT_CALL_TERMINATOR_REJECTED_CALL")
        tags.add("TAG_ALERT_CALL_TERMINATOR_DID_NOT_ANSWER_CALL")

        tags.add("TAG_DELETE_RECENTS_ALL")
        tags.add("TAG_DELETE_RECENT_CALL")
        tags.add("TAG_CONTACT_ADDED_TO_GROUP")
        tags.add("TAG_NO_CONTACTS_SELECTED")

        tags.add("TAG_BLOCK_CALL")
        tags.add("TAG_END_CALL_DIALOG")
        tags.add("TAG_REMOVE_CONTACT")
        tags.add("TAG_BLOCK_CONTACT_OR_GROUP")

        tags.add("TAG_REMOVE_GROUP")
        tags.add("TAG_DELETE_GROUP")
        tags.add("TAG_REMOVE_CHANNEL")
        tags.add("TAG_DELETE_CHANNEL")
    }

    /**
     * Always uses the fixed tag "TAG_SCALING_IMAGE", so at most one such dialog is shown at a
     * time. The second listener slot, which showYesNoDialog fills with a "no" listener, gets an
     * empty lambda here.
     */
    fun cancellableProgressDialog(title: String?, message: String?, yesText: String?, yesListener: () -> Unit, cancelListener: () -> Unit = {}) {
        this.dismissDialog("TAG_SCALING_IMAGE")
        if (activity != null) {
            val dialog = BaseDialog(yesListener, {}, cancelListener)
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            bundle.putString("MESSAGE", message)
            bundle.putString("YES_BUTTON", yesText)
            bundle.putString("NO_BUTTON", null)
            bundle.putInt("ICON_RESID", -1)
            // The cancelable and progress flags go into the Bundle, unlike showYesCancelDialog,
            // which sets isCancelable on the fragment itself.
            bundle.putBoolean("IS_CANCELABLE", true)
            bundle.putBoolean("IS_PROGRESS", true)

            dialog.arguments = bundle
            this.showDialog(dialog, "TAG_SCALING_IMAGE")
        }
    }

    /**
     * ContactInfoDialog gets its data through its constructor, not a Bundle. The list may be null,
     * and the tag defaults to "CONTACT_INFO".
     */
    fun showContactInfoDialog(contactType: Int, list: ArrayList<ArrayList<String>>? = null, dialogTag: String = "CONTACT_INFO") {
        dismissDialog(dialogTag)
        if (activity != null) {
            showDialog(ContactInfoDialog(contactType, list), dialogTag)
        }
    }

    /**
     * Shows a dialog without a "yes" button; only the cancel button, if any, is shown.
     */
    fun showNoOpDialog(title: String = "", message: String, tag: String, cancelString: String? = activity?.getString(R.string.cancel)) {
        // The default cancelString is read from the activity when the call is made. It is null if
        // no activity is set, but then the activity check below keeps anything from being shown.
        dismissDialog(tag)
        if (activity != null) {
            val dialog = BaseDialog({}, {}, {})
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            bundle.putString("MESSAGE", message)
            // The "yes" text is null and all three listeners are empty, so no callback reaches the
            // caller.
            bundle.putString("YES_BUTTON", null)
            bundle.putString("NO_BUTTON", cancelString)
            bundle.putInt("ICON_RESID", -1)

            dialog.arguments = bundle
            showDialog(dialog, tag)
        }
    }

    fun showNoContactsSelectedDialog() {
        dismissDialog("TAG_NO_CONTACTS_SELECTED")
        if (activity != null) {
            val noContactsTitle = activity!!.getString(R.string.no_selected_contacts)
            val noContactsMessage = activity!!.getString(R.string.contact_selection_desc)
            // Its own tag is dismissed again inside showNoOpDialog before the new dialog is added.
            showNoOpDialog(noContactsTitle, noContactsMessage, "TAG_NO_CONTACTS_SELECTED")
        }
    }

    /**
     * Puts no button texts in the Bundle and the caller chooses the cancel flag. It can be closed
     * in code through dismissDialog(tag).
     */
    fun showProgressDialog(title: String?, message: String?, cancelable: Boolean, tag: String) {
        dismissDialog(tag)
        if (activity != null) {
            val dialog = BaseDialog({}, {}, {})
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            bundle.putString("MESSAGE", message)
            bundle.putString("YES_BUTTON", null)
            bundle.putString("NO_BUTTON", null)
            bundle.putInt("ICON_RESID", -1)
            bundle.putBoolean("IS_CANCELABLE", cancelable)
            bundle.putBoolean("IS_PROGRESS", true)

            dialog.arguments = bundle
            showDialog(dialog, tag)
        }
    }

    fun showQuitDialog(yesListener: () -> Unit) {
        dismissDialog("QUIT")
        if (activity != null) {
            // The app name fills the quit title's format argument. The warning gets it twice, as
            // two separate format arguments.
            val quitTitle = activity!!.getString(R.string.quit, activity!!.getString(R.string.app_name))
            val quitMessage = activity!!.getString(R.string.quit_warning, activity!!.getString(R.string.app_name), activity!!.getString(R.string.app_name))
            val quitYes = activity!!.getString(R.string.ok)
            val quitNo = activity!!.getString(R.string.cancel)

            val dialog = BaseDialog(yesListener, {}, {})
            val bundle = Bundle()
            bundle.putString("TITLE", quitTitle)
            bundle.putString("MESSAGE", quitMessage)
            bundle.putString("YES_BUTTON", quitYes)
            bundle.putString("NO_BUTTON", quitNo)
            bundle.putInt("ICON_RESID", -1)

            dialog.arguments = bundle
            showDialog(dialog, "QUIT")
        }
    }

    fun showSignOutDialog(yesListener: () -> Unit, isRecording: Boolean) {
        dismissDialog("SIGN_OUT")
        if (activity != null) {
            val deactivateTitle = activity!!.getString(R.string.deactivate, activity!!.getString(R.string.app_name))
            val deactivateMessage = activity!!.getString(R.string.deactivate_warning, activity!!.getString(R.string.app_name), activity!!.getString(R.string.app_name))
            // A space is added before the recording warning so it reads as its own sentence after
            // the main message. When not recording it is "", so the message is just the deactivate
            // warning.
            val recordingWarning = if (isRecording) " ${activity?.getString(R.string.deactivate_warning_recording)}" else ""
            val deactivateYes = activity!!.getString(R.string.ok)
            val deactivateNo = activity!!.getString(R.string.cancel)

            val dialog = BaseDialog(yesListener, {}, {})
            val bundle = Bundle()
            bundle.putString("TITLE", deactivateTitle)
            bundle.putString("MESSAGE", "$deactivateMessage$recordingWarning")
            bundle.putString("YES_BUTTON", deactivateYes)
            bundle.putString("NO_BUTTON", deactivateNo)
            bundle.putInt("ICON_RESID", -1)

            dialog.arguments = bundle
            showDialog(dialog, "SIGN_OUT")
        }
    }

    /**
     * Shows a dialog with a "yes" button and no "no" button.
     * @param cancelable This parameter sets the dialog's "cancelable" property.
     * @param cancelListener The listener passed to the dialog as its cancel listener.
     */
    fun showYesCancelDialog(
        title: String? = null,
        message: String,
        yesText: String? = null,
        yesListener: () -> Unit = {},
        cancelListener: () -> Unit = {},
        dialogTag: String,
        cancelable: Boolean = true
    ) {
        dismissDialog(dialogTag)
        if (activity != null) {
            val dialog = BaseDialog(yesListener, {}, cancelListener)
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            bundle.putString("MESSAGE", message)
            bundle.putString("YES_BUTTON", yesText)
            bundle.putString("NO_BUTTON", null)
            bundle.putInt("ICON_RESID", -1)

            dialog.arguments = bundle
            // Set on the fragment directly, so back press and outside touches follow the caller's
            // choice.
            dialog.isCancelable = cancelable
            this.showDialog(dialog, dialogTag)
        }
    }

    /**
     * Shows a dialog with "yes" and "no" buttons.
     */
    fun showYesNoDialog(
        title: String? = null,
        message: String,
        yesText: String? = null,
        yesListener: () -> Unit = {},
        noText: String? = null,
        noListener: () -> Unit = {},
        dialogTag: String,
        cancelable: Boolean = true,
        cancelListener: () -> Unit = {}
    ) {
        dismissDialog(dialogTag)
        if (activity != null) {
            // The only method here that passes a caller-supplied "no" listener, in BaseDialog's
            // second slot.
            val dialog = BaseDialog(yesListener, noListener, cancelListener)
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            bundle.putString("MESSAGE", message)
            bundle.putString("YES_BUTTON", yesText)
            bundle.putString("NO_BUTTON", noText)
            bundle.putInt("ICON_RESID", -1)

            dialog.arguments = bundle
            dialog.isCancelable = cancelable
            this.showDialog(dialog, dialogTag)
        }
    }

    fun showYesDialog(title: String?, message: String, yesText: String?, yesListener: () -> Unit, tag: String) {
        dismissDialog(tag)
        if (activity != null) {
            val dialog = BaseDialog(yesListener, {}, {})
            val bundle = Bundle()
            bundle.putString("TITLE", title)
            bundle.putString("MESSAGE", message)
            bundle.putString("YES_BUTTON", yesText)
            bundle.putString("NO_BUTTON", null)
            bundle.putInt("ICON_RESID", -1)

            dialog.arguments = bundle
            showDialog(dialog, tag)
        }
    }

    fun hasDialog(tag: String): Boolean {
        // Only the manager's top-level fragments are searched. Dialogs added to a child fragment
        // manager are not found.
        fragmentManager?.let { fragmentManager ->
            fragmentManager.fragments.forEach {
                val existingFragment = findDialogFragment(it, tag)
                if (existingFragment != null) {
                    return true
                }
            }
        }
        return false
    }

    fun findDialogFragment(fragment: Fragment?, tag: String): DialogFragment? {
        // A match needs a non-null fragment whose tag equals the given tag and whose class is
        // DialogFragment or a subclass of it. Anything else returns null.
        if (fragment != null && (fragment.tag == tag) && (DialogFragment::class.java.isAssignableFrom(fragment.javaClass))) {
            return fragment as? DialogFragment
        }
        return null
    }

    fun dismissAllDialogs() {
        // Goes through the fixed list in order, and each tag is dismissed the same way as
        // dismissDialog.
        tags.forEach {
            dismissDialog(it)
        }
    }

    /**
     * Dismisses every top-level fragment that matches the tag, not just the first. No match, or no
     * manager, does nothing.
     */
    fun dismissDialog(tag: String) {
        fragmentManager?.let { fragmentManager ->
            fragmentManager.fragments.forEach {
                val existingDialog = findDialogFragment(it, tag)
                if (existingDialog != null) {
                    // After the host's state is saved, a plain dismiss() throws
                    // IllegalStateException. Dismissing while allowing state loss avoids that, at
                    // the risk of the dialog coming back on restore.
                    if (existingDialog.fragmentManager?.isStateSaved == true) {
                        // state already saved: dismiss allowing state loss
                        existingDialog.dismissAllowingStateLoss()
                    } else {
                        existingDialog.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Each tag is handled on its own, and an empty call does nothing.
     */
    fun dismissDialogs(vararg tag: String) {
        tag.forEach {
            dismissDialog(it)
        }
    }

    /**
     * Passing null clears both fields, which turns every later show and dismiss call into a no-op.
     */
    fun setActivity(activity: BaseActivity?) {
        this.fragmentManager = activity?.supportFragmentManager
        this.activity = activity
    }

    fun showDialog(dialog: DialogFragment, tag: String) {
        val fragmentManager = this.fragmentManager
        if (fragmentManager != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            // A container id of 0 adds the fragment without placing it in a view, so the
            // DialogFragment shows in its own window under the tag.
            fragmentTransaction.add(0, dialog, tag)
            // As with dismiss, commit() after the state is saved would throw.
            // commitAllowingStateLoss lets the dialog appear, but it may be lost if the activity
            // is recreated.
            if (fragmentManager.isStateSaved) fragmentTransaction.commitAllowingStateLoss() else fragmentTransaction.commit()
        }
    }
}
