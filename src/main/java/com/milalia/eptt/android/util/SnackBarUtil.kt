/*
 * Shows and tracks Material snackbars for one screen: short ones for errors and ended calls, and
 * indefinite ones for network loss, a canceled emergency call and Amr state. Callers send
 * SnackBarEvent values to processSnackBarEvent, which runs them one at a time under a coroutine
 * Mutex and dispatches them to the private show and hide methods. Those methods share the current
 * Snackbar and snackBarData, whose snackBarType records which indefinite banner is up. Short
 * banners are dropped unless the type is Idle, and only hideIndefiniteSnackBar sets it back to
 * Idle. ReshowSnackBar rebuilds the indefinite banner from the saved data and amrState.
 */
package com.milalia.eptt.android.util

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import app.callevent.CallEndedEvent
import app.util.CommonUtils
import com.google.android.material.snackbar.Snackbar
import com.milalia.eptt.android.adapter.ListClickListener
import com.milalia.eptt.android.tunables.UiTunables
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.dialog.ViewClickListener
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import actions.DialogActionListener

/**
 * Tag for every Debugger line written by this class and its callbacks.
 */
private const val LOG_TAG = "SNBU"

class SnackBarUtil {
    /**
     * Last reason passed to showAmrSnackBar, kept so reshowSnackBar can reuse it; after
     * ResetAmrState clears it, an Amr reshow shows nothing.
     */
    var amrState: String? = null
    /**
     * Must be assigned before a call-end event with doMessage true arrives, since reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var uiTunables: UiTunables
    var sessionStore: DialogActionListener? = null
    /**
     * Each show method dismisses this before replacing it, so only the latest snackbar from this
     * class stays up.
     */
    var snackBar: Snackbar? = null
    /**
     * Lets processSnackBarEvent run one event at a time, so the show and hide methods never
     * interleave on snackBar and snackBarData.
     */
    private val mutex = Mutex()
    /**
     * Starts with type Idle, so short snackbars can show until an indefinite one is raised;
     * showNetworkOfflineSnackBar replaces the whole object.
     */
    var snackBarData: SnackBarData = SnackBarData(-1 , -1, "")

    /**
     * Shows the snackbar that matches the current type again; hides it when nothing is active.
     */
    private fun reshowSnackBar(view: View?) {

        Debugger.i(LOG_TAG, "reshow networkOffLineSnackBar error=${snackBarData.error} sessionState=${snackBarData.sessionState}")

        // Only the type is checked; Idle falls to the else branch, where hideIndefiniteSnackBar
        // does nothing because the type is already Idle.
        when (snackBarData.snackBarType) {
            SnackBarType.NetworkOffline -> {
                if (view != null) {
                    // Passing the saved values back rebuilds the same message; with a null view
                    // the current banner is left as it is.
                    snackBarData.let {
                        showNetworkOfflineSnackBar(it.error, view, it.sessionState, it.extra)
                    }
                }
                Debugger.i(LOG_TAG, "reshow networkOffLineSnackBar error=${snackBarData.error},sessionState=${snackBarData.sessionState},view=$view")
            }
            SnackBarType.Amr -> {
                // If amrState is null, showAmrSnackBar returns at once and the current snackbar
                // stays in place.
                showAmrSnackBar(view, amrState)
                Debugger.i(LOG_TAG, "reshow amr state = $amrState")
            }
            SnackBarType.Emergency -> {
                Debugger.i(LOG_TAG, "reshow emergencySnackBar ")
                // Must come first: showEmergencyRetrySnackBar returns early unless the type is
                // Idle, and the type is still Emergency at this point.
                hideIndefiniteSnackBar()
                showEmergencyRetrySnackBar(view)
            }
            else -> hideIndefiniteSnackBar()
        }
    }

    /**
     * Shows a short error snackbar when no other snackbar is active.
     */
    private fun showErrorSnackBar(view: View?, error: Int) {

        Debugger.i(LOG_TAG, "showErrorSnackBar error=$error")
        // Short errors yield to any indefinite banner; they are dropped, not queued.
        if (snackBarData.snackBarType !is SnackBarType.Idle) {
            return
        }
        if (view != null) {
            // show error for 3000 ms (3s)
            snackBar?.dismiss()
            // The text comes from CommonUtils.getErrorRemedy for this error code; the TextView
            // styling is skipped if the snackbar_text lookup or the cast fails.
            snackBar = Snackbar.make(view, CommonUtils.getErrorRemedy(view.context, error), 3000).apply {
                (this.view?.findViewById<View>(R.id.snackbar_text) as? TextView)?.apply {
                    maxLines = 10 // max 10 lines
                    gravity = Gravity.START
                    textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                }
            }
            snackBar?.show()
        }
    }

