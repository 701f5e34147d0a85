/*
 * Routes observed updates to a PttActivity, with the kind value given at construction choosing
 * which stream one instance serves. Kind 0 handles call-ended events. Emergency auto-retry events
 * only set the retry flag and launch a retry request. Alert calls (callType 1) close alert dialogs
 * and choose a follow-up by reason code, and other calls get barge-call handling that may show
 * snack bars. Kind 1 turns list-management errors into a one-button dialog, kinds 2 and 3 forward
 * booleans to activity setters, kind 4 resets the chat widget mode, and any other kind gives the
 * widget its audio-path look. Each branch casts value by kind, so a stream of another type throws
 * ClassCastException.
 */
package com.milalia.eptt.android;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;

import amr.AmrCommand;
import app.audio3.CallInfo;
import app.binding.ChatWidgetBindingBase;
import app.callevent.CallEndedEvent;
import app.callevent.ErrorEvent;
import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import app.layout.AppUtils;
import app.util.CommonUtils;
import app.widget.CallWidgetUpdater;

import com.milalia.eptt.android.di.base.BaseActivity;
import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.android.eschatwidget.ESChatWidgetMode;
import com.milalia.eptt.core.common.CallEndReason;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

public final class PttActivityObserver implements Observer {
    /**
     * Selects the branch in onChanged: 0 to 4 each have their own handling, and every other value
     * falls to the audio-path branch.
     */
    public final int kind;
    public final PttActivity activity;

