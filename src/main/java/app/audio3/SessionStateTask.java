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
import com.milalia.eptt.jcommon.Debugger;

/**
 * Handles a core error code and message. It may clear stored configuration, throttles code 47,
 * sets the server error flag, tells listeners, and exits the service on code 18.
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
        // Code 2 updates the notifications only while the service exists, then goes on to the flag
        // and the listeners.
        if (error == 2) {
            CoreServiceManager coreServiceManager = coreEventDispatcher.service;
            ESChatService eSChatService = coreServiceManager.service;
            if (eSChatService != null) {
                ESChatServiceNotification eSChatServiceNotification = eSChatService.serviceNotification;
                if (eSChatServiceNotification != null) {
                    eSChatServiceNotification.softwareInvalid();
                }
                coreServiceManager.updateNotification();
            }
        } else if (error != 0 && error != 20 && error != 59 && error != 38 && error != 39 && error != 40 && error != 41
                && error != 42 && error != 43 && error != 44 && error != 45 && error != 46 && error != 50 && error != 51
                && error != 57 && (error != 9 || coreEventDispatcher.service.getConfiguration() != null)) {
            // This branch takes codes outside the lists below, and code 9 when a configuration
            // exists. Every code except 47 falls through to the flag and the listeners.
            if (error == 47) {
                // Once the check is disabled, further 47 events are ignored.
                if (coreEventDispatcher.enabled) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Drop delay events older than one minute
                    boolean recentFound = false;
                    // The list is ordered oldest first, so stale entries are removed from the
                    // front until one from the last minute is found.
                    while (!recentFound && !coreEventDispatcher.pendingIds.isEmpty()) {
                        if (currentTimeMillis - coreEventDispatcher.pendingIds.get(0).longValue() > 60000L) {
                            coreEventDispatcher.pendingIds.remove(0);
                            continue;
                        }
                        recentFound = true;
                    }
                    coreEventDispatcher.pendingIds.add(Long.valueOf(currentTimeMillis));
                    // The eleventh event within 60,000 ms disables this check and clears the
                    // window.
                    if (coreEventDispatcher.pendingIds.size() > 10) {
                        coreEventDispatcher.enabled = false;
                        coreEventDispatcher.pendingIds.clear();
                        // If listeners exist, they are told instead of the UI being raised.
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
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            coreEventDispatcher.context.startActivity(intent);
                        }
                        return;
                    }
                    Debugger.i("MO", AppUtils.newStringBuilder("Got ").append(coreEventDispatcher.pendingIds.size())
                            .append(" processing delay events in past ").append(60000L).append("ms").toString());
                }
                // Code 47 returns here, so it never touches the server error flag or the error
                // listeners.
                return;
            }
        } else {
            // The listed codes, and code 9 without a configuration, stop recording and delete all
            // talk bursts.
            CoreServiceManager coreServiceManager = coreEventDispatcher.service;
            CallRecordingPlayer callRecordingPlayer = coreServiceManager.playbackManager;
            if (callRecordingPlayer != null) {
                callRecordingPlayer.quitRecording();
                coreServiceManager.playbackManager = null;
                coreServiceManager.coreSession.setCallCounter(null);
            }
            Configuration configuration = coreEventDispatcher.service.getConfiguration();
            // With an OAuth configuration, codes 0, 20, 45 and 57 reset the whole configuration
            // and stop the core. The other listed codes only clear the user flag, and codes 20 and
            // 9 get no further step.
            if (configuration != null && configuration.oauthConfig != null
                    && (error == 0 || error == 20 || error == 45 || error == 57)) {
                Debugger.w("MO", "delete user config on auth, unstrusted, user not found");
                coreEventDispatcher.service.flushLogs();
                coreEventDispatcher.service.resetConfiguration();
                coreEventDispatcher.service.stopCore();
            } else if (error == 0 || error == 59 || error == 50 || error == 51 || error == 38 || error == 39 || error == 40
                    || error == 41 || error == 42 || error == 43 || error == 44 || error == 45 || error == 46 || error == 57) {
                Debugger.w("MO", "delete provision config");
                coreEventDispatcher.service.setUserFlag(false);
            }
        }
        // Only these six codes clear the server error flag; every other code that reaches here
        // sets it.
        if (error != 5 && error != 14 && error != 17 && error != 34 && error != 29 && error != 33) {
            coreEventDispatcher.service.setServerError(true);
        } else {
            coreEventDispatcher.service.setServerError(false);
        }
        CoreListener[] snapshot;
        synchronized (coreEventDispatcher.listeners) {
            snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
        }
        for (CoreListener coreListener : snapshot) {
            coreEventDispatcher.handler.post(new LocationNotifyTask(coreListener, error, message, 1));
        }
        // Code 18 cancels any emergency call and ends all calls before the service exits.
        if (error == 18) {
            DebugLog.event("CRASH EXCEPTION=%s", message);
            ESChatCallManager eSChatCallManager = coreEventDispatcher.service.callManager;
            if (eSChatCallManager != null) {
                eSChatCallManager.cancelEmergencyCall(true);
                coreEventDispatcher.service.callManager.endAllCalls(0, true);
            }
            ESChatService eSChatService = coreEventDispatcher.service.service;
            if (eSChatService != null) {
                eSChatService.exitWithFatalError("Fatal error");
            }
        }
    }
}
