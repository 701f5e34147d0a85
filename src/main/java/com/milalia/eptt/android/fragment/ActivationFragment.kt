/*
 * Runs the screen where the user enters an activation code, either by typing it or by having it
 * filled in from a stored code or the device IMEI, and hands that code to ActivationViewModel.
 * Input is limited to letters and digits and turned to upper case. Typing switches the provision
 * button between light and dark transition drawables and turns the caption between an IMEI hint
 * and a clear action. The Done key and the button both go through onButtonClick, which checks the
 * network and then calls activate. That method shows a progress dialog and starts
 * viewModel.activate in lifecycleScope. onResume prepares the window and a global layout listener
 * for the soft keyboard, and onPause undoes both, so the two calls must stay paired.
 */
package com.milalia.eptt.android.fragment

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.UiThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.PttActivity
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.ActivationViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.binding.AbstractHomeBinding
import app.layout.AppUtils
import app.util.CommonUtils
import kotlinx.coroutines.launch
import metadata.ActivationProvider
import app.permission.PermissionUtils
import app.call3.ActivationState
import util.getColorCompat
import util.logd
import util.logi
import java.util.regex.Pattern
import javax.inject.Inject
import com.milalia.eptt.core.common.ErrorCode

/**
 * Activation Fragment is responsible for activating the app
 */
open class ActivationFragment : BaseFragment(ViewState.ActivationViewState.INSTANCE) {
    /**
     * Set in onCreateView. It is lateinit, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: AbstractHomeBinding

    val viewModel: ActivationViewModel by viewModels { viewModelFactory }

    @Inject
    lateinit var metaData: ActivationProvider

    @Inject
    lateinit var networkUseCase: ActivationState

    /**
     * Set by the permission result callback and reset to false in onButtonClick before each manual
     * activation.
     */
    var allowActivation = false

    /**
     * The one keyboard listener this fragment registers. addLayoutListener removes the old one
     * before making a new one, so repeated calls do not stack listeners.
     */
    private var layoutListener: SoftKeyboardLayoutListener? = null

