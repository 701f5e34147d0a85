/*
 * Events that ask the UI to show an alert-call dialog for an originating or a terminating call.
 * Each variant holds the call and sets eventName to a string naming that dialog.
 */
package app.ui2;

import app.audio3.CallInfo;
import app.util.CommonUtils;

public abstract class AlertCallDialogEvent {

    public final String eventName;

    public AlertCallDialogEvent(String eventName) {
        this.eventName = eventName;
    }

    public static final class OriginatingAlertCallDialog extends AlertCallDialogEvent {

        public final CallInfo alertCall;

        public OriginatingAlertCallDialog(CallInfo alertCall) {
            super("ShowOriginatingAlertCallDialog");
            CommonUtils.checkNotNullParam(alertCall, "eschatCall");
            this.alertCall = alertCall;
        }
    }

    public static final class TerminatingAlertCallDialog extends AlertCallDialogEvent {

        public final CallInfo alertCall;

        public TerminatingAlertCallDialog(CallInfo alertCall) {
            // Unlike the originating variant, this constructor does not pass the call through
            // checkNotNullParam. It stores whatever it is given.
            super("ShowTerminatingAlertCallDialog");
            this.alertCall = alertCall;
        }
    }
}
