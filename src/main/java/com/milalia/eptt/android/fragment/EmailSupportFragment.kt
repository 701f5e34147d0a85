/*
 * Runs a support form that collects a message, a contact email and an optional phone number,
 * builds a plain text body from them, hands it to the view model and leaves the screen. Result
 * launchers are registered as property initializers, and their callbacks fill in the phone or
 * email field. Text watchers on the email and message fields call updateSendButton. That method
 * switches the send icon between a disabled state, where a click shows a validation toast, and an
 * enabled state, where a click calls sendSupportMessage. onResume changes how the window reacts to
 * the soft keyboard and onPause restores it, while applyImeMargin handles IME insets on API 30 and
 * later.
 */
package com.milalia.eptt.android.fragment

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment

import app.binding.AbstractSupportMessageBinding
import app.permission.PermissionUtils
import util.getPrefs
import util.putStringPref

import com.google.android.gms.common.AccountPicker
import com.google.android.material.textfield.TextInputEditText
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.util.ext.popFragmentAndNavBack
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.EmailSupportViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

/**
 * Built with the email support view state. The class is open, but onAttach, onCreate, onPause and
 * onCreateOptionsMenu are final, so subclasses can only change the other members, such as
 * configureToolBar.
 */
open class EmailSupportFragment : BaseFragment(ViewState.EmailSupportViewState.INSTANCE) {
    /**
     * Assigned in onCreateView. Every getter and watcher reads fields through it, so none of them
     * may run before the view exists.
     */
    lateinit var binding: AbstractSupportMessageBinding
    val viewModel: EmailSupportViewModel by viewModels { viewModelFactory }

    /**
     * Read only in sendSupportMessage when the parent is a NavHostFragment. Because it is
     * lateinit, it must be assigned before that path runs or the access throws.
     */
    lateinit var navigation: ESChatNavigation
    /**
     * Keyboard mode captured before onResume overrides it below API 30, so onPause can put it
     * back. It is -1 when the window had no attributes.
     */
    private var savedSoftInputMode = -1
    /**
     * Records whether the send icon is in its enabled state. It starts false to match the off tag
     * set in onCreateView, and updateSendButton rewires the icon only when this value changes.
     */
    private var sendEnabled = false

