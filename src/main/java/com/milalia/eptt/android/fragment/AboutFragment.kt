/*
 * Shows an about screen with the signed-in account details from the chat service configuration,
 * the device make, model and Android version, the app version, and underlined legal links.
 * onCreate registers a back-press callback that pops this fragment. onCreateView inflates the
 * binding, takes a configuration snapshot through refreshConfig, sets up the toolbar, fills the
 * config, device and legal cards, and wires click listeners. On 12-key keypad or low-density
 * devices it also makes the value views focusable with highlight listeners. Because binding,
 * config and pInfo are lateinit, onViewCreated and onDestroyView rely on onCreateView having run
 * first.
 */
package com.milalia.eptt.android.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.contacts.AboutLinkListener
import app.contacts.SwitchClickListener
import app.binding.SettingsBindingBase
import app.fragment.observers.AboutClickListener
import app.fragment.observers.AboutFocusListener
import app.fragment.observers.FocusHighlightListener
import app.dialog.ViewClickListener

import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.PttAppMain
import com.milalia.eptt.android.adapter.AppClickListener
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.navigation.ESChatNavigation
import com.milalia.eptt.android.util.ext.popFragmentAndNavBack
import util.hide
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

class AboutFragment : BaseFragment(ViewState.AboutViewState.INSTANCE) {
    lateinit var navigation: ESChatNavigation
    lateinit var binding: SettingsBindingBase
    /**
     * Replaced on every refreshConfig call, and each of its fields may be null.
     */
    lateinit var config: ConfigSnapshot
    /**
     * Rebuilt in refreshConfig, and it reads the package version when it is constructed.
     */
    private lateinit var pInfo: AppVersionInfo

    /**
     * Loaded in onCreateView before any card is filled, and shown wherever a value is null.
     */
    private lateinit var unknown: String

    /**
     * Build constants are read once, when the fragment is constructed.
     */
    private val buildInfo = BuildInfo()
    private val deviceInfo = DeviceInfo()