    /**
     * The literal 3000 duration is not one of the Snackbar LENGTH_ constants, which lint reports
     * as a wrong constant.
     */
    @SuppressLint("WrongConstant")
    private fun showCallEndSnackBar(
            view: View?,
            reason: String?,
            callTitle: String?,
            doMessage: Boolean,
            callEvent: CallEndedEvent) {

        Debugger.i(LOG_TAG, "showCallEndSnackBar reason = $reason")
        if (snackBarData.snackBarType !is SnackBarType.Idle) {
            return
        }
        // A null view or a null reason drops the event without touching the current snackbar.
        if (view != null && reason != null) {
            // hide the previous snackbar if present
            snackBar?.dismiss()

            // Example: title "Team A" and reason "Busy" give "Team A", a line break, then "Busy",
            // with bold over the first 7 characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended
            // reason out of the bold span, and a null or empty title yields just the reason.
            val msg = SpannableStringBuilder().apply {
                if (callTitle.isNullOrEmpty()) {
                    Unit
                } else {
                    append("$callTitle\n")
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }.append(reason)

            snackBar = Snackbar.make(view, msg, 3000).apply {
                // Places the snackbar above the given view rather than at the bottom of its
                // parent.
                setAnchorView(view)
                (this.view?.findViewById<View>(R.id.snackbar_text) as? TextView)?.apply {
                        maxLines = 5
                        gravity = Gravity.START
                        textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                    }

                // The action label is shorter on small or non-touch screens; the listener receives
                // this instance and the ended call event.
                if (doMessage) {
                    val buttonTxt = if (uiTunables.isSmallScreenOrNoTouch()) R.string.message_soft_key else R.string.send_message
                    setAction(
                        context.getText(buttonTxt),
                        ListClickListener(this@SnackBarUtil, callEvent, 3)
                    )
                }
            }
            snackBar?.show()
        }
    }

    /**
     * Shows the canceled emergency call banner when no other snackbar is active.
     */
    private fun showEmergencyRetrySnackBar(view: View?) {

        Debugger.i(LOG_TAG, "showEmergencyRetrySnackBar")
        if (view != null) {
            // This banner yields to any active indefinite one, which is why reshowSnackBar clears
            // the type before calling here.
            if (snackBarData.snackBarType !is SnackBarType.Idle) {
                return
            }
            snackBar?.dismiss()
            snackBar = Snackbar.make(view, (view.context.getString(R.string.emergencyCallCanceled)), Snackbar.LENGTH_INDEFINITE).apply {
                setAnchorView(view)
                (this.view?.findViewById<View>(R.id.snackbar_text) as? TextView)?.apply {
                    maxLines = 10 // max 10 lines
                    gravity = Gravity.START
                    textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                }
                addCallback(EmergencyRetryCallback())
            }
            snackBar?.show()
            // Set only after a successful show, so a null view or an early return leaves the type
            // unchanged.
            snackBarData.snackBarType = SnackBarType.Emergency
        }
    }

    /**
     * Has no Idle check, so it replaces whatever is showing, including other indefinite banners.
     */
    private fun showAmrSnackBar(view: View?, reason: String?) {

        Debugger.i(LOG_TAG, "showAmrSnackBar reason = $reason")
        if (view == null || reason == null) {
            return
        }
        // Saved before the banner is built so that reshowSnackBar can rebuild the same text later.
        amrState = reason
        snackBar?.dismiss()

        // Bold covers the localized emergency-call heading and its line break; the reason follows
        // in normal weight.
        val msg = SpannableStringBuilder().apply {
            val emergencyCall = view.context.getString(R.string.emergency_call)
            append("$emergencyCall\n")
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }.append(reason)

        snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE).apply {
            setAnchorView(view)
            (this.view?.findViewById<View>(R.id.snackbar_text) as? TextView)?.apply {
                maxLines = 5 // max 5 lines
                gravity = Gravity.START
                textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }
            addCallback(AmrSnackBarCallback(reason))
        }

        snackBar?.show()
        snackBarData.snackBarType = SnackBarType.Amr
    }

    /**
     * Has no Idle check, so it always replaces the current snackbar; view is non-null because both
     * callers test it first.
     */
    private fun showNetworkOfflineSnackBar(error: Int?, view: View, sessionState: Int, extra: String) {
        // The new object starts with type Idle; the assignment below sets NetworkOffline before
        // the banner is shown.
        snackBarData = SnackBarData(error, sessionState, extra)
        val snackMessage = view.context.getNetworkRecoveryMessage(error, sessionState, true)

        snackBar?.dismiss()
        snackBar = Snackbar.make(view, snackMessage, Snackbar.LENGTH_INDEFINITE).apply {
            setAnchorView(view)
            (this.view?.findViewById<View>(R.id.snackbar_text) as? TextView)?.apply {
                maxLines = 10 // max 10 lines
                gravity = Gravity.START
                textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            }
            // The retry action goes to a ViewClickListener that is given this instance.
            setAction(context.getText(R.string.tryAgain), ViewClickListener(this@SnackBarUtil, 6))
            addCallback(NetworkOfflineCallback())
        }
        snackBarData.snackBarType = SnackBarType.NetworkOffline
        snackBar?.show()
    }