    @Override
    public final void onChanged(final Object value) {
        switch (this.kind) {
            case 0: {
                final PttActivity activity = this.activity;
                final CallEndedEvent callEndedEvent = (CallEndedEvent) value;
                // Auto-retry events skip all dialog and snack-bar handling below and take only the
                // emergency retry path in the else branch.
                if (!callEndedEvent.emergencyAutoRetry) {
                    Debugger.w("PTT", new StringBuilder("processCallEnded reason=").append(CallEndReason.getName(callEndedEvent.reason)).append(",isGroup=").append(callEndedEvent.groupCall).toString());
                    // callType 1 takes the alert-call path; every other call type gets the
                    // barge-call handling.
                    if (callEndedEvent.callType == 1) {
                        AppUtils.getServiceIfReady();
                        Debugger.i("PTT", "handleAlertCallEndEvent reason=" + CallEndReason.getName(callEndedEvent.reason) + " isMobileOriginated=" + callEndedEvent.mobileOriginated);
                        // When this device originated the alert, the outgoing alerting dialog is
                        // closed and the reason picks a follow-up; otherwise only the incoming
                        // being-alerted dialog is closed.
                        if (callEndedEvent.mobileOriginated) {
                            Debugger.i("PTT", "self is originator");
                            activity.getDialogFactory().dismissDialog("TAG_ALERT_CALL_ALERTING");
                            // Reasons 3, 15 and 16 go to the dialog use case, 5 and 12 show the
                            // dropped or not-responding state, 17 clears the alert state, and any
                            // other reason does nothing more; for example reason 12 calls
                            // showCallDroppedOrNotRespondingState.
                            final int reason = callEndedEvent.reason;
                            // The rejected, busy and no-answer dialogs are the dialog use case's.
                            if (reason == 3) {
                                activity.getDialogUseCase().processCallEnded(callEndedEvent, false);
                            } else if (reason == 5 || reason == 12) {
                                activity.showCallDroppedOrNotRespondingState(callEndedEvent);
                            } else if (reason == 15) {
                                activity.getDialogUseCase().processCallEnded(callEndedEvent, false);
                            } else if (reason != 16) {
                                // Because the outer test is inverted, 16 lands in the final else,
                                // while 17 is handled here and any other code is ignored.
                                if (reason == 17) {
                                    activity.getCommonUseCase().clearAlertState();
                                }
                            } else {
                                activity.getDialogUseCase().processCallEnded(callEndedEvent, false);
                            }
                        } else {
                            Debugger.i("PTT", "self is not originator");
                            activity.getDialogFactory().dismissDialog("TAG_ALERT_CALL_BEING_ALERTED");
                        }
                    } else {
                        Debugger.w("PTT", new StringBuilder("handleBargeCall isGroup=").append(callEndedEvent.groupCall).append(" canceled=").append(callEndedEvent.canceled).toString());
                        // The call may be null; it is read only for the diagnostic log line, so a
                        // null call just skips that line.
                        final CallInfo call = callEndedEvent.call;
                        if (call != null) {
                            Debugger.w("PTT", new StringBuilder("handleBargeCall reasonStr=").append(CommonUtils.getCallErrorMessage(activity, call.isMonitoring(), call.isConnected(), callEndedEvent.reason)).append(", reason=").append(callEndedEvent.reason).append(" byMe=").append(callEndedEvent.byMe).append(" isGroup=").append(callEndedEvent.groupCall).toString());
                        }
                        // The end-call dialog stays up while the call manager still reports an
                        // active call, and is closed only once there is none.
                        if (!activity.getCallManager().hasActiveCall()) {
                            activity.getDialogFactory().dismissDialog("TAG_END_CALL_DIALOG");
                        }
                        // Reason 2 shows nothing and 23 launches the error snack bar. Reasons 5
                        // and 12 share the dropped or not-responding state with the alert path,
                        // and 25 shows nothing. Any other reason shows the info snack bar unless
                        // this user ended the call, or the reason is 17 and clearAlertState
                        // returns true.
                        final int reason2 = callEndedEvent.reason;
                        if (reason2 != 2) {
                            if (reason2 == 23) {
                                // Snack bars are launched in the activity's coroutine scope on the
                                // main dispatcher, so onChanged returns without waiting for them.
                                BuildersKt.launch(activity, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                                        (scope, cont) -> BargeCallErrorSnackBarKt.showBargeCallErrorSnackBar(activity, callEndedEvent, cont));
                            } else if (reason2 != 5 && reason2 != 12) {
                                if (reason2 != 25) {
                                    if (!callEndedEvent.byMe) {
                                        // Short-circuiting means clearAlertState is called only
                                        // for reason 17; a true result suppresses the info snack
                                        // bar, and a false one still lets it show.
                                        if (reason2 != 17 || !activity.getCommonUseCase().clearAlertState()) {
                                            Debugger.w("PTT", CommonUtils.stringPlus("showCallEndSnackBar reason=", Integer.valueOf(callEndedEvent.reason)));
                                            BuildersKt.launch(activity, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                                                    (scope, cont) -> BargeCallInfoSnackBarKt.showBargeCallInfoSnackBar(activity, callEndedEvent, cont));
                                        }
                                    }
                                }
                            } else {
                                activity.showCallDroppedOrNotRespondingState(callEndedEvent);
                            }
                        }
                    }
                    // This runs after both the alert and barge paths. The delivery-complete
                    // command is sent only while an emergency burst delivery is still under way,
                    // so an end event arriving in any other AMR state changes nothing here.
                    if (activity.getViewModel().getAmrCommand().getValue() instanceof AmrCommand.BurstDeliveryStarted) {
                        activity.processAmrCommand(new AmrCommand.BurstDeliveryComplete(callEndedEvent.call));
                    }
                } else {
                    Debugger.w("PTT", "callEnded: emergencyAutoRetry");
                    // The flag is written only when it is not already TRUE, so a null or FALSE
                    // value becomes true and repeated auto-retry events leave it alone.
                    if (!CommonUtils.equalsNullable(activity.getWidgetViewModel().getEmergencyRetry().getValue(), Boolean.TRUE)) {
                        activity.getWidgetViewModel().setEmergencyRetry(true);
                    }
                    // The retry request is launched on every auto-retry event, even when the flag
                    // was already set.
                    BuildersKt.launch(activity, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                            (scope, cont) -> EmergencyRetrySnackBarKt.requestEmergencyRetry(activity, cont));
                }
                return;
            }
            case 1: {
                final BaseActivity baseActivity = this.activity;
                final ErrorEvent errorEvent = (ErrorEvent) value;
                // An error equal to Integer.MIN_VALUE shows nothing; any other value opens the
                // failure dialog.
                if (errorEvent.error != Integer.MIN_VALUE) {
                    final DialogUseCase dialogUseCase = baseActivity.getDialogUseCase();
                    Debugger.e("DUC", new StringBuilder("showListManagementError error=").append(errorEvent.error).append(" extra=").append((Object) errorEvent.extra).toString());
                    final String string = dialogUseCase.getContext().getString(R.string.list_management_failure);
                    // The numeric error is turned into readable text through CommonUtils, with
                    // resources taken from the dialog use case's context.
                    final String errorMessage = CommonUtils.getErrorMessage(errorEvent.error, dialogUseCase.getContext());
                    final String okText = dialogUseCase.getContext().getString(R.string.ok);
                    // The title, message and OK label are resolved before the call, and the tag
                    // lets the dialog factory identify this dialog.
                    baseActivity.getDialogFactory().showNoOpDialog(string, errorMessage, "TAG_LIST_MANAGEMENT_FAILURE", okText);
                }
                return;
            }
            case 2: {
                final PttActivity pttActivity = this.activity;
                final Boolean status = (Boolean) value;
                // The emitted boolean is passed on unchanged; this observer keeps no state of its
                // own.
                pttActivity.setInCallScreen(status);
                return;
            }
            case 3: {
                final PttActivity pttActivity = this.activity;
                final Boolean createGroupScreen = (Boolean) value;
                pttActivity.setCreateGroupScreen(createGroupScreen);
                return;
            }
            case 4: {
                final PttActivity pttActivity = this.activity;
                // The widget mode is reset on every emission, whatever configuration values
                // changed.
                final Configuration configuration = (Configuration) value;
                final CallWidgetUpdater callWidgetHelper = pttActivity.getCallWidgetHelper();
                // The widget is taken from the activity's current binding on each emission, not
                // held by the observer.
                final ESChatWidget eschatWidget = pttActivity.getBinding().eschatWidget;
                callWidgetHelper.resetMode(eschatWidget);
                return;
            }
            default: {
                final PttActivity pttActivity = this.activity;
                // The Unit value is only a signal; each emission reapplies the audio-path mode,
                // the white title colour and the talker background.
                final Unit unit = (Unit) value;
                final ChatWidgetBindingBase binding = pttActivity.getBinding();
                binding.eschatWidget.setMode(ESChatWidgetMode.AudioPath);
                binding.eschatWidget.setTitleColor(R.color.white, ESChatWidgetMode.AudioPath);
                binding.eschatWidgetContent.setBackground(AppCompatResources.getDrawable(pttActivity.getBaseContext(), R.drawable.talker_view));
            }
        }
    }

    /**
     * kind must match the type the observed stream emits, because onChanged casts value according
     * to it.
     */
    public PttActivityObserver(PttActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
