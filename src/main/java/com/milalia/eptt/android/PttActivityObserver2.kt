/*
 * Observes several of the activity's observed values with one class, and the constructor's kind
 * decides how each emitted value is cast and applied to the activity. Intent events and some view
 * work run as coroutines on the main dispatcher. Flags, orientation priority, menus and
 * window-inset handling are written straight onto the activity and its binding. Each instance must
 * observe a source whose values match its kind, because the unchecked casts throw
 * ClassCastException otherwise.
 */
package com.milalia.eptt.android

import android.os.Build
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.milalia.eptt.android.di.base.BaseActivity
import com.milalia.eptt.android.eschatwidget.ESChatWidgetMode
import com.milalia.eptt.android.intents.IntentEvent
import com.milalia.eptt.android.util.SnackBarUtil
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.CallViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.callevent.ErrorEvent
import androidx.appcompat.content.res.AppCompatResources
import app.util.CommonUtils
import viewstate.priority.ViewStatePriorities

class PttActivityObserver2(
    val activity: PttActivity,
    val kind: Int
) : Observer<Any> {
    override fun onChanged(o: Any) {
        // kind selects which of the activity's observed values this instance handles
        when (kind) {
            0 -> {
                val event = o as IntentEvent
                // The event is handled in a coroutine in the activity's lifecycle scope, so the
                // work is cancelled along with that scope rather than running inline in onChanged.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    processIntentEvent(event, activity)
                }
            }
            1 -> activity.addContactScreen = o as Boolean
            2 -> (activity as BaseActivity).apply {
                val listResult = o as ErrorEvent
                // Int.MIN_VALUE marks an event that carries no result, so nothing is logged or
                // shown for it.
                if (listResult.error != Int.MIN_VALUE) {
                    val useCase = dialogUseCase
                    Debugger.w(
                        "DUC",
                        "showListManagementResult result=${listResult.error} extra=${listResult.extra}"
                    )
                    val result = listResult.error
                    // Results 0 and 1 are only logged. Any other code, for example 5, opens a
                    // single-button dialog whose message comes from
                    // CommonUtils.listManagementResultText.
                    if (result != 0 && result != 1) {
                        val title = useCase.context.getString(R.string.list_management_result)
                        val message = CommonUtils.listManagementResultText(listResult.error, useCase.context)
                        val ok = useCase.context.getString(R.string.ok)
                        dialogFactory.showNoOpDialog(title, message, "TAG_LIST_MANAGEMENT_RESULT", ok)
                    }
                }
            }
            // The snackbar is hidden only when the reason is emergency started or canceled and the
            // snackbar on screen is of the Emergency type; other reasons or snackbar types are
            // ignored.
            3 -> if ((o as String).let {
                    it == CallViewModel.EmergencyReason.STARTED.reason ||
                            it == CallViewModel.EmergencyReason.CANCELED.reason
                } && activity.snackbarUtil.snackBarData.snackBarType is SnackBarUtil.SnackBarType.Emergency) {
                activity.launch(Dispatchers.Main) {
                    activity.hideSnackBarOnEmergency()
                }
            }
            4 -> (o as ViewState).let { viewState ->
                activity.launch(Dispatchers.Main) {
                    activity.trackCurrentViewStateSuspended()
                }
                // View states missing from the priority table fall back to 0.
                activity.pendingOrientation = ViewStatePriorities.statePriorities[viewState] ?: 0
                Debugger.i(
                    "PTT",
                    "trackCurrentViewState : the current view for the user is ${activity.pendingOrientation}"
                )

                if (viewState == ViewState.ActivationViewState.INSTANCE) {
                    activity.closeAllMenus()
                }

                // A local insets listener is only registered while the root has no top margin yet
                val registerLocal =
                    viewState == ViewState.EmailSupportViewState.INSTANCE &&
                            ((activity.binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) == 0 &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                Debugger.i(
                    "PTT",
                    "registerInsetListener marginTop=${(activity.binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0} viewState=$viewState registerLocal=$registerLocal"
                )
                // On API 30 and up, every insets pass sets the root's top margin to the system
                // window top inset and returns the insets unchanged so they still reach the
                // children; an email support state that already has a margin, or that runs below
                // API 30, changes nothing.
                if (registerLocal) {
                    activity.binding.root
                        .setOnApplyWindowInsetsListener { view, insets ->
                            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                                topMargin = insets.systemWindowInsetTop
                            }
                            insets
                        }
                } else if (viewState != ViewState.EmailSupportViewState.INSTANCE) {
                    // For any other view state the email support adjustment is undone: a non-zero
                    // top margin, say 48, is reset to 0 and the listener removed, while the left,
                    // right and bottom margins are kept.
                    if (((activity.binding.root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) != 0) {
                        activity.binding.root.setOnApplyWindowInsetsListener(null)
                        activity.binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                            setMargins(
                                leftMargin,
                                0,
                                rightMargin,
                                bottomMargin
                            )
                        }
                    }
                }
            }
            // Switches the chat widget to audio-path mode with a white title and the talker
            // background drawable; any kind not listed here collapses the widget instead.
            5 -> activity.binding.apply {
                eschatWidget.mode = ESChatWidgetMode.AudioPath
                eschatWidget.setTitleColor(
                    R.color.white,
                    ESChatWidgetMode.AudioPath
                )
                eschatWidgetContent.background =
                    AppCompatResources.getDrawable(
                        activity.baseContext,
                        R.drawable.talker_view
                    )
            }
            else -> activity.binding.eschatWidget.setExpanded(false)
        }
    }
}
