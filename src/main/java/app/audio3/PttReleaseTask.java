/*
 * Runs one of three jobs for a ChannelManager, chosen by kind. Each job works on a copy of the
 * listener list taken under the list's lock. Kind 0 creates the message manager, connects the core
 * session's list monitor to its dispatcher and posts onPacket to every listener. Kind 1 creates a
 * CoreBinder when the map feature allows it and posts the binder to listeners. Any other kind
 * offers a PTT release to every listener directly and, when none takes it, may bring the main UI
 * to the front.
 */
package app.audio3;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.core.DebugLog;
import app.core2.CoreManager;
import app.injection.ClickActionTask;
import thales.link.ThalesKeepAlive;
import app.dynamite.ContactNameFormatter;
import app.observers.ActionRunnable;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Zebra;
import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.jcommon.Debugger;

public final class PttReleaseTask implements Runnable {
    public final int kind;
    public final ChannelManager owner;

    public PttReleaseTask(ChannelManager coreEventDispatcher, int kind) {
        this.kind = kind;
        this.owner = coreEventDispatcher;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChannelManager coreEventDispatcher = this.owner;
                // createMessageManager runs first so that messageManager can be set below. When it
                // stays null, nothing else happens, not even the listener posts.
                coreEventDispatcher.service.createMessageManager();
                MessageManager messaging = coreEventDispatcher.service.messageManager;
                if (messaging != null) {
                    // The list monitor gets the dispatcher as its listener, or its own
                    // noopListener when there is no dispatcher. It is left alone when the core
                    // session has none.
                    messaging.MessageManager listMonitor = messaging.host.coreSession.messageManager;
                    if (listMonitor != null) {
                        MessageEventDispatcher observer = messaging.dispatcher;
                        if (observer != null) {
                            listMonitor.listener = observer;
                            // The first list fetch happens here only if the first sync is already
                            // pending.
                            if (listMonitor.firstSyncPending) {
                                DebugLog.debug0(8, "MM: Observer registered. Do first time list fetch");
                                listMonitor.requestMessageList(observer.getLatestMid());
                            }
                        } else {
                            listMonitor.listener = listMonitor.noopListener;
                        }
                    }
                    CoreListener[] snapshot;
                    synchronized (coreEventDispatcher.listeners) {
                        // The copy lets the loop post without holding the lock. A listener added
                        // or removed after this point does not change the current round.
                        snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
                    }
                    for (CoreListener coreListener : snapshot) {
                        // Each listener is called later on the handler thread, all with the same
                        // message manager.
                        coreEventDispatcher.handler.post(() -> coreListener.onPacket(messaging));
                    }
                }
                return;
            }
            case 1: {
                ChannelManager coreEventDispatcher = this.owner;
                CoreServiceManager coreServiceManager = coreEventDispatcher.service;
                // The configuration is read before the check, so a missing configuration simply
                // leaves the binder uncreated.
                Configuration configuration = coreServiceManager.configManager.getConfiguration();
                CoreManager coreSession = coreServiceManager.coreSession;
                // A binder is created only when none exists, the session has a connection, a
                // configuration is loaded and FK_SHOW_MAP is set.
                if (coreSession != null && coreSession.locationClient != null && coreServiceManager.connectionManager == null
                        && configuration != null && configuration.featureKeys[FeatureKey.FK_SHOW_MAP]) {
                    coreServiceManager.connectionManager = new CoreBinder(coreServiceManager);
                }
                CoreBinder coreBinder = coreEventDispatcher.service.connectionManager;
                if (coreBinder != null) {
                    // attachCallbacks() is called on every run of this kind, even when the binder
                    // already existed.
                    coreBinder.attachCallbacks();
                    CoreListener[] snapshot;
                    synchronized (coreEventDispatcher.listeners) {
                        snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
                    }
                    for (CoreListener coreListener : snapshot) {
                        // ClickActionTask with kind 5 carries the binder to each listener on the
                        // handler.
                        coreEventDispatcher.handler.post(new ClickActionTask(coreListener, coreBinder, 5));
                    }
                }
                return;
            }
            default: {
                ChannelManager coreEventDispatcher = this.owner;
                CoreListener[] snapshot;
                synchronized (coreEventDispatcher.listeners) {
                    snapshot = coreEventDispatcher.listeners.toList().toArray(new CoreListener[0]);
                }
                boolean sent = false;
                // Every listener is asked, even after one has returned true, so more than one may
                // handle the release. sent becomes true if any shouldRetry call returned true.
                for (CoreListener coreListener : snapshot) {
                    Debugger.i("MO", "Send PTT release to " + coreListener);
                    if (coreListener.shouldRetry()) {
                        Debugger.i("MO", "PTT release handled");
                        sent = true;
                    }
                }
                // No listener took the release: bring the UI to the foreground if allowed
                if (!sent) {
                    Configuration configuration = coreEventDispatcher.service.getConfiguration();
                    ESChatCallManager eSChatCallManager = coreEventDispatcher.service.callManager;
                    List.Entry defaultCallee = coreEventDispatcher.service.getDefaultCallee();
                    boolean hasActiveCalls = coreEventDispatcher.service.callManager.hasActiveCalls();
                    Context context = coreEventDispatcher.context;
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    // A locked keyguard blocks the launch. A missing KeyguardManager counts as
                    // unlocked.
                    boolean screenLocked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
                    // Headless platforms never block here. Otherwise the configuration's
                    // blockPttStartWhenInBackground flag decides, and a missing configuration does
                    // not block.
                    boolean blockInBackground = !PlatformTunablesHelper.tunables().isHeadless && configuration != null
                            && configuration.blockPttStartWhenInBackground.use;
                    Class mainClass = ContactNameFormatter.getMainUiClass(context);
                    Debugger.i("MO", "pttButtonRelease: inCall=" + hasActiveCalls + ", isScreenLocked=" + screenLocked
                            + ", blockPttWhenInBackground=" + blockInBackground + ", uiMainClass" + mainClass);
                    // The UI opens only when a main class exists, no call is active, the screen is
                    // unlocked, background blocking is off and the platform is not the excluded
                    // type. In addition, one of these must hold: there is no configuration, the
                    // emergency feature is on, or there is no default callee.
                    if (mainClass != null && !hasActiveCalls && !screenLocked && !blockInBackground && ((configuration == null || eSChatCallManager.isEmergencyFeatureEnabled() || defaultCallee == null) && !(PlatformTunablesHelper.tunables() instanceof Zebra))) {
                        ThalesKeepAlive keepAlive = coreEventDispatcher.service.networkMonitor.dataTracker;
                        // A running keep-alive on the network monitor's data tracker also stops
                        // the launch, even when all the other conditions pass.
                        if (!(keepAlive != null && keepAlive.running)) {
                            Debugger.i("MO", "pttButtonRelease: fg " + mainClass);
                            Intent intent = new Intent(context, mainClass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Request code 0 makes repeated calls share one PendingIntent for this
                            // intent.
                            PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                            try {
                                activity.send();
                            } catch (Exception e) {
                                Debugger.e("MO", "Failed to launch UI by pendingIntent. Try startActivity.", e);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