    /**
     * Enabled from the start. It pops back only while an activity is attached, and otherwise only
     * logs.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            activity?.run {
                popFragmentAndNavBack()
            } ?: Debugger.w(TAG, "handleOnBackPressed skip")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner removes the callback when the fragment is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this,
            backPressCallback
        ) ?: Debugger.w(TAG, "onBackPressedDispatcher.addCallback skip")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SettingsBindingBase.inflate(inflater, container, false)
        // Specify the binding's lifecycle owner
        binding.lifecycleOwner = viewLifecycleOwner

        unknown = getString(R.string.unknown)
        // Must run before the cards are filled, since config and pInfo are read below.
        refreshConfig()

        activity?.run {
            // The toolbar is set up only when the host is an AppCompatActivity, and is left as
            // inflated otherwise.
            if (this is AppCompatActivity) {
                /* Config toolbar */
                (activity as AppCompatActivity).setSupportActionBar(binding.toolbar)
                // The app name is passed as the format argument of the about_app string.
                binding.toolbar.title = this@AboutFragment.getString(
                    R.string.about_app, this@AboutFragment.getString(R.string.app_name)
                )
                // Used to show the 'back' button
                (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
                binding.toolbar.setNavigationOnClickListener(AboutClickListener(this@AboutFragment, 0))
            }
        } ?: Debugger.w(TAG, "onCreateView configureToolBar skip")

        // Config card
        with(binding.configCard.body) {
            aboutUsernameVal.text = config.username ?: unknown
            // Each part falls back on its own, so a first name "Ann" with a null last name shows
            // "Ann" followed by the unknown text.
            aboutFullNameVal.text = "${config.firstName ?: unknown} ${config.lastName ?: unknown}"
            aboutCustomerVal.text = config.customer ?: unknown
            aboutDepartmentVal.text = config.department ?: unknown
            serverVal.text = config.serverName ?: unknown

            // Don't show if it matches the Customer
            if (config.customer.equals(config.department, false)) {
                aboutDepartmentLabel.visibility = View.GONE
                aboutDepartmentVal.visibility = View.GONE
            }
        }
        // Device card
        with(binding.deviceCard.body) {
            aboutHardwareVal.text = "${deviceInfo.manufacturer ?: unknown} ${deviceInfo.model ?: unknown}"
            // For example, a release of "14" with SDK level 34 shows "14 (34)".
            aboutAndroidVal.text = "${buildInfo.release ?: unknown} (${buildInfo.sdkInt})"
        }
        // Legal card
        with(binding.legalCard.body) {
            setColoredText(aboutCopyRight, R.color.eschat_silver, getString(R.string.copyright_date))

            // Uses the version captured by the most recent refreshConfig.
            aboutVersionVal.text = "Version ${pInfo.getVersionName} (Build ${pInfo.getVersionCode})"
            val main = activity?.application as PttAppMain
            aboutVersionVal.setOnClickListener(AppClickListener(main, this@AboutFragment, 4))

            // All four link labels get a whole-text underline through underlineText.
            aboutWebSite.text = underlineText(getString(R.string.aboutLinkText))
            aboutLicenseInfo.text = underlineText(getString(R.string.about_lincenseInfo))
            aboutPrivacyPolicy.text = underlineText(getString(R.string.about_privacyPolicy))
            aboutLegalNotice.text = underlineText(getString(R.string.about_legalNotices))
        }

        // Wire up event handlers
        with(binding.legalCard.body) {
            aboutWebSite.setOnClickListener(ViewClickListener(this@AboutFragment, 1))
            aboutLicenseInfo.setOnClickListener(SwitchClickListener(this@AboutFragment, 2))
            aboutPrivacyPolicy.setOnClickListener(AboutLinkListener(this@AboutFragment, 1))
            aboutLegalNotice.setOnClickListener(AboutClickListener(this@AboutFragment, 1))
        }

        // Focus handling is added only on devices with a 12-key keyboard or a low-density screen,
        // so those values can be reached and highlighted without touch.
        if ((resources.configuration.keyboard == android.content.res.Configuration.KEYBOARD_12KEY) || (resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW)) {
            // Attach focus change event handlers on body views (labels do not require status changes)
            with(binding.configCard.body) {
                attachFocusHighlight(aboutUsernameVal)
                attachFocusHighlight(aboutFullNameVal)
                attachFocusHighlight(aboutCustomerVal)
                attachFocusHighlight(serverVal)
            }
            // Attach focus change event handlers on body views (labels do not require status changes)
            with(binding.deviceCard.body) {
                attachFocusHighlight(aboutHardwareVal)
                attachFocusHighlight(aboutAndroidVal)
            }
            with(binding.legalCard.body) {
                attachFocusHighlight(aboutVersionVal)
                attachLinkFocusHighlight(aboutWebSite)
                attachLinkFocusHighlight(aboutLicenseInfo)
                attachLinkFocusHighlight(aboutPrivacyPolicy)
                attachLinkFocusHighlight(aboutLegalNotice)
            }
        }
        return binding.root
    }

    /**
     * The binding is unbound before the superclass tears down the view.
     */
    override fun onDestroyView() {
        // Remove reference from the binder from the fragment
        binding.unbind()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Initialize the properties
        refreshConfig()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Hide the ActionBar toolbar based on settings
        if (uiTunables.isToolbarHidden()) {
            Debugger.i(TAG, " onViewCreated hide toolbar")
            binding.toolbar.hide()
        }
    }

    /**
     * A null text keeps the view's current text. The text is converted to a plain string, so any
     * earlier spans are dropped before the color is applied across its full length. Nothing
     * happens while the fragment is detached, since the color lookup needs the activity context.
     */
    fun setColoredText(view: TextView, colorId: Int, text: String?) {
        activity?.run {
            // Set the text as necessary, else use what returns from getText()
            if (text != null) view.text = text
            val spannable = SpannableString(view.text.toString())
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, colorId)),
                0,
                spannable.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            view.setText(spannable)
        } ?: Debugger.w(TAG, "colorText skip v=$view color=$colorId text=$text")
    }

    /**
     * Rebuilds the view's current text as a plain string, then colors and underlines all of it.
     * The call is skipped with a log entry when no activity is attached.
     */
    fun setUnderlinedColoredText(view: TextView, colorId: Int) {
        activity?.run {
            val spannable = SpannableString(view.text.toString())
            spannable.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, colorId)),
                0,
                spannable.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannable.setSpan(
                UnderlineSpan(),
                0,
                spannable.length,
                0
            )
            view.setText(spannable)
        } ?: Debugger.w(TAG, "colorTextUnderline skip v=$view color=$colorId")
    }

    // Apply common functionality when a TextView is in focus.
    fun attachFocusHighlight(textView: TextView) {
        // The view is also made focusable, because a non-focusable TextView would never receive
        // the focus changes this listener reacts to.
        textView.onFocusChangeListener = FocusHighlightListener(this, textView, 0)
        // Make the view focusable so that it can be viewed on the UI.
        textView.isFocusable = true
    }

    // Focus handling for the link text views
    fun attachLinkFocusHighlight(textView: TextView) {
        // Link views get their own focus listener instead of the highlight used for plain values.
        textView.onFocusChangeListener = AboutFocusListener(this, textView)
        textView.isFocusable = true
    }

    fun goToUrl(url: String) {
        // Any failure, for example no installed app handling ACTION_VIEW for the URI, is logged
        // rather than thrown.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Debugger.w(TAG, "Fail goToUrl: $e")
        }
    }

    fun underlineText(text: String): SpannableString {
        val spannable = SpannableString(text)
        // Underlines the whole string, so an empty string gets a zero-length span.
        spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)
        return spannable
    }

    fun refreshConfig() {
        // Configuration is read only while the service connection is bound. Otherwise the snapshot
        // has all fields null, and every config value shows the unknown text.
        val configuration = if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.configuration
        } else {
            null
        }
        config = ConfigSnapshot(configuration)
        pInfo = AppVersionInfo()
    }

    /**
     * Copies the fields when it is constructed, so later changes to the configuration do not reach
     * the screen until the next refreshConfig.
     */
    class ConfigSnapshot(config: Configuration?) {
        val customer = config?.customer
        val username = config?.username
        val firstName = config?.firstname
        val lastName = config?.lastname
        val department = config?.department
        val serverName = config?.serverName
    }

    /**
     * Declared inner so it can call the fragment's own package-info and version-code methods.
     */
    inner class AppVersionInfo {
        val getVersionName = this@AboutFragment.getPackageInfo()?.versionName
        val getVersionCode = this@AboutFragment.getVersionCode()
    }

    /**
     * Don't show any options menu items when showing this screen
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears every item, including any added by the host activity.
        menu.clear()
    }

    class DeviceInfo {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
    }

    class BuildInfo {
        val release = Build.VERSION.RELEASE
        val sdkInt = Build.VERSION.SDK_INT
    }

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Tag attached to every log message from this fragment.
         */
        private const val TAG = "ABF"
    }
}
