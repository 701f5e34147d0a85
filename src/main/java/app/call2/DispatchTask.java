/*
 * Runs one deferred action, picked by an integer code, on a target object and an argument. Code 1
 * refreshes a playback list row, 2 mirrors a scan state into a settings screen, 3 shows or hides
 * drawer menu and header items, 4 finishes a service start by handling one command intent and then
 * starting the core, and 5 merges a new configuration and fans it out to listeners; any other code
 * hands the configuration to a single CoreListener. The casts in run() assume the constructor got
 * the target and argument types that match the code, so a mismatch only fails with
 * ClassCastException when the task runs. Listener fan-out copies a ListenerSet to an array under
 * its lock, then posts one task per listener to a handler, so listener code runs later and outside
 * that lock.
 */
package app.call2;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MenuItem;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.VoiceAudioController;
import app.audio2.DeferredTask;
import app.audio2.MediaButtonController;
import app.audio3.Broadcaster;
import app.audio3.ButtonReceiverRegistry;
import app.audio3.CallInfo;
import app.audio3.CallListenerAdapter;
import app.audio3.ChannelSelector;
import app.audio3.CoreListener;
import app.audio3.ListenerSet;
import app.audio3.ChannelManager;
import app.call3.ProgressStateHolder;
import app.layout.AppUtils;
import app.core.DebugLog;
import app.core3.RecentsDatabase;
import app.privaren.AbstractCallEntry;
import app.privaren.LocationTracker;
import app.observers.DispatchRunnable;
import app.swipe.DrawerViewState;
import app.thread.CallHistoryStore;
import app.util.CommonUtils;

import com.milalia.eptt.android.common.EmergencyMode;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Kyocera;
import com.milalia.eptt.android.common.tunable.platforms.KyoceraDuraForcePro2;
import com.milalia.eptt.android.di.base.BasePlayBackFragment;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.fragment.TabFragment;
import com.milalia.eptt.android.service.ConfigManager;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.service.CallStateHandler;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.android.service.KyoceraNewButtonReceiver;
import com.milalia.eptt.android.service.PttButtonStateMachine;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.VoiceBurstSender;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;
import com.syscom.eptt.android.R;

