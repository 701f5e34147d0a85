/*
 * Routes an androidx Observer callback to one of five PttActivity handlers, chosen by the integer
 * fixed at construction: 0 handles error events, 1 AMR commands, 2 the audio path widget toast
 * flag, 3 the surveillance view toggle, and any other value call status updates for the chat
 * widget. Each branch casts the payload to the one type it expects, so an instance must only
 * observe a source emitting that type. The activity is held for the observer's lifetime and all
 * work is delegated to its methods.
 */
package app.injection;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import amr.AmrCommand;
import app.callevent.CallStatusEvent;
import app.callevent.ErrorEvent;
import app.widget.CallWidgetUpdater;
import com.milalia.eptt.android.PttActivity;
import com.milalia.eptt.android.eschatwidget.ESChatWidget;
import com.milalia.eptt.android.eschatwidget.ESChatWidgetMode;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.Objects;

/** Observes one of PttActivity's events; {@link #type} selects which one. */
public final class PttActivityObserver implements Observer {
    /**
     * Values 0 to 3 each pick their own branch; every other value, negatives included, falls
     * through to the call-status branch.
     */
    public final int type;
    public final PttActivity activity;

    public PttActivityObserver(PttActivity pttActivity, int i) {
        this.type = i;
        this.activity = pttActivity;
    }

    /**
     * A payload of another class throws ClassCastException; a null payload throws
     * NullPointerException in branches 0, 2 and 3 when it is read or unboxed.
     */
    @Override
    public final void onChanged(Object obj) {
        boolean noError;
        int type = this.type;
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        PttActivity pttActivity = this.activity;
                        CallStatusEvent callStatusEvent = (CallStatusEvent) obj;
                        // The widget is updated only when its mode is None or that mode's
                        // showOnActiveCalls is exactly Boolean.TRUE; a null or FALSE flag in any
                        // other mode drops the event.
                        if (pttActivity.getBinding().eschatWidget.getMode() != ESChatWidgetMode.None
                                && !Objects.equals(pttActivity.getBinding().eschatWidget.getMode().getShowOnActiveCalls(), Boolean.TRUE)) {
                            return;
                        }
                        // Content is refreshed first and the background second, both through the
                        // activity's call widget helper; the background step also takes the call
                        // widget view model.
                        CallWidgetUpdater callWidgetHelper = pttActivity.getCallWidgetHelper();
                        ESChatWidget eschatWidget = pttActivity.getBinding().eschatWidget;
                        ConstraintLayout widgetContent = pttActivity.getBinding().eschatWidgetContent;
                        callWidgetHelper.updateOnCallStatus(eschatWidget, widgetContent, callStatusEvent);
                        CallWidgetUpdater backgroundHelper = pttActivity.getCallWidgetHelper();
                        ESChatWidget backgroundWidget = pttActivity.getBinding().eschatWidget;
                        backgroundHelper.applyBackground(backgroundWidget, pttActivity.getCallWidgetViewModel());
                        return;
                    }
                    PttActivity pttActivity = this.activity;
                    Boolean enabled = (Boolean) obj;
                    // The unboxed flag goes straight to showSurveillanceView, so false hides as
                    // readily as true shows.
                    pttActivity.showSurveillanceView(enabled.booleanValue());
                    return;
                }
                PttActivity pttActivity = this.activity;
                Boolean apwState = (Boolean) obj;
                // The state is logged before it is tested, so false values are logged too but
                // produce no toast.
                Debugger.i("PTT", "showApwToast apwState=" + apwState);
                if (apwState.booleanValue()) {
                    String string = pttActivity.getString(R.string.audio_path_widget_usage);
                    FragmentActivityExtKt.showToast(pttActivity, string, 0);
                    return;
                }
                return;
            }
            PttActivity pttActivity = this.activity;
            AmrCommand amrCommand = (AmrCommand) obj;
            // The command is passed to the activity as received, with no checks here.
            pttActivity.processAmrCommand(amrCommand);
        } else {
            PttActivity pttActivity = this.activity;
            ErrorEvent errorEvent = (ErrorEvent) obj;
            // Logging happens before any filtering, so events carrying the no-error sentinel are
            // logged as well.
            Debugger.e("PTT", "errorEvent e=" + ErrorCode.getName(errorEvent.error) + ",(" + errorEvent.error + "),x=" + errorEvent.extra);
            int error = errorEvent.error;
            // The code is stored even when it is the sentinel, so such an event overwrites any
            // earlier code.
            pttActivity.lastErrorCode = error;
            // Integer.MIN_VALUE marks that there is no error to show
            if (error == Integer.MIN_VALUE) {
                noError = true;
            } else {
                noError = false;
            }
            // Only real codes reach showError, with extra passed alongside; for example error 5
            // sets lastErrorCode to 5 and shows it, while Integer.MIN_VALUE sets it but shows
            // nothing.
            if (!noError) {
                pttActivity.showError(error, errorEvent.extra);
            }
        }
    }
}
