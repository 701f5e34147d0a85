/*
 * Timeout event for one CallInfo: expired stops the active session, then, only if the service
 * connection is bound and both its binder and that binder's core manager exist, logs the audio
 * route manager and sets the call's mode to 16.
 */
package app.ui3;

import androidx.annotation.NonNull;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.AbstractEventBase;
import app.audio3.CallInfo;
import app.audio3.ServiceBinder;
import app.util.CommonUtils;

public final class CallRingTimeoutTask extends AbstractEventBase {
    @NonNull
    public final CallInfo call;

    public CallRingTimeoutTask(@NonNull CallInfo call) {
        super();
        CommonUtils.checkNotNullParam(call, "call");
        this.call = call;
    }

    @Override
    public void expired() {
        CallInfo callInfo = this.call;
        // The session is stopped even when the service is unbound, so the mode change below is the
        // only step that depends on the binding.
        CommonUtils.stopActiveSession();

        ESChatServiceConnection connection = ESChatServiceConnection.INSTANCE;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            CoreServiceManager manager;
            if (binder != null && (manager = binder.service.coreManager) != null) {
                Object voice = manager.audioRouteManager;
                Debugger.s("CVM", CommonUtils.formatString("alert call ring timeout, voice=", voice));
                callInfo.setMode(16);
            }
        }
    }
}