    /**
     * Fills the phone field only if every requested permission is granted. If any one is denied,
     * the field stays empty for manual entry.
     */
    private val phonePermissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        if (results.values.all { it }) {
            fillPhoneNumberFromDevice()
        }
    }

    /**
     * Public so that AccountsPermissionRequestAction can launch it. A grant goes straight to the
     * account picker.
     */
    val accountsPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            openAccountPicker()
        }
    }

    /**
     * Copies the chosen account name into the email field. That fires the email watchers, which
     * save the address to preferences and recheck the send button. A cancelled result or a missing
     * name changes nothing.
     */
    private val accountPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val accountName = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            if (accountName != null) {
                binding.emailAdr.setText(accountName)
            }
        }
    }

    /**
     * Pops the back stack when the back button is pressed
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        // The toolbar's navigation click also calls this, so both exits leave the screen the same
        // way.
        override fun handleOnBackPressed() {
            Debugger.i(TAG, "handleOnBackPressed ESF")
            val activity = activity
            if (activity != null) {
                activity.popFragmentAndNavBack()
            } else {
                Debugger.w(TAG,"handleOnBackPressed activity null skipping")
            }
        }
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity != null) {
            val backgroundOff: Drawable? = ContextCompat.getDrawable(activity, R.drawable.email_support_send_off)
            val backgroundOn: Drawable? = ContextCompat.getDrawable(activity, R.drawable.email_support_send_on)
            TransitionDrawable(arrayOf(backgroundOff, backgroundOn))
            TransitionDrawable(
                arrayOf(
                    ContextCompat.getDrawable(activity, R.drawable.email_support_send_on),
                    ContextCompat.getDrawable(activity, R.drawable.email_support_send_off)
                )
            )
        } else {
            Debugger.w(TAG,"initTransitionDrawables skip activity null")
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity
        val onBackPressedDispatcher = activity?.onBackPressedDispatcher
        if (onBackPressedDispatcher != null) {
            // Registered with this fragment as lifecycle owner, so the callback is active only
            // while the fragment is started and is removed when it is destroyed.
            onBackPressedDispatcher.addCallback(this, backPressedCallback)
        } else {
            Debugger.w(TAG,"onCreate activity null skipping")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AbstractSupportMessageBinding.inflate(inflater, container, false)

        // Adjust the layout when the keyboard is shown
        binding.root.setOnApplyWindowInsetsListener { _, insets ->
            applyImeMargin(insets)
        }

        // Set up the send button
        binding.sendIcon.apply {
            // Until updateSendButton enables sending, a tap only explains what is missing. For
            // example, a valid email with an empty message shows the message toast.
            setOnClickListener { showValidationError(isEmailValid, isMessageNonEmpty) }
            // The tag records which icon is showing and is updated wherever the image changes.
            setTag(R.drawable.email_support_send_off)
        }

        // Fill in the phone number field
        val context = context
        if (context != null) {
            // Without the permission, the rationale dialog comes first, and the field is filled
            // later from the permission result callback.
            if (PermissionUtils.hasPhonePermission(context)) {
                fillPhoneNumberFromDevice()
            } else {
                showPhonePermissionRequestDialog()
            }
        } else {
            Debugger.w(TAG,"fillPhoneNumberFieldOnPermission context null")
        }

        configureToolBar()

        val activity2 = activity
        if (activity2 != null) {
            val prefs = activity2.getPrefs()
            // The key is the package name plus PREF_PRIMARY_EMAIL, the same key EmailPrefsWatcher
            // writes. A missing entry gives an empty field.
            val primaryEmail = prefs.getString(context?.packageName + PREF_PRIMARY_EMAIL, "")
            // Set before the email watchers are attached, so the prefill neither rewrites the
            // preference nor triggers a send button check. It also runs before the focus choice
            // below, so isEmailEmpty sees the stored address.
            binding.emailAdr.setText(primaryEmail)
        } else {
            Debugger.w(TAG, "fillEmailFormFieldFromPrefs skip")
        }

        // Phone formatting listener
        binding.phoneInput.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        // Save entered email when changed
        binding.emailAdr.addTextChangedListener(EmailPrefsWatcher())

        // Enable the send button when conditions are met
        binding.messageInput.addTextChangedListener(SendButtonWatcher())

        // Set the initial focus depending on whether the email field is empty
        this.focusFirstEmptyField()

        // When the email field gains focus, the send button is refreshed first and then the event
        // goes to EmailSupportFocusListener.
        val accountsFocusListener = EmailSupportFocusListener(this)
        binding.emailAdr.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                updateSendButton()
            }
            accountsFocusListener.onFocusChange(view, hasFocus)
        }

        // Trigger send button validation on email input changes
        binding.emailAdr.doAfterTextChanged { updateSendButton() }

        return binding.root
    }

    /**
     * Manages IME window insets
     */
    fun applyImeMargin(insets: WindowInsets): WindowInsets {
        // Below API 30, the window resizes itself through SOFT_INPUT_ADJUST_RESIZE set in
        // onResume, so the margin is managed here only on newer platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val contentRoot = binding.root
            val lp = contentRoot.layoutParams
            // lp should already be the correct (Margin)LayoutParams type
            val infl = lp as ViewGroup.MarginLayoutParams
            // The IME bottom inset becomes the root's bottom margin, which lifts the content above
            // the keyboard. For example, a 900 px keyboard gives a 900 px margin, and a hidden
            // keyboard gives an inset of 0, so the margin drops back.
            val imeInset = insets.getInsets(WindowInsets.Type.ime())
            infl.setMargins(
                infl.leftMargin,
                infl.topMargin,
                infl.rightMargin,
                imeInset.bottom
            )
            // Reassigning the params requests a layout pass, so the new margin takes effect.
            contentRoot.layoutParams = infl
        }

        // The same insets are handed back without consuming them.
        return insets
    }

    override fun onDestroyView() {
        binding.unbind()
        phonePermissionRequest.unregister()
        accountPicker.unregister()
        accountsPermissionRequest.unregister()
        super.onDestroyView()
    }

    final override fun onPause() {
        super.onPause()
        val activity = activity
        val window = activity?.window
        if (window != null) {
            // Undoes what onResume applied, so the host activity gets its own keyboard behaviour
            // back while this screen is not in front.
            restoreSoftInputMode(window)
        } else {
            Debugger.w(TAG,"restoreSoftInputMode skip")
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        val window = activity?.window
        if (window != null) {
            // Applied on every resume and undone on every pause, so the two calls stay balanced
            // when the app goes to the background and back.
            setSoftInputMode(window)
        } else {
            Debugger.w(TAG,"setSoftInputMode skip")
        }
    }

    private fun storeSoftInputMode(window: Window) {
        val layoutParams = window.attributes
        if (layoutParams == null) {
            Debugger.i(TAG,"storeInputMode skip")
            savedSoftInputMode = -1
        } else {
            savedSoftInputMode = layoutParams.softInputMode
        }
    }

    private fun setSoftInputMode(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later, the window stops fitting system windows, so IME insets reach
            // the root listener and applyImeMargin handles the keyboard.
            window.setDecorFitsSystemWindows(false)
        } else {
            // Must run before the mode is overwritten. Otherwise onPause would restore
            // ADJUST_RESIZE instead of the activity's original mode.
            storeSoftInputMode(window)
            val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            window.setSoftInputMode(softInputMode)
        }
    }

    private fun restoreSoftInputMode(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Turns fitting back on, reversing setSoftInputMode.
            window.setDecorFitsSystemWindows(true)
        } else {
            window.setSoftInputMode(savedSoftInputMode)
        }
    }

    open fun configureToolBar() {
        val activity = activity
        if (activity != null) {
            if (activity is AppCompatActivity) {
                // The toolbar becomes the action bar only on AppCompat hosts. The title and
                // navigation click are set on the toolbar either way.
                activity.setSupportActionBar(binding.toolbar)
            }
            binding.toolbar.title = getString(R.string.email_support)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)

            binding.toolbar.setNavigationOnClickListener { backPressedCallback.handleOnBackPressed() }
        } else {
            Debugger.w(TAG,"configureToolBar skip activity null")
        }
    }

    /**
     * Asks for the phone permissions through the permission dialog and then
     * launches the system permission request.
     */
    private fun showPhonePermissionRequestDialog() {
        // The system request runs only from the rationale dialog's callback and asks for the same
        // phone permission set. A launch failure is logged rather than thrown.
        permissionFactory.showPermissionsRationaleDialog(PermissionUtils.getPhonePermissions()) {
            try {
                phonePermissionRequest.launch(PermissionUtils.getPhonePermissions())
            } catch (e: Exception) {
                Debugger.e(TAG,"show phone permission request dialog failed ", e)
            }
        }
    }

    /**
     * Retrieves the device's phone number (if present) and fills out the
     * phone number field on the Email Support screen.
     *
     * The permission to read phone numbers must have already been acquired.
     */
    fun fillPhoneNumberFromDevice() {
        val service = context?.getSystemService(Context.TELEPHONY_SERVICE)
        val tMgr =  service as TelephonyManager
        var deviceNumber: String? = null
        try {
            // Reading the line number throws SecurityException without permission. The exception
            // is swallowed, so the field stays as it is, and a null number also leaves it
            // unchanged.
            deviceNumber = tMgr.line1Number
        } catch (e: SecurityException) {
            // expected if permission denied
        }
        if (deviceNumber != null) {
            binding.phoneInput.setText(deviceNumber)
        }
    }

    /**
     * Activates or grays out the send button depending on whether
     * the entered data is valid.
     */
    private fun updateSendButton() {
        val isEnabled = this.isEmailValid
        val validMessage = this.isMessageNonEmpty
        val enable = isEnabled && validMessage
        val binding = this.binding
        binding.sendIcon.setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
        // Only a change of state touches the icon, so repeated calls from several watchers for one
        // edit do no extra work.
        if (enable && !sendEnabled) {
            sendEnabled = true
            binding.sendIcon.let {
                it.tag = R.drawable.email_support_send_on
                it.setImageResource(R.drawable.email_support_send_on)
                it.isFocusable = true
                // Once enabled, a tap sends without checking again. Later edits that make a field
                // invalid come back through updateSendButton and swap this listener out.
                it.setOnClickListener { sendSupportMessage() }
            }

        } else if (!enable && sendEnabled) {
            sendEnabled = false
            binding.sendIcon.let {
                it.isFocusable = false
                it.tag = R.drawable.email_support_send_off
                it.setImageResource(R.drawable.email_support_send_off)
                it.setOnClickListener { showValidationError(isEnabled, validMessage) }
            }
        }
    }

    val isEmailValid: Boolean
        /**
         * @return True if the email field is not blank and is valid (includes '@')
         */
        get() {
            val emailBinding = binding
            val emailAddress = emailBinding.emailAdr.text.toString().trim()
            return (!emailAddress.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())
        }

    val isMessageNonEmpty: Boolean
        /**
         * @return True if the message field is not empty
         */
        get() {
            val binding = this.binding
            // A message of only spaces counts as empty.
            val userText = binding.messageInput.text.toString().trim()
            return !userText.isEmpty()
        }

    val isEmailEmpty: Boolean
        /**
         * @return True if the email field is null or blank, ignoring whitespace
         */
        get() {
            val binding = this.binding
            val emailAddress = binding.emailAdr.text.toString().trim()
            return emailAddress.isEmpty()
        }

    /**
     * Sets the user's focus to the email field if it is empty,
     * otherwise to the phone number field.
     */
    fun focusFirstEmptyField() {
        // A returning user whose email is stored lands on the phone field instead.
        if (this.isEmailEmpty) {
            binding.emailAdr.requestFocus()
            focusField(binding.emailAdr)

        } else {
            binding.phoneInput.requestFocus()
            focusField(binding.phoneInput)
        }
    }


    /**
     * After a delay, puts the soft keyboard on screen with initial focus in the
     * specified text field.
     */
    fun focusField(field: TextInputEditText) {
        val defaultDelay = 100L
        // The keyboard request is posted on the field's message queue and runs 100 ms later. If
        // the fragment has no context by then, no keyboard is shown.
        field.postDelayed({
            val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
        }, defaultDelay)
    }

    /**
     * Opens the Android system account picker
     */
    fun openAccountPicker() {
        try {
            // The picker is shown even when only one account exists. A launch failure is logged
            // and the email field is left alone.
            val intent = AccountPicker.newChooseAccountIntent(
                AccountPicker.AccountChooserOptions.Builder()
                    .setAlwaysShowAccountPicker(true)
                    .build()
            )
            accountPicker.launch(intent)
        } catch (e: Exception) {
            Debugger.e(TAG, "open account picker failed ", e)
        }
    }

    /**
     * Builds the support message from the form fields and sends it
     */
    fun sendSupportMessage() {
        Debugger.w(TAG,"sendSupportMessage")
        showToastMessage(R.string.sending_message_to_support)

        val message = binding.messageInput.text.toString().trim()
        // Phone number is optional
        var phoneNumber = binding.phoneInput.text.toString().trim()
        // An empty phone number is replaced by the localized na string, so the body always has a
        // PhoneNumber line.
        if (phoneNumber.isEmpty()) {
            phoneNumber = getString(R.string.na)
        }
        val emailAddress = binding.emailAdr.text?.toString()?.trim()
        var secondaryEmails: String? = null
        // Secondary addresses come from the core manager only while the service is bound.
        // Otherwise accountInfo is null and none are listed.
        if (emailAddress != null) {
            val accountInfo = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager else null
            val addrs = accountInfo?.getEmailAddresses()
            if (addrs != null) {
                for (addr in addrs) {
                    // Nulls and the address already entered are skipped, so it is not repeated.
                    // Example: stored [a, null, e, b] with e entered gives "a,b".
                    if (addr == null || emailAddress == addr) {
                        continue
                    }
                    // Starting from null rather than an empty string lets the check below leave
                    // out the SecondaryEmail line when no address qualifies.
                    if (secondaryEmails == null) {
                        secondaryEmails = ""
                    } else {
                        secondaryEmails += ","
                    }
                    secondaryEmails += addr
                }
            }
        }

        // Example: message "hi", no phone, email e and secondaries "a,b" give "hi\nPhoneNumber:
        // <na string>\nEmail: e\nSecondaryEmail: a,b\n".
        var body = message
        body += "\nPhoneNumber: $phoneNumber"
        body += "\nEmail: $emailAddress"
        if (secondaryEmails != null) {
            body += "\nSecondaryEmail: $secondaryEmails"
        }
        body += "\n"

        // The view model receives the body before the screen is popped.
        EmailSupportViewModel.sendEmailSupport(viewModel, body)
        val hostingActivity = activity
        // The exit route depends on whether navigation uses the nav controller, that is whether
        // this screen sits in a navigation host.
        if (parentFragment !is NavHostFragment) {
            if (hostingActivity != null) {
                hostingActivity.popFragmentAndNavBack()
            } else {
                Debugger.w(TAG,"sendSupportMessage skip")
            }
        } else {
            navigation.controller.popBackStack()
        }
    }

    /**
     * Displays a toast informing the user which email form fields
     * need to be fixed
     */
    fun showValidationError(emailIsValid: Boolean, messageIsNonEmpty: Boolean) {
        // When both fields are valid, no toast appears. The combined message takes priority over
        // the single-field ones.
        if (!emailIsValid && !messageIsNonEmpty) {
            showToastMessage(R.string.please_enter_a_valid_message_and_email)
        } else if (!emailIsValid) {
            showToastMessage(R.string.please_enter_a_valid_email_address)
        } else if (!messageIsNonEmpty) {
            showToastMessage(R.string.please_enter_a_valid_message)
        }
    }

    final override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears any menu items, so this screen shows none of the host's options.
        menu.clear()
    }

    /**
     A text watcher to save the current email to preferences whenever the email text field
     is changed.
     */
    private inner class EmailPrefsWatcher : TextWatcher {
        /**
         * Reads the field itself rather than s. Every change, including a picked account, is saved
         * under the key that onCreateView reads.
         */
        override fun afterTextChanged(s: Editable?) {
            val email = binding.emailAdr.text.toString()
            val contextActivity = activity
            if (contextActivity != null) {
                contextActivity.putStringPref(context?.packageName + PREF_PRIMARY_EMAIL, email)
            } else {
                Debugger.w(TAG, "saveEmailPrefs skip")
            }
            // Re-check whether the send button needs to be enabled or disabled
            this@EmailSupportFragment.updateSendButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * When text is present, makes sure the send button is in the correct state.
     */
    private inner class SendButtonWatcher : TextWatcher {
        /**
         * Updates the send button if needed
         * @param s Any new text
         */
        override fun afterTextChanged(s: Editable?) {
            // Any edit of the message rechecks both fields, because enabling also needs a valid
            // email.
            if (s != null) {
                this@EmailSupportFragment.updateSendButton()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    companion object {
        /**
         * Log tag shared with AccountsPermissionRequestAction.
         */
        const val TAG = "ESF"

        /**
         * Suffix added to the package name to form the preference key for the remembered email.
         */
        private const val PREF_PRIMARY_EMAIL = "emailAddress"

        const val NO_FLAGS = 0

        /**
         * Static entry point that passes the insets to the fragment's applyImeMargin and returns
         * its result.
         */
        @JvmStatic
        fun applyWindowInsets(fragment: EmailSupportFragment, insets: WindowInsets) = fragment.applyImeMargin(insets)
    }
}
