/*
 * Handles a core event for a ChannelManager, chosen by kind. Kind 0 takes a session state. It
 * updates the audio expiry timer, network and configuration state for that state, posts the state
 * to every listener, refreshes the service notification and schedules expiry again. Any other kind
 * takes a feature number: 0 re-evaluates messaging, 1 marks the optional feature and starts a
 * service task once, and 2 enables emergency. Every feature number, known or not, is then posted
 * to the listeners.
 */
package app.audio3;

import app.layout.AppUtils;
import app.core.TimerTypes;
import app.privaren.DispatchTask;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN58;
import com.milalia.eptt.android.common.tunable.platforms.TalkpodN59;
import com.milalia.eptt.android.service.ConfigManager;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.ESChatServiceNotification;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;

public final class SessionEventTask implements Runnable {
    public final int kind;
    public final ChannelManager owner;
    public final int code;

    public SessionEventTask(ChannelManager coreEventDispatcher, int code, int kind) {
        this.kind = kind;
        this.owner = coreEventDispatcher;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChannelManager coreEventDispatcher = this.owner;
                int state = this.code;
                Debugger.i("MO", "sessionStateChange: " + SessionState.getName(state));
                // REGISTERED cancels a pending expiry task, clears the server error flag, saves
                // dirty configuration and requests microphone permission.
                if (state == SessionState.REGISTERED) {
                    AudioRouteManager audioRouteManager = coreEventDispatcher.service.audioRouteManager;
                    Debugger.i("ESCVoice", "Cancel busy bonk timer");
                    // expiryTask is cleared after cancelling, so a later REGISTERED event skips
                    // the cancel instead of cancelling the same timer again.
                    TimerTypes.TimerTask2 timerTask2 = audioRouteManager.expiryTask;
                    if (timerTask2 != null) {
                        audioRouteManager.scheduler.cancelTimer(timerTask2);
                        audioRouteManager.expiryTask = null;
                    }
                    coreEventDispatcher.service.setServerError(false);
                    ConfigManager configManager = coreEventDispatcher.service.configManager;
                    Debugger.i("CH", AppUtils.newStringBuilder("saveConfigIfDirty=").append(configManager.configDirty).toString());
                    // saveConfig runs only while configDirty is true, and the flag value is logged
                    // just before.
                    if (configManager.configDirty) {
                        configManager.saveConfig();
                    }
                    coreEventDispatcher.service.configManager.saveProvisionConfigIfDirty();
                    coreEventDispatcher.service.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 0);
                } else if (state == SessionState.UNREGISTERED || state == SessionState.STOPPED) {
                    PlatformTunables tunables = PlatformTunablesHelper.tunables();
                    AudioRouteManager audioRouteManager2 = coreEventDispatcher.service.audioRouteManager;
                    // headlessDevice is false only when the platform is not headless and is not
                    // one of the two named platform types.
                    boolean headlessDevice = true;
                    if (!tunables.isHeadless) {
                        if (!(tunables instanceof TalkpodN58)) {
                            if (!(tunables instanceof TalkpodN59)) {
                                headlessDevice = false;
                            }
                        }
                    }
                    // For STOPPED and UNREGISTERED, expiry is scheduled here and again at the end
                    // of this case.
                    audioRouteManager2.scheduleExpiry(headlessDevice);
                    CoreServiceManager coreServiceManager = coreEventDispatcher.service;
                    // networkChanged is set before cleanupCore. RttCheckTask reads this flag to
                    // decide whether a round trip over 300 ms triggers fetchSystemInfo.
                    coreServiceManager.networkMonitor.networkChanged = true;
                    coreServiceManager.cleanupCore();
                } else if (state == SessionState.OFFLINE) {
                    NetworkStateManager networkStateManager = coreEventDispatcher.service.networkMonitor;
                    networkStateManager.networkChanged = true;
                    // OFFLINE keeps the core running but marks the network as changed and checks
                    // its status right away.
                    networkStateManager.checkNetworkStatus();
                }
                CoreListener[] snapshot;
                synchronized (coreEventDispatcher.listeners) {
                    snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
                }
                for (CoreListener coreListener : snapshot) {
                    // DispatchTask with kind 3 delivers the raw state code to each listener on the
                    // handler, for every state, including ones no branch above handles.
                    coreEventDispatcher.handler.post(new DispatchTask(coreListener, state, 3));
                }
                CoreServiceManager coreServiceManager2 = coreEventDispatcher.service;
                coreServiceManager2.networkMonitor.logRestrictedBackgroundStatus();
                ESChatService eSChatService = coreServiceManager2.service;
                if (eSChatService != null) {
                    // The notification gets getSessionState() from the service, not the state
                    // carried by this event.
                    int sessionState = coreServiceManager2.getSessionState();
                    ESChatServiceNotification eSChatServiceNotification = eSChatService.serviceNotification;
                    if (eSChatServiceNotification != null) {
                        eSChatServiceNotification.sessionUpdate(sessionState);
                    }
                }
                PlatformTunables tunables2 = PlatformTunablesHelper.tunables();
                AudioRouteManager audioRouteManager3 = coreEventDispatcher.service.audioRouteManager;
                boolean regularDevice = !tunables2.isHeadless && !(tunables2 instanceof TalkpodN58) && !(tunables2 instanceof TalkpodN59);
                // The argument is true only on headless or the two named platforms, and only for
                // state codes 11 or 13. Example: a regular phone always passes false. A headless
                // device passes true for state 11 and false for state 5.
                audioRouteManager3.scheduleExpiry(!(regularDevice || state != 11 && state != 13));
                return;
            }
            default: {
                ChannelManager coreEventDispatcher = this.owner;
                int feature = this.code;
                CoreServiceManager coreServiceManager = coreEventDispatcher.service;
                Debugger.i("ESCMan", "featureSupported: " + feature);
                if (feature == 0) {
                    Configuration configuration = coreServiceManager.configManager.getConfiguration();
                    // Messaging counts as enabled only when a configuration is loaded and its
                    // FK_MESSAGING key is set.
                    boolean messagingEnabled = configuration != null && configuration.featureKeys[FeatureKey.FK_MESSAGING];
                    // messagingChecked is set on every feature 0 event, whatever the result.
                    coreServiceManager.messagingChecked = true;
                    if (coreServiceManager.messagesAllowed != messagingEnabled) {
                        coreServiceManager.messagesAllowed = messagingEnabled;
                    }
                    coreServiceManager.createMessageManager();
                    // createMessageManager runs first. If messaging is now disabled, any existing
                    // controller is reset and dropped.
                    if (!coreServiceManager.messagesAllowed && coreServiceManager.messageManager != null) {
                        Debugger.i("ESCMan", "featureSupported: messaging disabled: reset");
                        coreServiceManager.messageManager.clearCaches(true);
                        coreServiceManager.messageManager = null;
                    }
                } else if (feature == 1) {
                    // The flag lets the ServiceStartTask post happen at most once per service
                    // manager. Repeated feature 1 events only reach the listeners.
                    if (!coreServiceManager.optionalFeatureSupported) {
                        coreServiceManager.optionalFeatureSupported = true;
                        coreServiceManager.handler.post(new ServiceStartTask(coreServiceManager, 1));
                    }
                } else if (feature == 2) {
                    // Feature 2 only sets the flag, and nothing in this task clears it.
                    coreServiceManager.callManager.emergencyEnabled = true;
                }
                CoreListener[] snapshot;
                synchronized (coreEventDispatcher.listeners) {
                    snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
                }
                for (CoreListener coreListener : snapshot) {
                    // IntCallbackTask with kind 1 calls onCode with the feature number on each
                    // listener, on the handler thread.
                    coreEventDispatcher.handler.post(new IntCallbackTask(coreListener, feature, 1));
                }
                return;
            }
        }
    }
}