/**
 * Runs one of several deferred actions, chosen by {@code opCode}, on a target and an argument.
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(). It is final, so one instance performs the same action on every
     * run.
     */
    private final int opCode;
    /**
     * The object the action works on. Its runtime type must match the cast in the chosen branch,
     * for example a ChannelManager for code 5 or an ESChatService for code 4.
     */
    private final Object target;

    /**
     * Data for the action. Code 1 tolerates a null burst and code 4 a null intent, but code 5
     * reads the configuration's feature keys unconditionally, so it needs a non-null argument.
     */
    private final Object argument;

    /**
     * The argument order is target, argument, opCode. Any opCode other than 1 to 5 takes the
     * default branch, which needs a CoreListener target and a Configuration argument.
     */
    public DispatchTask(Object target, Object argument, int opCode) {
        // Only references are stored, not copies, so changes made to the argument object between
        // construction and run() are what the action sees.
        this.opCode = opCode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Requires a ChannelManager target and a Configuration argument. The steps are: optionally
     * re-select the transmit group from the server default, merge and save the configuration under
     * the configManager lock, notify listeners, then refresh the status notification.
     */
    private final void applyConfig() {
        // Both casts happen before any work, so a wrong target or argument type throws before the
        // stored configuration is touched.
        ChannelManager observer = (ChannelManager) this.target;
        Configuration config = (Configuration) this.argument;
        // The session state, configuration store, call manager, listeners' service and
        // notification are all reached through this one manager reference.
        CoreServiceManager manager = observer.service;
        int sessionState = manager.getSessionState();
        // The save flag is false only while PROVISIONING. In that case the server default group
        // is skipped and the merged configuration is marked dirty instead of written.
        boolean save = sessionState != SessionState.PROVISIONING;
        if (save) {
            // With no stored configuration there is no version to compare against, so the default
            // group step is skipped and the incoming values are merged into a new or restored
            // configuration further down.
            Configuration current = manager.configManager.getConfiguration();
            if (current != null) {
                // These flags come from the incoming configuration, not the stored one, so the
                // server can switch the auto-selection on in the same delivery that carries the
                // new default.
                boolean[] featureKeys = config.featureKeys;
                // This compares against the stored configuration before the merge further down
                // replaces it, so it must stay ahead of that merge. The server's default group is
                // applied only under three conditions: FK_SHOW_GROUPS is set or FK_SINGLE_CHANNEL_ISOLATION and FK_DEFAULT_CALLEE_AUTO_SELECT are
                // both set, the callee type use is 1, and the incoming version is strictly newer.
                // An equal version never re-selects, so delivering the same configuration twice
                // leaves the current selection alone.
                if ((featureKeys[FeatureKey.FK_SHOW_GROUPS] || featureKeys[FeatureKey.FK_SINGLE_CHANNEL_ISOLATION] && featureKeys[FeatureKey.FK_DEFAULT_CALLEE_AUTO_SELECT]) && (config.defaultCalleeType.use == 1
                        && config.defaultCalleeId.version > current.defaultCalleeId.version)) {
                    // Example: stored default callee at version 3, incoming at version 4 with use
                    // 1 and FK_SHOW_GROUPS set, so the group whose gid equals the incoming
                    // defaultCalleeId.use becomes the transmit channel.
                    Debugger.i("ESCMan",
                            AppUtils.newBuilder("Update selected TX group=").append(config.defaultCalleeId.use)
                            .append(". New defaultCallee from server.").toString());
                    ESChatCallManager callManager = manager.callManager;
                    int gid = config.defaultCalleeId.use;
                    // The group list may not be loaded yet. A missing list or a missing gid only
                    // logs a warning and leaves the selection unchanged; the configuration merge
                    // below still goes ahead.
                    GroupList groups = callManager.service.groups;
                    if (groups != null) {
                        GroupList.Entry entry = groups.getEntryByGid(gid);
                        if (entry != null) {
                            // The channel is set before the notifications are posted, so by the
                            // time those posted callbacks run the selection already holds this
                            // entry.
                            callManager.service.channelReceivers.setChannelForEntry(entry);
                            CallStateHandler callObserver = callManager.callMessenger;
                            ListenerSet<CallListenerAdapter> listeners = callObserver.observers;
                            // The zero-length array gives toArray its element type, and the later
                            // cast of the snapshot to CallListenerAdapter[] relies on the returned
                            // array having that runtime type.
                            CallListenerAdapter[] empty = new CallListenerAdapter[0];
                            Object[] snapshot;
                            // Copying under the set's lock and looping over the copy outside it
                            // means listeners added or removed during delivery don't disturb the
                            // loop, and no listener code runs while the lock is held.
                            synchronized (listeners) {
                                snapshot = listeners.toList().toArray(empty);
                            }
                            for (CallListenerAdapter listener : (CallListenerAdapter[]) snapshot) {
                                // Each listener gets its own DispatchRunnable with code 7 and the
                                // selected entry; posting defers the callback to the handler's
                                // thread instead of running it inline here.
                                callObserver.handler.post(new DispatchRunnable(listener, entry, 7));
                            }
                        } else {
                            Debugger.w("ESCCallMan", "Could not find group " + gid + " in setSelectedGroupTxFromConfig");
                        }
                    } else {
                        Debugger.w("ESCCallMan", "Group list null in setSelectedGroupTxFromConfig");
                    }
                }
            }
        }

        // Everything from the debug-log check through the ConfigManager listener call runs under
        // this monitor, so this merge and save can't interleave with other code that also locks
        // the ConfigManager.
        ConfigManager configManager = manager.configManager;
        synchronized (configManager) {
            AppUtils.logBoolean("setConfig, save=", save, "CH");
            // FK_SEND_DEBUG_LOG triggers the support email. It is cleared on the incoming
            // configuration before the merge, so each configuration that arrives with it set fires
            // the email once.
            if (config.featureKeys[FeatureKey.FK_SEND_DEBUG_LOG]) {
                Debugger.w("CH", "Got FK_SEND_DEBUG_LOG. Doing email support");
                config.featureKeys[FeatureKey.FK_SEND_DEBUG_LOG] = false;
                configManager.listener.onSendDebugLog();
            }

            // createdNew becomes true only when there was neither an in-memory configuration nor a
            // restorable one; it gates the first-run defaults applied after the merge.
            boolean createdNew;
            if (configManager.config == null) {
                // The cast assumes the ConfigManager's listener is the core service manager's
                // ConfigListener. The username serves as the activation code that names the stored
                // file.
                String activationCode = ((CoreServiceManager.ConfigListener) configManager.listener).coreServiceManager.getUsername();
                if (activationCode != null) {
                    // This is the monitor already held above; Java monitors are reentrant, so
                    // entering it again does not block.
                    synchronized (configManager) {
                        Debugger.i("CH", "Attempt restoreConfig");
                        Debugger.s("CH", "Attempt restoreConfig for activationCode: " + activationCode);
                        // Example: an activation code of abc loads the file named config.enc.abc;
                        // if that load returns null, the code below falls through to a new
                        // Configuration.
                        configManager.config = configManager.loadConfig("config.enc." + activationCode);
                    }
                }

                // Reached both when the load returned null and when there was no username at all,
                // so a missing username always ends in a blank configuration.
                if (configManager.config == null) {
                    Debugger.i("CH", "Never used this activation code before. Create new config");
                    configManager.config = new Configuration();
                    createdNew = true;
                } else {
                    Debugger.i("CH", "Starting with restored config");
                    // Only the restored path calls saveProvisionConfigIfDirty, and it does so
                    // before the incoming values are merged in.
                    configManager.saveProvisionConfigIfDirty();
                    createdNew = false;
                }
            } else {
                createdNew = false;
            }

            // This runs on the incoming configuration, ahead of the merge, not on the stored one.
            configManager.applyDisplayNameOverride(config);
            // configManager.config is not reassigned here; the incoming values are copied into the
            // stored object, which every following step, the save and the listeners read.
            configManager.config.copyWithVersionCompare(config);
            // On small keypad screens the orientation and split screen slider lock are set after
            // every merge, not just the first, so a value from the server never survives for these
            // two parameters.
            if (PlatformTunablesHelper.tunables().hasSmallScreenWithKeypad) {
                Configuration stored = configManager.config;
                stored.allowedScreenOrientations.use = 1;
                stored.lockSplitScreenSlider.use = true;
            }

            // Defaults that only apply to a freshly created configuration
            if (createdNew) {
                // These defaults are written after the merge, so on a first configuration they
                // take precedence over whatever the server sent for the same parameters.
                if (PlatformTunablesHelper.tunables().isPurposeBuiltPttDevice) {
                    configManager.config.disableSoftPtt.use = true;
                }

                // Devices without an earpiece get the speaker option forced on and hidden from the
                // settings.
                if (!PlatformTunablesHelper.tunables().hasEarpiece) {
                    Configuration.BooleanParameter startCallWithSpeaker = configManager.config.startCallWithSpeaker;
                    startCallWithSpeaker.show = false;
                    startCallWithSpeaker.use = true;
                }

                // Keypad devices without a touch screen get soft PTT forced off and hidden; on a
                // purpose-built device that is also a keypad device, both blocks set
                // disableSoftPtt.use to true.
                if (PlatformTunablesHelper.tunables().hasSmallScreenWithKeypad
                        && !PlatformTunablesHelper.tunables().hasTouchScreen) {
                    Configuration.BooleanParameter disableSoftPtt = configManager.config.disableSoftPtt;
                    disableSoftPtt.use = true;
                    disableSoftPtt.show = false;
                }

                Configuration stored = configManager.config;
                // This tests the stored configuration after the merge, so FK_SINGLE_CHANNEL_ISOLATION from the
                // incoming configuration already counts here.
                if (stored.featureKeys[FeatureKey.FK_SINGLE_CHANNEL_ISOLATION]) {
                    // Example: a first configuration arriving with FK_SINGLE_CHANNEL_ISOLATION set
                    // ends with dwellTimer.use of 0.
                    stored.dwellTimer.use = 0;
                }
            }

            // In both cases the in-memory configuration is already merged, so the listeners
            // notified next get the new values even when nothing has been written yet.
            if (save) {
                configManager.saveConfig();
            } else {
                configManager.configDirty = true;
            }

            // The ConfigManager's own listener is told inside the lock, before the
            // ChannelManager's listeners are notified further down outside it.
            configManager.listener.onConfigurationChanged(configManager.config);
            configManager.printConfig();
        }

        // The configuration is read back through the service rather than reusing the incoming
        // object, so listeners get the merged result; only a null read falls back to the raw
        // incoming configuration.
        Configuration configuration = observer.service.getConfiguration();
        if (configuration == null) {
            Debugger.e("MO", "Config from manager was null?!");
            configuration = config;
        }

        // With no listeners, only a log line is written; the user token shows as redacted when
        // positive and as the text null otherwise.
        if (!observer.listeners.isEmpty()) {
            ListenerSet<CoreListener> listeners = observer.listeners;
            CoreListener[] empty = new CoreListener[0];
            Object[] snapshot;
            synchronized (listeners) {
                snapshot = listeners.toList().toArray(empty);
            }
            for (CoreListener listener : (CoreListener[]) snapshot) {
                // Each listener gets two posts on the same handler, in this order: a
                // DispatchRunnable with code 11 carrying the configuration, then a DeferredTask
                // with code 7.
                observer.handler.post(new DispatchRunnable(listener, configuration, 11));
                observer.handler.post(new DeferredTask(listener, 7));
            }
        } else {
            Debugger.i("MO", AppUtils.newBuilder("setConfig: configWasUpdated: userToken: ").append(config.userToken > 0 ? "<redacted>" : "null").toString());
        }

        // The status notification shows the configured username, so it is refreshed with the
        // new configuration.
        observer.service.updateNotification();
    }

    @Override
    public final void run() {
        switch (this.opCode) {
            case 1: {
                // Case 1: the refresh button is reset to the play drawable every time; the list
                // row is redrawn only when a burst is given.
                BasePlayBackFragment fragment = (BasePlayBackFragment) this.target;
                RecordedTalkBurst burst = (RecordedTalkBurst) this.argument;
                fragment.getBinding().refreshButton.setImageDrawable(fragment.getPlayDrawable());
                if (burst != null) {
                    RecyclerView.Adapter adapter = fragment.viewAdapter;
                    // burst.index is used directly as the adapter position, so only that one row
                    // is rebound instead of the whole list.
                    adapter.notifyItemChanged(burst.index);
                }
                return;
            }
            case 2: {
                PTTButtonSettingFragment fragment = (PTTButtonSettingFragment) this.target;
                // Only ScanState.Scan counts as scanning; every other state value is handled as
                // idle in both paths below.
                ESChatBleManager.ScanState scanState = (ESChatBleManager.ScanState) this.argument;
                ESChatBleManager.ScanState scan = ESChatBleManager.ScanState.Scan;
                // Without activity progress, the views here are driven directly. Otherwise only the
                // shared progress state changes, to in progress or idle.
                if (!fragment.getUiTunables().useActivityProgress()) {
                    // Example: Scan gives VISIBLE for the progress indicator; any other state
                    // gives GONE.
                    int visibility = View.GONE;
                    if (scanState == scan) {
                        visibility = View.VISIBLE;
                    }
                    fragment.binding.scanInProgressIndicator.setVisibility(visibility);
                    MenuItem stopScanItem = fragment.stopScanItem;
                    // Either menu item may be null, and then it is skipped. Each is shown only
                    // while the BLE headset radio button is checked: stop while scanning, start
                    // while not. With that button unchecked both are hidden.
                    if (stopScanItem != null) {
                        stopScanItem.setVisible(fragment.binding.rbHeadsetBtLe.isChecked() && scanState == scan);
                    }
                    MenuItem startScanItem = fragment.startScanItem;
                    if (startScanItem != null) {
                        startScanItem.setVisible(fragment.binding.rbHeadsetBtLe.isChecked() && scanState != scan);
                    }
                } else {
                    ProgressStateHolder activityProgressUseCase = fragment.activityProgressUseCase;
                    // Scan maps to the in-progress singleton and any other state to the idle
                    // singleton.
                    ProgressStateHolder.PlaybackState state = scanState == scan
                            ? ProgressStateHolder.PlaybackState.InProgressState.INSTANCE
                            : ProgressStateHolder.PlaybackState.IdleState.INSTANCE;
                    activityProgressUseCase.state.setValue(state);
                }
                return;
            }
            case 3: {
                // Case 3: each drawer menu item and header view follows one flag of the
                // DrawerViewState.
                TabFragment fragment = (TabFragment) this.target;
                DrawerViewState drawerState = (DrawerViewState) this.argument;
                // The two menu items use setVisible, while the three header views below go through
                // setVisibleOrGone.
                MenuItem findItem = fragment.getTabBinder().navView.getMenu().findItem(R.id.nav_settings);
                findItem.setVisible(drawerState.drawerSettings);
                MenuItem findItem2 = fragment.getTabBinder().navView.getMenu().findItem(R.id.nav_sign_out);
                findItem2.setVisible(drawerState.deactivateClient);
                CommonUtils.setVisibleOrGone(fragment.findHeaderView(R.id.setDnd), drawerState.drawerDnd);
                CommonUtils.setVisibleOrGone(fragment.findHeaderView(R.id.setDutyMode), drawerState.dutyMode);
                CommonUtils.setVisibleOrGone(fragment.findHeaderView(R.id.setLocationMode), drawerState.allowLocation);
                return;
            }
            case 4: {
                // Case 4 continues a service start: check suspension, refresh the notification,
                // start location updates, handle the intent unless suspended, then start the core
                // if it isn't running.
                ESChatService service = (ESChatService) this.target;
                Intent intent = (Intent) this.argument;
                Debugger.i("ESCSERV", "continue onStartCommand");
                // Suspension is only queried from API 28 on; on older versions the process counts
                // as not suspended, so the intent goes on to be handled.
                boolean processSuspended = Build.VERSION.SDK_INT >= 28 ? service.coreManager.processSuspensionState() : false;
                // The notification refresh and location updates happen even when suspended; only
                // the intent handling is skipped.
                service.coreManager.updateNotification();
                LocationTracker locationTracker = service.coreManager.locationService;
                if (locationTracker != null) {
                    locationTracker.startUpdates();
                }

                if (!processSuspended) {
                    // A null intent skips all action handling but still reaches the core start
                    // further down.
                    if (intent != null) {
                        Broadcaster helper = service.serviceHelper;
                        EmergencyMode amrMode = EmergencyMode.AMR;
                        ESChatCallManager callManager = helper.service.callManager;
                        // Actions are matched by exact string; an action that matches no branch
                        // does nothing here.
                        String action = intent.getAction();
                        Debugger.i("SIH", "handleIntent: " + action);
                        if ("com.milalia.eptt.android.START_EMERGENCY_CALL".equals(action)) {
                            Debugger.i("SIH",
                                    AppUtils.newBuilder("start emergency call isAlreadyActive=").append(callManager.isEmergencyActive()).toString());
                            // A start request while an emergency is already active does nothing.
                            if (!callManager.isEmergencyActive()) {
                                BaseBundle extras = intent.getExtras();
                                // BUFFER_MODE selects the recorded emergency path; without it, or
                                // with no extras at all, a live emergency call is started instead.
                                if (extras != null && extras.getBoolean("com.milalia.eptt.android.BUFFER_MODE")) {
                                    // The buffer is marked pending with deliveryCallIndex -1
                                    // rather than a group id, unlike START_CALL to a group, which
                                    // stores the gid.
                                    if (extras.getBoolean("com.milalia.eptt.android.DELIVER_TO_NEXT_ADHOC_CALL")) {
                                        Debugger.i("ESCCallMan", "setDeliverToNextAdhocCall");
                                        callManager.amrPendingDelivery = true;
                                        callManager.deliveryCallIndex = -1;
                                    }
                                    Debugger.w("ESCCallMan", "startAmrEmergencyCall");
                                    // The screen is lit so the emergency recording snackbar can be seen.
                                    callManager.service.mainScreenTurnOn();
                                    // The emergency flag and the audio mode are set before any
                                    // recording starts.
                                    callManager.amrEmergencyMode = true;
                                    callManager.audio.setEmergencyMode(amrMode);
                                    Debugger.i("ESCCallMan",
                                            AppUtils.newBuilder("startRecordingEmergencyVoiceBurst: ").append(callManager.amrVoiceBurst).toString());
                                    // A recorder is only made when none exists, so a repeated
                                    // start request reuses the existing one and neither restarts
                                    // recording nor the timer.
                                    if (callManager.amrVoiceBurst == null) {
                                        (callManager.amrVoiceBurst = new VoiceBurstSender(callManager.audio, callManager.scheduler))
                                                .setListener(callManager.callback);
                                        VoiceAudioController audio = callManager.audio;
                                        VoiceBurstSender recorder = callManager.amrVoiceBurst;
                                        if (recorder != null) {
                                            // Audio is set up first; codec quality is then chosen
                                            // unless the tunables force the narrowband vocoder, in
                                            // which case that step is skipped.
                                            audio.setupAudio(true, true);
                                            if (!audio.tunables.alwaysUseNarrowbandVocoder) {
                                                int quality = audio.getCodecQuality();
                                                audio.vocoder.setQuality(quality);
                                                // Example: a codec quality of 11 passes true to
                                                // setNarrowband; any other quality passes false.
                                                audio.recorder.setNarrowband(quality == 11);
                                            }
                                            // The recorder is stored on the audio controller and
                                            // starts recording before slot 8 is marked.
                                            audio.emergencyRecorder = recorder;
                                            recorder.startRecord();
                                            // Slot 8 of callRecordingState is set under its lock
                                            // before the emergency slot starts recording, so the
                                            // state is already visible when it does.
                                            synchronized (audio.callRecordingState) {
                                                audio.callRecordingState[8] = 1;
                                            }
                                            audio.startVoiceRecordInternal(8);
                                        }
                                        // The emergency record timer fires 30000 ms, that is 30 s,
                                        // after recording starts.
                                        callManager.scheduler.setTimer(callManager.recordTimer, 30000L);
                                    }

                                    // Every listener is told to reset; with none registered,
                                    // adhocActive is set so the start stays pending instead of
                                    // being lost.
                                    CallStateHandler callObserver = callManager.callMessenger;
                                    ListenerSet<CallListenerAdapter> listeners = callObserver.observers;
                                    CallListenerAdapter[] empty = new CallListenerAdapter[0];
                                    Object[] snapshot;
                                    synchronized (listeners) {
                                        snapshot = listeners.toList().toArray(empty);
                                    }
                                    CallListenerAdapter[] callListeners = (CallListenerAdapter[]) snapshot;
                                    AppUtils.logCount(AppUtils.newBuilder("deliver to "), callListeners.length, "CMO");
                                    if (callListeners.length > 0) {
                                        int length = callListeners.length;
                                        for (int index = 0; index < length; index++) {
                                            CallListenerAdapter listener = callListeners[index];
                                            // onReset runs later on the handler's thread, with one
                                            // post per listener.
                                            callObserver.handler.post(listener::onReset);
                                        }
                                    } else {
                                        Debugger.i("CMO", "amrEmergencyRecordStart pending");
                                        callObserver.adhocActive = true;
                                    }
                                } else {
                                    callManager.startEmergencyCall();
                                }
                            }
                        } else if ("com.milalia.eptt.android.CANCEL_EMERGENCY_CALL".equals(action)) {
                            Debugger.i("SIH", AppUtils.newBuilder("cancel emergency call isActive=").append(callManager.isEmergencyActive()).toString());
                            // An INITIATOR emergency is cancelled as a live call and the two AMR
                            // modes as a recorded one; any other active mode is left alone, and
                            // with none active the recorded cancel still runs.
                            if (callManager.isEmergencyActive()) {
                                EmergencyMode mode = callManager.getEmergencyMode();
                                if (mode == EmergencyMode.INITIATOR) {
                                    callManager.cancelEmergencyCall(false);
                                } else if (mode == amrMode || mode == EmergencyMode.AMR_DELIVERED) {
                                    callManager.cancelAmrEmergencyCall(false, null);
                                }
                            } else {
                                callManager.cancelAmrEmergencyCall(false, null);
                            }
                        } else if ("com.milalia.eptt.android.PTT_PRESS".equals(action)) {
                            Debugger.i("SIH", "PTT_PRESS");
                            CoreServiceManager manager = helper.service;
                            PttButtonStateMachine pttButtons = manager.pttStateMachine;
                            CallHistoryStore history = manager.recentsManager;
                            BaseBundle extras = intent.getExtras();
                            // RESTART_LAST_CALL replays the entry returned by getRecentCall(-1L);
                            // with no history store or no entry, and for a press without that
                            // extra, the default press is used.
                            AbstractCallEntry lastCall = null;
                            if (extras != null && extras.getBoolean("com.milalia.eptt.android.RESTART_LAST_CALL")) {
                                if (history != null) {
                                    lastCall = history.getRecentCall(-1L);
                                }
                                if (lastCall != null) {
                                    Debugger.i("SIH", "restart last call");
                                    helper.service.callManager.handleCallHistoryEntry(lastCall);
                                    // SessionState.REGISTERED is passed here rather than the
                                    // manager's current session state.
                                    pttButtons.onPttKeyPressed(false, false, SessionState.REGISTERED, false);
                                } else {
                                    pttButtons.onPttKeyPressedDefault(false);
                                }
                            } else {
                                pttButtons.onPttKeyPressedDefault(false);
                            }
                        } else if ("com.milalia.eptt.android.PTT_RELEASE".equals(action)) {
                            Debugger.i("SIH", "PTT_RELEASE");
                            helper.service.pttStateMachine.onPttKeyReleased(false);
                        } else if ("android.intent.action.MEDIA_BUTTON".equals(action)) {
                            // The key event reaches the media session's controller only when a
                            // handler and session exist and the intent carries KEY_EVENT;
                            // otherwise it is dropped without a log.
                            MediaButtonController mediaButtons = helper.service.audioPlayer.mediaButtonHandler;
                            if (mediaButtons != null && mediaButtons.session != null) {
                                Debugger.i("MBA", "handleIntent: " + intent);
                                MediaSessionCompat session = mediaButtons.session;
                                if (session != null && "android.intent.action.MEDIA_BUTTON".equals(intent.getAction())
                                        && intent.hasExtra("android.intent.extra.KEY_EVENT")) {
                                    KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                                    session.getController().dispatchMediaButtonEvent(keyEvent);
                                }
                            }
                        } else if ("com.milalia.eptt.android.START_CALL".equals(action)) {
                            BaseBundle extras = intent.getExtras();
                            boolean deliverBuffer;
                            boolean emergency;
                            int groupId;
                            int userId;
                            // Missing extras mean no user and no group (both -1), no emergency and
                            // no buffer delivery.
                            if (extras != null) {
                                groupId = extras.getInt("com.milalia.eptt.android.TO_GROUP", -1);
                                userId = extras.getInt("com.milalia.eptt.android.TO_USER", -1);
                                emergency = extras.getBoolean("com.milalia.eptt.android.IS_EMERGENCY");
                                deliverBuffer = extras.getBoolean("com.milalia.eptt.android.DELIVER_BUFFER");
                            } else {
                                deliverBuffer = false;
                                emergency = false;
                                groupId = -1;
                                userId = -1;
                            }
                            // A positive user id wins over any group id; zero or negative falls
                            // through to the group path.
                            if (userId > 0) {
                                AppUtils.logInt("Start call to uid=", userId, "SIH");
                                if (deliverBuffer) {
                                    Debugger.i("ESCCallMan", "setDeliverToNextAdhocCall");
                                    callManager.amrPendingDelivery = true;
                                    callManager.deliveryCallIndex = -1;
                                }
                                callManager.requestUserCall(userId, null);
                            } else {
                                GroupList groups = helper.service.groups;
                                GroupList.Entry entry = null;
                                if (groups != null) {
                                    entry = groups.getEntryByGid(groupId);
                                }
                                // Example: TO_GROUP 12 with no TO_USER looks up gid 12; if it
                                // isn't in the group list, only a warning is logged and no call
                                // starts.
                                if (entry != null) {
                                    AppUtils.logInt("Start call to gid=", groupId, "SIH");
                                    if (deliverBuffer) {
                                        AppUtils.logInt("setDeliverBufferToGroup gid=", groupId, "ESCCallMan");
                                        callManager.amrPendingDelivery = false;
                                        callManager.deliveryCallIndex = groupId;
                                    }
                                    callManager.eventDispatcher.requestGroupCall(entry, emergency);
                                } else {
                                    Debugger.w("SIH", "Could not find group " + groupId + " to start call to");
                                }
                            }
                        } else if ("com.milalia.eptt.android.SET_CHANNEL_RX".equals(action)) {
                            Debugger.i("SIH", "SET_CHANNEL_RX");
                            BaseBundle extras = intent.getExtras();
                            // Both CHANNEL_ID and ENABLE must be present; forceAvailable is only
                            // set once they are.
                            if (extras != null && extras.containsKey("com.milalia.eptt.android.CHANNEL_ID")
                                    && extras.containsKey("com.milalia.eptt.android.ENABLE")) {
                                helper.service.channelReceivers.forceAvailable = true;
                                int channelId = extras.getInt("com.milalia.eptt.android.CHANNEL_ID");
                                boolean enable = extras.getBoolean("com.milalia.eptt.android.ENABLE");
                                GroupList groups = helper.service.groups;
                                GroupList.Entry entry = null;
                                if (groups != null) {
                                    entry = groups.getEntryByGid(channelId);
                                }
                                if (entry != null) {
                                    // DndState.state holds the inverse of ENABLE, so ENABLE false
                                    // gives a state of true for this entry.
                                    DndState dndState = new DndState();
                                    dndState.entry = entry;
                                    dndState.state = !enable;
                                    helper.service.onDndStateChanged(dndState);
                                    // Disabling also ends any active call on that gid by setting
                                    // its mode to 2; enabling leaves calls untouched.
                                    if (!enable) {
                                        CallInfo call = helper.service.callManager.findActiveCall(channelId, false);
                                        if (call != null) {
                                            Debugger.i("SIH", "End call for gid " + channelId);
                                            call.setMode(2);
                                        }
                                    }
                                } else {
                                    Debugger.w("SIH", "Could not find group " + channelId + " to set channel rx");
                                }
                            } else {
                                Debugger.w("SIH", "no extras in QUERY_CHANNEL_RX");
                            }
                        } else if ("com.milalia.eptt.android.SET_CHANNEL_TX".equals(action)) {
                            Debugger.i("SIH", "SET_CHANNEL_TX");
                            BaseBundle extras = intent.getExtras();
                            if (extras != null && extras.containsKey("com.milalia.eptt.android.CHANNEL_ID")) {
                                helper.service.channelReceivers.forceAvailable = true;
                                int channelId = extras.getInt("com.milalia.eptt.android.CHANNEL_ID");
                                ChannelSelector selector = helper.service.channelReceivers;
                                // An existing gid becomes the current channel; a negative id
                                // clears the selection with the last flag false; a non-negative id
                                // that doesn't exist changes nothing.
                                if (selector.service.groupExists(channelId, null)) {
                                    GroupList groups = selector.service.groups;
                                    selector.setCurrentChannel(groups != null ? groups.getEntryByGid(channelId) : null, true, true, true);
                                } else if (channelId < 0) {
                                    selector.setCurrentChannel(null, true, true, false);
                                }
                            } else {
                                Debugger.w("SIH", "no extras in QUERY_CHANNEL_TX");
                            }
                        } else if ("com.milalia.eptt.android.QUERY_CHANNEL_RX".equals(action)) {
                            Debugger.i("SIH", "QUERY_CHANNEL_RX");
                            BaseBundle extras = intent.getExtras();
                            if (extras != null && extras.containsKey("com.milalia.eptt.android.CHANNEL_ID")) {
                                helper.service.channelReceivers.forceAvailable = true;
                                int channelId = extras.getInt("com.milalia.eptt.android.CHANNEL_ID");
                                GroupList groups = helper.service.groups;
                                GroupList.Entry entry = null;
                                if (groups != null) {
                                    entry = groups.getEntryByGid(channelId);
                                }
                                if (entry != null) {
                                    // The reply reports enabled as the inverse of entry.blocked,
                                    // with the same CHANNEL_ID, through sendIntent; an unknown gid
                                    // sends no reply.
                                    boolean enabled = !entry.blocked;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("com.milalia.eptt.android.CHANNEL_ID", channelId);
                                    bundle.putBoolean("com.milalia.eptt.android.ENABLED", enabled);
                                    helper.sendIntent("com.milalia.eptt.android.CHANNEL_STATUS_RX", bundle);
                                }
                            } else {
                                Debugger.w("SIH", "no extras in QUERY_CHANNEL_RX");
                            }
                        } else if ("com.milalia.eptt.android.QUERY_CHANNEL_TX".equals(action)) {
                            ChannelSelector selector = helper.service.channelReceivers;
                            selector.forceAvailable = true;
                            List.Entry current = selector.currentChannel;
                            // With no current channel the reply carries -1.
                            if (current != null) {
                                helper.sendChannelSelected(current.id);
                            } else {
                                helper.sendChannelSelected(-1);
                            }
                        } else if ("com.milalia.eptt.android.SET_GLOBAL_DND".equals(action)) {
                            Debugger.i("SIH", "SET_GLOBAL_DND");
                            BaseBundle extras = intent.getExtras();
                            if (extras != null && extras.containsKey("com.milalia.eptt.android.ENABLE")) {
                                // ENABLE becomes 1 or 0 for setGlobalDnd; a missing ENABLE only
                                // logs a warning.
                                int enable = extras.getBoolean("com.milalia.eptt.android.ENABLE") ? 1 : 0;
                                helper.service.jobRunner.setGlobalDnd(enable);
                            } else {
                                Debugger.w("SIH", "no extras in SET_GLOBAL_DND");
                            }
                        }
                    }
                } else {
                    // When suspended the intent is only logged with its package and action, or as
                    // null.
                    Debugger.i("ESCSERV", AppUtils.newBuilder("onStartCommand: Suspended: Ignored Intent: ")
                            .append(intent != null ? intent.getPackage() + "/" + intent.getAction() : "null").toString());
                }

                CoreServiceManager coreManager = service.coreManager;
                // The core starts only if it isn't already running; this whole start holds the
                // manager's monitor.
                if (coreManager != null && !coreManager.isCoreRunning()) {
                    CoreServiceManager manager = service.coreManager;
                    synchronized (manager) {
                        Configuration configuration = manager.configManager.getConfiguration();
                        if (configuration != null) {
                            // The FKI_DEBUG_FILTER value goes to both loggers before the start
                            // steps below log anything.
                            DebugLog.setFilter(configuration.featureKeyInts[FeatureKeyInt.FKI_DEBUG_FILTER]);
                            manager.logFilter.setDebugFilter(configuration.featureKeyInts[FeatureKeyInt.FKI_DEBUG_FILTER]);
                        }
                        Debugger.i("ESCMan", "startCore");
                        manager.supportLogger.storeLogcatFile("logcat-startcore.txt");
                        VoiceAudioController audio = manager.audioPlayer;
                        if (audio != null) {
                            // Voice init is awaited before registration or button setup.
                            audio.waitForVoiceInit();
                        }
                        // With provisioning info the client registers; without it only the key
                        // assignment runs, from API 28 for one tunables class or from API 29 for
                        // its parent class, since && binds tighter than ||.
                        if (manager.configManager.getProvisionInfo() != null) {
                            manager.doRegister();
                        } else {
                            ButtonReceiverRegistry receivers = manager.genericButtonReceivers;
                            if (receivers != null) {
                                PlatformTunables tunables = PlatformTunablesHelper.tunables();
                                int sdk = Build.VERSION.SDK_INT;
                                if (sdk >= 28 && tunables instanceof KyoceraDuraForcePro2
                                        || sdk >= 29 && tunables instanceof Kyocera) {
                                    KyoceraNewButtonReceiver.assignKeys(receivers.context);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 5:
                // Case 5 needs a ChannelManager target and a Configuration argument.
                applyConfig();
                return;
            default:
                ((CoreListener) this.target).onConfigChanged((Configuration) this.argument);
                return;
        }
    }
}