    /**
     * Handles one event at a time while holding the mutex.
     */
    suspend fun processSnackBarEvent(event: SnackBarEvent): Unit? =

                mutex.withLock {
                        // The result type is Unit? because the offline branch yields null when the
                        // event has no view; every other branch yields Unit.
                        when (event) {
                            is SnackBarEvent.ShowAmrSnackBar -> showAmrSnackBar(event.view, event.emeState)
                            is SnackBarEvent.ShowCallEndSnackBar -> showCallEndSnackBar(event.view,
                                    event.reason,
                                    event.callTitle,
                                    event.doMessage,
                                    event.event)
                            is SnackBarEvent.ShowErrorSnackBar -> showErrorSnackBar(event.view, event.error)
                            is SnackBarEvent.ShowEmergencyRetrySnackBar -> showEmergencyRetrySnackBar(event.view)
                            is SnackBarEvent.ReshowSnackBar -> reshowSnackBar(event.view)
                            is SnackBarEvent.Hide -> hideIndefiniteSnackBar()
                            is SnackBarEvent.ShowNetworkOfflineSnackBar -> event.view?.let {
                                showNetworkOfflineSnackBar(event.error, it, event.sessionState, event.extra)
                            }
                            is SnackBarEvent.ResetAmrState -> {
                                Debugger.i(LOG_TAG, "resetAmrState")
                                // Clears only the saved text; a visible Amr banner stays up and
                                // the type remains Amr.
                                amrState = null
                            }
                        }
                }

    private fun hideIndefiniteSnackBar() {

        Debugger.i(LOG_TAG, "hideIndefiniteSnackBar type = ${snackBarData.snackBarType}")
        // Only indefinite banners are tracked by type, so a short banner shown while Idle is not
        // dismissed here.
        if (snackBarData.snackBarType !is SnackBarType.Idle) {
            snackBarData.snackBarType = SnackBarType.Idle
            snackBar?.dismiss()
            snackBar = null
        }
    }

    /**
     * These callbacks only log; none of them changes snackBarType, so a banner dismissed outside
     * hideIndefiniteSnackBar leaves the type as it was.
     */
    class EmergencyRetryCallback : Snackbar.Callback() {
        override fun onShown(sb: Snackbar?) {
            Debugger.i(LOG_TAG, "showEmergencyRetrySnackBar onShown")
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            Debugger.i(LOG_TAG, "showEmergencyRetrySnackBar onDismissed")
        }
    }

    class NetworkOfflineCallback : Snackbar.Callback() {
        override fun onShown(sb: Snackbar?) {
            Debugger.i(LOG_TAG, "networkOffline snackBar onShown")
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            Debugger.i(LOG_TAG, "networkOffline snackBar onDismissed")
        }
    }

    class AmrSnackBarCallback(private val emeState: String?) : Snackbar.Callback() {
        override fun onShown(sb: Snackbar?) {
            Debugger.i(LOG_TAG, "AmrSnackBar onShown emeState = $emeState")
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            Debugger.i(LOG_TAG, "AmrSnackBar onDismissed emeState = $emeState")
        }
    }

    /**
     * Fields are var so the type can be changed in place; error is nullable to match the
     * network-offline event.
     */
    data class SnackBarData(var error: Int?,
                            var sessionState: Int,
                            var extra: String,
                            var snackBarType: SnackBarType = SnackBarType.Idle)

    @Keep
    sealed class SnackBarType {
        object Idle : SnackBarType()
        object NetworkOffline : SnackBarType()
        object Emergency : SnackBarType()
        object Amr : SnackBarType()
    }

    /**
     * Inputs to processSnackBarEvent; each Show event with a null view changes nothing.
     */
    @Keep
    sealed class SnackBarEvent {
        data class ShowErrorSnackBar(val view: View?, val error: Int) : SnackBarEvent()
        data class ShowEmergencyRetrySnackBar(val view: View?) : SnackBarEvent()
        data class ShowCallEndSnackBar(
                val view: View?,
                val reason: String?,
                val callTitle: String?,
                val doMessage: Boolean,
                val event: CallEndedEvent
        ) : SnackBarEvent()

        data class ReshowSnackBar(val view: View?) : SnackBarEvent()
        object Hide : SnackBarEvent()
        data class ShowAmrSnackBar(val view: View?, val emeState: String?) : SnackBarEvent()
        data class ShowNetworkOfflineSnackBar(val error: Int?, val view: View?, val sessionState: Int, val extra: String) : SnackBarEvent()
        object ResetAmrState : SnackBarEvent()
    }
}
