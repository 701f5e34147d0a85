/*
 * Handles a core error for a ChannelManager in three stages, in order: a branch by error group,
 * then the server error flag, then posting the error and message to every listener, with a further
 * exit step for FATAL_ERROR. The ChannelManager's enabled, pendingIds and initialized fields carry
 * the PROCESSING_DELAY_EXCEEDED throttle from one run to the next. Only PROCESSING_DELAY_EXCEEDED
 * can return before the flag and listener stages.
 */
package app.audio3;

import android.content.Intent;

import app.layout.AppUtils;
import app.core.DebugLog;
import app.dynamite.ContactNameFormatter;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.jcommon.Debugger;

/**
 * Handles a core error code and message. It may clear stored configuration, throttles
 * PROCESSING_DELAY_EXCEEDED, sets the server error flag, tells listeners, and exits the service on
 * FATAL_ERROR.
 */
public final class SessionStateTask implements Runnable {
    public final ChannelManager owner;
    public final int code;
    public final String message;

    public SessionStateTask(ChannelManager coreEventDispatcher, int code, String message) {
        this.owner = coreEventDispatcher;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        ChannelManager coreEventDispatcher = this.owner;
        int error = this.code;
        String message = this.message;
        // SOFTWARE_INVALID updates the notifications only while the service exists, then goes on to
        // the flag and the listeners.
        if (error == ErrorCode.SOFTWARE_INVALID) {
            CoreServiceManager coreServiceManager = coreEventDispatcher.service;
            ESChatService eSChatService = coreServiceManager.service;
            if (eSChatService != null) {
                ESChatServiceNotification eSChatServiceNotification = eSChatService.serviceNotification;
                if (eSChatServiceNotification != null) {
                    eSChatServiceNotification.softwareInvalid();
                }
                // updateNotification runs whenever the service exists, even when it has no
                // serviceNotification.
                coreServiceManager.updateNotification();
            }
        } else if (error != ErrorCode.AUTH_FAILURE && error != ErrorCode.UNTRUSTED
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_INTERNAL
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_USER_NOT_FOUND
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_SECURITY_ERROR
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR
                && error != ErrorCode.CONFIG_UPDATE_FAILURE_CODE_EXPIRED
                && (error != ErrorCode.CONFIG_UPDATE_FAILURE_TIMEOUT
                    || coreEventDispatcher.service.getConfiguration() != null)) {
            // This branch takes codes outside the lists below, and CONFIG_UPDATE_FAILURE_TIMEOUT
            // when a configuration exists. Every code except PROCESSING_DELAY_EXCEEDED falls
            // through to the flag and the listeners.
            if (error == ErrorCode.PROCESSING_DELAY_EXCEEDED) {
                // Once the check is disabled, further delay events are ignored.
                if (coreEventDispatcher.enabled) {
                    // pendingIds holds one timestamp per delay event, oldest first, and works as a
                    // sliding one-minute window.
                    long currentTimeMillis = System.currentTimeMillis();
                    // Drop delay events older than one minute
                    boolean recentFound = false;
                    // Pruning stops at the first entry within the minute. Entries are added in
                    // time order, so every later entry is newer as well.
                    while (!recentFound && !coreEventDispatcher.pendingIds.isEmpty()) {
                        if (currentTimeMillis - coreEventDispatcher.pendingIds.get(0).longValue() > 60000L) {
                            coreEventDispatcher.pendingIds.remove(0);
                            continue;
                        }
                        recentFound = true;
                    }
                    coreEventDispatcher.pendingIds.add(Long.valueOf(currentTimeMillis));
                    // The eleventh event within one minute trips the throttle. Example: ten events
                    // in the last 60 s plus this one give a size of 11, which disables the check
                    // and empties the list. With ten events, only the count is logged.
                    if (coreEventDispatcher.pendingIds.size() > 10) {
                        coreEventDispatcher.enabled = false;
                        coreEventDispatcher.pendingIds.clear();
                        // With listeners, each one gets ready() on the handler and no UI is
                        // launched. With no listeners, initialized is set and the main UI is
                        // started directly.
                        if (!coreEventDispatcher.listeners.isEmpty()) {
                            CoreListener[] snapshot;
                            synchronized (coreEventDispatcher.listeners) {
                                snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
                            }
                            for (CoreListener coreListener : snapshot) {
                                coreEventDispatcher.handler.post(coreListener::ready);
                            }
                            return;
                        }
                        coreEventDispatcher.initialized = true;
                        Class mainClass = ContactNameFormatter.getMainUiClass(coreEventDispatcher.context);
                        if (mainClass != null) {
                            Debugger.i("MO", "error: fg " + mainClass);
                            Intent intent = new Intent(coreEventDispatcher.context, mainClass);
                            // This flag lets startActivity succeed from a context that is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            coreEventDispatcher.context.startActivity(intent);
                        }
                        return;
                    }
                    // Below the limit the event is only logged, for example "Got 3 processing
                    // delay events in past 60000ms".
                    Debugger.i("MO", AppUtils.newStringBuilder("Got ").append(coreEventDispatcher.pendingIds.size())
                            .append(" processing delay events in past ").append(60000L).append("ms").toString());
                }
                // PROCESSING_DELAY_EXCEEDED returns here, so it never touches the server error flag
                // or the error listeners.
                return;
            }
        } else {
            // The listed codes, and CONFIG_UPDATE_FAILURE_TIMEOUT without a configuration, stop
            // recording and delete all talk bursts.
            CoreServiceManager coreServiceManager = coreEventDispatcher.service;
            // Only an existing player is shut down, which deletes all of its files. It is then
            // removed from the service, and the session's call counter is cleared.
            CallRecordingPlayer callRecordingPlayer = coreServiceManager.playbackManager;
            if (callRecordingPlayer != null) {
                callRecordingPlayer.quitRecording();
                coreServiceManager.playbackManager = null;
                coreServiceManager.coreSession.setCallCounter(null);
            }
            // The configuration is read after recording has stopped. Without one, or without an
            // OAuth part, the codes fall to the next check.
            Configuration configuration = coreEventDispatcher.service.getConfiguration();
            // With an OAuth configuration, these four codes reset the whole configuration and stop
            // the core. The other listed codes only clear the user flag, and UNTRUSTED and
            // CONFIG_UPDATE_FAILURE_TIMEOUT get no further step.
            if (configuration != null && configuration.oauthConfig != null
                    && (error == ErrorCode.AUTH_FAILURE || error == ErrorCode.UNTRUSTED
                        || error == ErrorCode.CONFIG_UPDATE_FAILURE_USER_NOT_FOUND
                        || error == ErrorCode.CONFIG_UPDATE_FAILURE_CODE_EXPIRED)) {
                Debugger.w("MO", "delete user config on auth, unstrusted, user not found");
                // Logs are flushed first, then the configuration is reset and the core is stopped,
                // in that order.
                coreEventDispatcher.service.flushLogs();
                coreEventDispatcher.service.resetConfiguration();
                coreEventDispatcher.service.stopCore();
            } else if (error == ErrorCode.AUTH_FAILURE
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_GENERAL_PERMANENT
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_SECURITY_ERROR
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_SSL_HANDSHAKE_ERROR
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_INTERNAL
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_FOUND
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_DEVICE_NOT_TRUSTED
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_REQUIRED
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_PUBLIC_KEY_MISMATCH
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_REQUIRED
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_ACCESS_TOKEN_INVALID
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_USER_NOT_FOUND
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_UNIQUE_NAME_MISSING
                    || error == ErrorCode.CONFIG_UPDATE_FAILURE_CODE_EXPIRED) {
                Debugger.w("MO", "delete provision config");
                coreEventDispatcher.service.setUserFlag(false);
            }
        }
        if (error != ErrorCode.FILESYSTEM_FULL && error != ErrorCode.GET_GROUP_MEMBER_PRESENCE_FAILURE
                && error != ErrorCode.LIST_MANAGEMENT_FAILURE && error != ErrorCode.LOCATION_MANAGEMENT_FAILURE
                && error != ErrorCode.SET_ENTRY_DND_FAILURE && error != ErrorCode.OPERATION_NOT_ALLOWED) {
            // Every code outside these six sets the server error flag, including SOFTWARE_INVALID,
            // the config update failures and FATAL_ERROR. The six codes clear it.
            coreEventDispatcher.service.setServerError(true);
        } else {
            coreEventDispatcher.service.setServerError(false);
        }
        CoreListener[] snapshot;
        synchronized (coreEventDispatcher.listeners) {
            snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
        }
        for (CoreListener coreListener : snapshot) {
            // LocationNotifyTask with kind 1 carries the error code and message to each listener
            // on the handler, after the flag has been updated.
            coreEventDispatcher.handler.post(new LocationNotifyTask(coreListener, error, message, 1));
        }
        // FATAL_ERROR cancels any emergency call and ends all calls before the service exits.
        if (error == ErrorCode.FATAL_ERROR) {
            DebugLog.event("CRASH EXCEPTION=%s", message);
            ESChatCallManager eSChatCallManager = coreEventDispatcher.service.callManager;
            if (eSChatCallManager != null) {
                // The emergency call is cancelled before endAllCalls(0, true). Both steps are
                // skipped when there is no call manager.
                eSChatCallManager.cancelEmergencyCall(true);
                coreEventDispatcher.service.callManager.endAllCalls(0, true);
            }
            ESChatService eSChatService = coreEventDispatcher.service.service;
            if (eSChatService != null) {
                // The exit happens only while the service object exists. The listener posts were
                // already queued before it.
                eSChatService.exitWithFatalError("Fatal error");
            }
        }
    }
}