    /**
     * The button state last chosen by transitionProvisionButton. textWatcher compares against it
     * so a transition only runs when the field flips between empty and non-empty, and onResume
     * replays it onto a newly created view.
     */
    private var lightMode = false

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is started. One denial makes containsValue(false) true, so {CALL_PHONE=true,
     * ANSWER_PHONE_CALLS=false} leaves allowActivation false.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        allowActivation = !result.containsValue(false)
    }

    /**
     * Returning true for IME_ACTION_DONE consumes the Done key so it submits like the button.
     * Every other action returns false and keeps its default handling.
     */
    var editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onButtonClick()
            true
        } else {
            false
        }
    }

    @UiThread
    fun addLayoutListener() {
        if (null != activity) {
            removeLayoutListener()
            this.layoutListener = SoftKeyboardLayoutListener()
            binding.root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    @UiThread
    fun removeLayoutListener() {
        if (null != activity) {
            layoutListener?.let {
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
    }

    /**
     * Gates all the keyboard and window handling in onCreateView, onResume and onPause.
     */
    private var adjustSoftInput = true

    /**
     * The window's soft input mode, saved in onResume on devices before API 30 so that onPause can
     * put it back. It is -1 until the first save, or when the window has no attributes.
     */
    private var savedSoftInputMode: Int = -1

    @UiThread
    fun showSigningInDialog() {
        context?.let {
            dialogFactory.showProgressDialog(
                it.getString(R.string.signing_in_title),
                it.getString(R.string.signing_in_message),
                true,
                "SIGNING_IN",
            )
        }
    }

    /**
     * A fresh drawable is loaded on each call, so the transition always starts from its first
     * layer. startTransition(500) animates over 500 ms. lightMode is stored first so the text
     * watcher sees the new state.
     */
    private fun transitionProvisionButton(lightMode: Boolean) {
        logd("ACF", "transitionProvisionButton lightMode=$lightMode")
        this.lightMode = lightMode
        context?.let { ctx ->
            val drawableId = if (lightMode) R.drawable.activate_button_transition_to_light else R.drawable.activate_button_transition_to_dark
            binding.provisionButton.background = AppCompatResources.getDrawable(ctx, drawableId)
        }

        // Both referenced drawable resources must be TransitionDrawable, or this cast throws.
        val trans = binding.provisionButton.background as TransitionDrawable
        trans.startTransition(500)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Debugger.i("ACF", "onCreateView activation screen")
        binding = AbstractHomeBinding.inflate(inflater, container, false)
        binding.root.setOnApplyWindowInsetsListener { _, insets -> applyWindowInsets(this, insets) }

        // The keyboard listener is only attached on devices without a 12-key keypad and whose
        // density is not DENSITY_LOW.
        if (resources.configuration.keyboard != Configuration.KEYBOARD_12KEY &&
            resources.displayMetrics.densityDpi != DisplayMetrics.DENSITY_LOW
        ) {
            if (adjustSoftInput) {
                addLayoutListener()
            }
        }

        binding.inputField.addTextChangedListener(textWatcher)

        binding.inputField.setOnEditorActionListener(editorActionListener)

        // The pattern filter runs first on the raw inserted text, then AllCaps upper-cases it.
        // Typing "ab1" gives "AB1", while pasting "ab-1" is dropped as a whole.
        val regex = Pattern.compile("^[a-zA-Z0-9]*$")
        binding.inputField.filters = arrayOf(
            PatternInputFilter(regex),
            InputFilter.AllCaps()
        )

        binding.provisionButton.apply {
            // Both observers only log the values. They are removed again in onDestroyView.
            viewModel.enableState.observe(viewLifecycleOwner) { state ->
                Debugger.i("ACF", "enableState=$state")
            }

            viewModel.errors.observe(viewLifecycleOwner) { errors ->
                Debugger.w("ACF", "errors=$errors")
            }

            setOnClickListener { onButtonClick() }
            // Focus is mirrored into the selected state so that selector backgrounds show which
            // control has keypad focus.
            setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
        }

        binding.fab?.apply {
            setOnClickListener { showProvisionInstructions() }
            setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
        }

        binding.avatarImage?.apply {
            setOnClickListener { showExitDialog() }
            setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
        }

        // A tap on the empty scroll area hides the soft keyboard.
        binding.scrollContainer?.setOnClickListener {
            activity?.getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(binding.root.windowToken, 0)
        }

        // A freeTrialUrl of "NOSHOW", in any letter case, hides the subtitle. Otherwise the
        // subtitle opens that URL with ACTION_VIEW.
        if (getString(R.string.freeTrialUrl)
            .equals("NOSHOW", true)
        ) {
            binding.subtitleText.visibility = View.GONE
        } else {
            binding.subtitleText.apply {
                text = this@ActivationFragment.getString(R.string.freeTrialText)
                setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(this@ActivationFragment.getString(R.string.freeTrialUrl))))
                }
                setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
            }
        }

        binding.titleText.text = createColoredSpan(
            R.color.eschat_green,
            context?.getString(
                R.string.copyright_line,
                context?.getString(R.string.copyright_date_short),
                if (metaData.isFlagSet("removeCopyright")) {
                    ""
                } else {
                    context?.getString(R.string.copyright_company)
                }
            ),
            1,
            11
        )

        // The first character of the label is replaced by "v ". For example, "V1.2.3" becomes "v
        // 1.2.3", and the span from 1 to 7 colors " 1.2.3".
        getVersionLabel()?.let {
            val version = it.substring(1, it.length)
            val vnum = "v $version"
            binding.footerText.text = createColoredSpan(
                R.color.eschat_green,
                vnum,
                1,
                vnum.length
            )
        }

        // Sets up the caption for the restored text, then asks for any missing phone permissions
        // each time the view is created.
        updateButtonVisibility()
        checkPermissions()
        return binding.root
    }

    /**
     * Clears every listener set in onCreateView, detaches the keyboard listener and drops the
     * LiveData observers before the binding is released.
     */
    override fun onDestroyView() {
        layoutListener = null
        binding.fab?.setOnClickListener(null)
        binding.fab?.setOnFocusChangeListener(null)
        binding.provisionButton.setOnFocusChangeListener(null)
        binding.provisionButton.setOnClickListener(null)
        binding.subtitleText.setOnFocusChangeListener(null)
        binding.avatarImage?.setOnClickListener(null)
        binding.avatarImage?.setOnFocusChangeListener(null)
        binding.captionText?.setOnClickListener(null)
        removeLayoutListener()
        binding.unbind()
        viewModel.let {
            it.enableState.removeObservers(viewLifecycleOwner)
            it.errors.removeObservers(viewLifecycleOwner)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Ends the launcher registration made when the fragment was constructed.
        permissionLauncher.unregister()
        super.onDestroy()
    }

    /**
     * Undoes what onResume did. On API 30 and above the decor fits the system windows again, and
     * on older devices the saved soft input mode is restored. The keyboard listener is then
     * detached while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        if (adjustSoftInput) {
            val window = activity?.window
            if (null != window) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(true)
                } else {
                    window.setSoftInputMode(savedSoftInputMode)
                }
            } else {
                Debugger.w("ESF", "restoreSoftInputMode skip")
            }
            removeLayoutListener()
        }
    }

    /**
     * The code used is activationCode when it is non-empty, and otherwise getUserId(). So "ABC"
     * gives "ABC", while both "" and null fall back to the user id. The code is put in the field
     * with the cursor at its end, and activation starts at once when viewModel.isReady is set.
     */
    override fun onResume() {
        super.onResume()
        dialogFactory.dismissDialog("SIGNING_OUT")
        val newActivationCode = viewModel.activationCode
        logd("ACF", "onResume newActivationCode=$newActivationCode code=${viewModel.getUserId()}")
        val code = newActivationCode?.ifEmpty {
            viewModel.getUserId()
        } ?: viewModel.getUserId()

        if (code != null) {
            binding.inputField.setText(code)
        }
        if (!binding.inputField.text.isNullOrBlank()) {
            binding.inputField.setSelection(binding.inputField.text?.length ?: 0)
            binding.inputField.requestFocus()
        }

        if (adjustSoftInput) {
            val window = activity?.window
            if (null != window) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window.setDecorFitsSystemWindows(false)
                } else {
                    // The current mode is captured before switching to ADJUST_RESIZE so that
                    // onPause can restore it.
                    savedSoftInputMode = window.attributes?.softInputMode ?: -1
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }
            } else {
                Debugger.w("ESF", "setSoftInputMode skip")
            }
            addLayoutListener()
        }

        if (code != null && viewModel.isReady) {
            logd("ACF", "onResume activate code=$code")
            activate(code)
        }

        // A view recreated while lightMode is true starts with the default background, so the
        // light drawable is applied again here.
        if (lightMode) {
            transitionProvisionButton(lightMode)
        }
    }

    /**
     * Auto-provisioning runs only once per view model, because attemptAutoProvision sets
     * isStarted.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.collectEvents()
        // Auto-provision requested
        if (uiTunables.autoProvisionEnabled && !viewModel.isStarted) {
            attemptAutoProvision()
        }
    }

    /**
     * The progress dialog is shown before the coroutine starts. The coroutine runs in
     * lifecycleScope, so it is cancelled when the fragment is destroyed.
     */
    fun activate(code: String) {
        logd("ACF", "activate code=$code")
        val signInTitle = getString(R.string.signing_in_title)
        val signInMessage = getString(R.string.signing_in_message)
        showSigningInDialog(signInTitle, signInMessage)

        lifecycleScope.launch {
            viewModel.activate(code)
        }
    }

    /**
     * The rationale dialog appears only when at least one permission is denied, and its callback
     * launches the system request. Any exception thrown by launch is logged and not passed on.
     */
    private fun checkPermissions() {
        if (PermissionUtils.getDeniedPermissions(context, getPhonePermissions2()).isNotEmpty()) {
            permissionFactory.showPermissionsRationaleDialog(getPhonePermissions2()) {
                try {
                    permissionLauncher.launch(getPhonePermissions2())
                } catch (ex: Exception) {
                    Debugger.e("ACF", "Fail showPermissionRequestDialog ", ex)
                }
            }
        }
    }

    /**
     * Uses the same stored-code choice as onResume. With no code, it falls back to getImei and
     * does nothing when that returns null. isStarted becomes true whatever the outcome, so later
     * view creations do not try again.
     */
    fun attemptAutoProvision() {
        val newActivationCode = viewModel.activationCode
        val code = newActivationCode?.ifEmpty {
            viewModel.getUserId()
        } ?: viewModel.getUserId()
        logd("ACF", "attemptAutoProvision newActivationCode=$newActivationCode code=${viewModel.getUserId()}")
        dialogFactory.dismissDialog("REACTIVATE_DIALOG")
        if (code.isNullOrEmpty()) {
            val imei = getImei()
            if (imei == null) {
                logi("ACF", "attemptAutoProvision: skip no IMEI")
            } else {
                logi("ACF", "attemptAutoProvision: use IMEI")
                logd("ACF", "attemptAutoProvision: use IMEI=$imei")
                activate(imei)
            }
        } else {
            logi("ACF", "attemptAutoProvision: use stored code")
            activate(code)
        }
        Debugger.i("AVM", "hasAutoProvisioned=${true}")
        viewModel.isStarted = true
    }

    /**
     * Colors the characters from startIndex up to endIndex. When no activity is attached, it uses
     * -1 as the color.
     */
    fun createColoredSpan(
        colorResource: Int,
        text: String?,
        startIndex: Int,
        endIndex: Int,
    ): SpannableString {
        val span = SpannableString(text)
        val color = when (val acty = activity) {
            null -> -1
            else -> acty.getColorCompat(colorResource)
        }

        span.setSpan(
            ForegroundColorSpan(color),
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return span
    }

    /**
     * Input that is empty after trimming turns the caption into an IMEI button when getImei
     * returns a non-blank value, and hides it otherwise. Non-empty input turns it into a red clear
     * action. That action empties the field, which runs the watcher and switches back to the IMEI
     * branch. On small screens without a keypad, this branch leaves visibility as it was.
     */
    fun updateButtonVisibility() {
        val inputText = binding.inputField.text.toString()
        when {
            inputText.trim().isEmpty() -> {
                val serialNumber = getImei()
                if (serialNumber.isNullOrBlank()) {
                    binding.captionText?.visibility = View.GONE
                } else {
                    binding.captionText?.apply {
                        // Small keypad screens use the color state list, so the caption's focus
                        // colors work with plain text instead of a span.
                        if (uiTunables.tunables.hasSmallScreenWithKeypad) {
                            setTextColor(
                                activity
                                    ?.resources
                                    ?.getColorStateList(R.color.sswkp_button_color, null)
                            )
                            text = getString(R.string.imei)
                        } else {
                            val imeiBtnText = getString(R.string.imei)
                            text = createColoredSpan(R.color.eschat_gold, imeiBtnText, 0, imeiBtnText.length)
                        }

                        visibility = View.VISIBLE
                        setOnClickListener { showProvisionInstructions() }
                    }
                }
            }

            else -> {
                binding.captionText?.apply {
                    if (!uiTunables.hasSmallScreenNoKeypad()) {
                        visibility = View.VISIBLE
                    }

                    val clearText = getString(R.string.clear)
                    text = createColoredSpan(R.color.eschat_red, clearText, 0, clearText.length)
                    setOnClickListener { binding.inputField.text?.clear() }
                }
            }
        }
    }

    /**
     * The app name fills both placeholders of the instructions text.
     */
    fun showProvisionInstructions() {
        val title = getString(R.string.alert)
        val msg = getString(
            R.string.provision_instructions,
            getString(R.string.app_name),
            getString(R.string.app_name)
        )
        showDialog(
            title,
            msg,
            "PROVISION_INSTRUCTIONS",
            context?.getString(R.string.ok)
        )
    }

    /**
     * Returning null accepts the inserted text unchanged, and returning "" discards all of it. The
     * matcher tests the whole source sequence. Because "*" also matches the empty string,
     * deletions always pass.
     */
    private class PatternInputFilter(private val pattern: Pattern) : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            return if (source == null || pattern.matcher(source).matches()) {
                null
            } else {
                ""
            }
        }
    }

    /**
     * Returns null unless the "displayProvisionWithSerialNumberButton" flag is set and the service
     * is bound. It also returns null if any link in the safe-call chain is null.
     */
    fun getImei(): String? {
        var imei: String? = null
        if (metaData.isFlagSet("displayProvisionWithSerialNumberButton")) {
            Debugger.i("AVM", "getIMEI")
            if (ESChatServiceConnection.bound) {
                imei = ESChatServiceConnection.coreManager?.service?.coreManager?.networkMonitor?.getImei()
            }
            Debugger.s("ACF", "getIMEI imei=$imei")
        }
        return imei
    }

    /**
     * Builds a new array on each call. ANSWER_PHONE_CALLS is only added on API 26 and above, where
     * the permission exists.
     */
    fun getPhonePermissions2(): Array<String> {
        val permissions = mutableListOf<String>()
        permissions.addAll(PermissionUtils.getPhonePermissions())
        permissions.add(Manifest.permission.CALL_PHONE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.add(Manifest.permission.ANSWER_PHONE_CALLS)
        }
        return permissions.toTypedArray()
    }

    /**
     * When offline, it only shows an error dialog with an empty callback. When online, the trimmed
     * input is activated if it is non-empty, and an empty field does nothing.
     */
    fun onButtonClick() {
        logd("ACF", "handleProvisionButtonClick allowActivation=$allowActivation")
        if (!networkUseCase.isOnline()) {
            Debugger.i("ACF", "showNetworkOfflineErrorDialog")
            dialogFactory.showYesDialog(
                getString(R.string.error),
                CommonUtils.getErrorMessage(ErrorCode.NETWORK_OFFLINE, context),
                getString(R.string.ok),
                {},
                "ERROR"
            )
        } else {
            binding.inputField.text?.trim().toString().let {
                if (it.isNotEmpty()) {
                    allowActivation = false
                    viewModel.isActivating = false
                    showSigningInDialog()
                    activate(it)
                }
            }
        }
    }

    /**
     * Only afterTextChanged acts. Typing "A" into an empty field switches the button to light,
     * typing "B" next does not switch it again, and deleting everything switches it to dark.
     */
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(view: Editable) {
            val inputText = view.toString()
            if (inputText.isNotEmpty() && !lightMode) {
                transitionProvisionButton(true)
            } else if (inputText.isEmpty() && lightMode) {
                transitionProvisionButton(false)
            }

            updateButtonVisibility()
        }
    }

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * On API 30 and above, it pads the top by the status bar height and the bottom by the IME
         * height so the content sits above the keyboard. On older versions, the insets pass
         * through without padding.
         */
        private fun applyWindowInsets(fr: ActivationFragment, insets: WindowInsets): WindowInsets {
            if (Build.VERSION.SDK_INT >= 30) {
                fr.binding.root.setPadding(
                    0,
                    insets.getInsets(WindowInsets.Type.statusBars()).top,
                    0,
                    insets.getInsets(WindowInsets.Type.ime()).bottom
                )
            }
            return insets
        }
    }

    /**
     * A difference of more than 500 px between the root view height and the activity root height
     * is treated as the keyboard being open. When it is closed, the content keeps at least the
     * activity root height. When it is open, the view scrolls so the caption plus a 16dp margin
     * sits above the keyboard.
     */
    inner class SoftKeyboardLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val acty = activity as? PttActivity
            val coord = acty?.binding?.pttActivityRoot ?: return
            val heightDiff = coord.rootView.height - coord.height
            if (heightDiff <= 500) {
                binding.contentLayout.setMinHeight(coord.height)
            }
            if (heightDiff > 500) {
                val imeiBottom = (binding.captionText?.bottom ?: 0).toFloat()
                // 16dp below the IMEI button
                val margin = activity?.let { it.resources.displayMetrics.densityDpi.toFloat() / 160 * 16f } ?: 0f
                val totalHeight = imeiBottom + margin
                // visible height above the keyboard
                val backdrop = (activity?.let { AppUtils.getScreenSize(it).y } ?: 0).toFloat() - heightDiff
                var proposal: Float? = null
                if (!(backdrop >= totalHeight)) {
                    // the keyboard covers the button; the navigation bar height is subtracted
                    var navigationBarHeight = 0
                    activity?.let {
                        val appSize = AppUtils.getScreenSize(it)
                        val realSize = AppUtils.getRealScreenSize(it)
                        // The navigation bar height is the real screen height minus the app
                        // height, and 0 when the app height is not smaller. For example, 1920 -
                        // 1800 = 120, which gives a push of 1232 - 1000 - 120 = 112.
                        navigationBarHeight = (if (appSize.y < realSize.y) Point(appSize.x, realSize.y - appSize.y) else Point(0, 0)).y
                    }
                    proposal = totalHeight - backdrop - navigationBarHeight
                }
                proposal?.let { pushUpAmount ->
                    activity?.runOnUiThread {
                        binding.root.scrollTo(0, pushUpAmount.toInt())
                    }
                }
            }
        }
    }

    /**
     * Confirming the quit dialog calls killApp with the reason "exit".
     */
    fun showExitDialog() {
        dialogFactory.showQuitDialog(
            { killApp(activity, "exit") }
        )
    }
}
