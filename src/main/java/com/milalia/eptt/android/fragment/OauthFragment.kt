package com.milalia.eptt.android.fragment

import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.binding.AbstractWebViewBinding
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.util.ext.showEmailSupportFragment
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject

/**
 * full screen browser for oauth login
 */
class OauthFragment() : BaseFragment(ViewState.OauthViewState.INSTANCE) {
    /**
     * The url and method are kept in the arguments, which the framework hands back to the fragment
     * it recreates through the no-argument constructor.
     */
    constructor(url: String, method: String) : this() {
        arguments = Bundle().apply {
            putString("url", url)
            putString("method", method)
        }
    }

    /**
     * Read from the arguments on each access; both throw if the fragment was created through the
     * no-argument constructor without arguments being set.
     */
    private val url: String get() = requireArguments().getString("url")!!
    private val method: String get() = requireArguments().getString("method")!!

    private lateinit var binding: AbstractWebViewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Debugger.i(TAG, "onCreateView oauth screen")
        // The binding is lateinit and loadAuthPage below uses it, so it has to be assigned first.
        binding = AbstractWebViewBinding.inflate(inflater, container, false)
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar) ?: Debugger.w(TAG, "configureToolBar skip")
        binding.toolbar.title = getString(R.string.user_login)

        // Without this call the menu callbacks below are not invoked.
        setHasOptionsMenu(true)

        loadAuthPage()

        return binding.root
    }

    fun loadAuthPage() {
        with(binding.webview) {
            // Cookies are accepted while the login page runs; handleRedirect turns them off and
            // removes them once the redirect arrives.
            CookieManager.getInstance().setAcceptCookie(true)
            object: WebViewClient() {
                private fun handleRedirect(uri: Uri): Boolean {
                    if (!uri.scheme.equals("https", ignoreCase = false) || !uri.host.equals("localhost", ignoreCase = false)) {
                        return false
                    } else {
                        // Authorization was successful
                        if (method == "code") {
                            // A missing parameter does not stop the flow: the placeholder string
                            // is posted in its place.
                            val code = uri.getQueryParameter("code") ?: "bad_code"
                            showSigningInDialog(getString(R.string.signing_in_title), getString(R.string.signing_in_message))
                            // If the service is not bound, nothing is posted, but cookies are
                            // still cleared and the redirect is still consumed.
                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.service?.coreManager?.let { coreManager ->
                                    val core = coreManager.coreSession
                                    core.eventQueue.post(core.AuthCodeCommand(code))
                                }
                            }
                        } else {
                            val token = uri.getQueryParameter("access_token") ?: "bad_token"
                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.service?.coreManager?.let { coreManager ->
                                    val core = coreManager.coreSession
                                    core.eventQueue.post(core.AccessTokenCommand(token))
                                }
                            }
                        }
                        // Clearing cookies here means the next load of the page starts without the
                        // session from this login.
                        CookieManager.getInstance().run {
                            setAcceptCookie(false)
                            removeAllCookies(null)
                        }
                        // Returning true stops the WebView from trying to load the localhost
                        // address.
                        return true
                    }
                }

                // The String overload and the WebResourceRequest overload both route through
                // handleRedirect, so the redirect is caught whichever one the WebView calls.
                override fun shouldOverrideUrlLoading(view: WebView, redirectUrl: String): Boolean {
                    val uri = Uri.parse(redirectUrl)
                    return handleRedirect(uri) || super.shouldOverrideUrlLoading(view, redirectUrl)
                }

                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    return handleRedirect(request.url) || super.shouldOverrideUrlLoading(view, request)
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
                    Debugger.w(TAG, "onReceivedSslError: $e")
                    super.onReceivedSslError(view, handler, e)
                }
            }.also { webViewClient ->
                setWebViewClient(webViewClient)
            }
            settings.javaScriptEnabled = true
            val authUrl = buildString {
                append(this@OauthFragment.url)
                if (this@OauthFragment.url.contains("?")) {
                    append("&")
                } else {
                    append("?")
                }
                append("response_type=$method")
                val coreManager = if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager
                } else {
                    null
                }
                // When the service is unbound or has no core manager, the client_id parameter is
                // sent empty.
                val clientId: String = if (coreManager != null) {
                    coreManager.platformInfo.clientId
                } else {
                    ""
                }
                append("&client_id=$clientId")
                append("&redirect_uri=https://localhost")
            }
            loadUrl(authUrl)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_oauth, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Asks for confirmation, then resets the configuration, destroys the core and stops
            // it, in that order. killApp runs even when the service is not bound.
            R.id.reset_device_config -> {
                activity?.also { activity ->
                    dialogFactory.showYesCancelDialog(
                        title = getString(R.string.provision_reset_menu),
                        message = getString(R.string.provision_reset_warning, getString(R.string.app_name)),
                        yesText = getString(R.string.ok),
                        yesListener = {
                            if (ESChatServiceConnection.bound) {
                                ESChatServiceConnection.coreManager?.service?.coreManager?.let { coreManager ->
                                    coreManager.resetConfiguration()
                                    coreManager.destroyCore(true)
                                    coreManager.stopCore()
                                }
                            }
                            killApp(activity, "resetConfig")
                        },
                        cancelListener = {
                            // do nothing
                        },
                        dialogTag = "TAG_RESET_DEVICE_CONFIG",
                    )
                } ?: Debugger.w(TAG, "resetConfig skip")
                return true
            }
            // Sets a new client and reloads the page, reading the client id again, so a service
            // bound since the first load now provides its id.
            R.id.refresh -> {
                loadAuthPage()
                return true
            }
            R.id.email_support -> {
                // Email support is opened only while a core manager can be reached through the
                // bound service; otherwise the click is only logged.
                if (ESChatServiceConnection.bound && ESChatServiceConnection.coreManager?.service?.coreManager != null) {
                    Debugger.w(TAG, "emailSupport")
                    activity?.showEmailSupportFragment() ?: Debugger.i(TAG, "emailSupport skip")
                } else {
                    Debugger.w(TAG, "skip emailSupport service not bound")
                }
            }
        }
        // Every item, including unrecognised ids, reports the event as handled.
        return true
    }

    override fun onDestroyView() {
        // The binding is released before the superclass tears down the view.
        binding.unbind()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "OF"
    }
}
