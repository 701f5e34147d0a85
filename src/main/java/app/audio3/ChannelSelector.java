/*
 * Tracks the selected channel (a group list entry) and turns channel-key events into group
 * selections. Key sources are created in the constructor, and each one reports to the single
 * ChannelSelectorCallback. The callback checks the channel number, calls setCurrentChannel, and
 * delays the announcement with a 500 ms timer while holding a wake lock. setCurrentChannel applies
 * single channel isolation rules during emergencies, posts a transmit-type request to the call
 * manager's task queue, saves the group id in shared preferences, and informs the observer and the
 * listeners. Listener lists are copied under the set's lock before they are called, and most calls
 * are posted to a Handler on the service looper.
 */
package app.audio3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import app.audio2.ChannelAnnouncementConverter;
import app.audio2.DeferredTask;
import app.audio2.TtsInitListener;
import app.call.CallManager;
import app.call.SelectTxTypeTask;
import app.layout.AppUtils;
import app.core3.LogcatObserver;
import app.privaren.ChannelInitializer;
import app.privaren.ChannelKeyReceiver;
import app.privaren.ChannelKeyReceiverBase;
import app.privaren.ChannelKeySource;
import app.injection.CallbackAdapter;
import app.dynamite.ContactNameFormatter;

import com.milalia.eptt.android.common.sonim.SonimChannelSelector;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Telo390;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.Debugger;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides Channel Select device integration.
 */
public final class ChannelSelector {
    private static final String TAG = "ESCCSM";
    public final CoreServiceManager service;
    public final Context context;
    /**
     * Holds the built-in key receiver plus each generic source that passed the manufacturer check.
     * Because this is a HashSet, its iteration order is unspecified, and that matters where the
     * first available source wins.
     */
    public HashSet<ChannelKeySource> receivers; // We use multiple channel select receivers.
    public final ChannelSelectorCallback selectorCallback = new ChannelSelectorCallback();
    public final Handler handler;
    /**
     * The selected entry, or null for no channel. Only setCurrentChannel writes it, and it is read
     * from several threads; only indicateAndPlayChannel takes the lock on this to read it.
     */
    public GroupList.Entry currentChannel = null;
    /**
     * When true, isChannelSelectionAvailable and isInfiniteChannelMode both return true whatever
     * the sources report.
     */
    public boolean forceAvailable = false;
    public final ListenerSet<GroupEventListener> listeners = new ListenerSet<>();
    /**
     * Created lazily in selectInitialChannel, and only when a sound profile plays channel sounds.
     */
    public ChannelAnnouncementConverter speechConverter;
    /**
     * Called only when the selected group id actually changes, with -1 meaning no channel.
     */
    public ChannelSelectionObserver changeObserver = null;

    public interface ChannelSelectionObserver {
        void onChannelSelected(int groupId);
    }

    public ChannelSelector(CoreServiceManager svc) {
        this.service = svc;
        this.context = svc.context;
        // Handler bound to the service looper, so posted listener callbacks and the timer-expiry
        // work run on that thread.
        handler = new Handler(svc.looper);

        this.receivers = new HashSet<>();
        {
            // The built-in receiver is always registered and added before any generic source is
            // loaded.
            ChannelKeyReceiver recvr = new ChannelKeyReceiver();
            recvr.listener = selectorCallback;
            context.registerReceiver(recvr, recvr.intentFilter);
            receivers.add(recvr);
        }

        createGenericChannelSelectReceivers();
    }

    /**
     * Loads extra key sources whose names getReceiverNames returns for the
     * "genericChannelKeyReceiver" key, creating each one by reflection through a public
     * no-argument constructor. A source is kept only if it matches the device manufacturer.
     * Broadcast-based sources are registered with the context, and initializer-based ones are
     * initialised with it. An exception for one name is logged and that name is skipped, so the
     * remaining names still load.
     */
    private void createGenericChannelSelectReceivers() {
        Set<String> componentNames = ContactNameFormatter.getReceiverNames(context, "genericChannelKeyReceiver");
        if (componentNames != null) {
            Debugger.i(TAG, "createGenericChannelSelectReceivers: " + componentNames.size());
            for (String name : componentNames) {
                try {
                    Debugger.i(TAG, "createGenericChannelReceivers: load: " + name);
                    String className = ContactNameFormatter.getReceiverClassName(context, name);
                    if (className != null) {
                        Class<?> cls = Class.forName(className);
                        ChannelKeySource recvr = (ChannelKeySource) cls.getConstructor().newInstance();

                        if (recvr.isManufacturerMatch()) {
                            recvr.registerChannelKeyListener(selectorCallback);
                            if (recvr instanceof ChannelKeyReceiverBase) {
                                ChannelKeyReceiverBase base = (ChannelKeyReceiverBase) recvr;
                                context.registerReceiver(base, base.getIntentFilter());
                            } else if (recvr instanceof ChannelInitializer) {
                                ((ChannelInitializer) recvr).init(context);
                                // A source of this type is also registered as a listener with the
                                // service's matching manager, which delivers its events.
                                if (recvr instanceof SonimChannelSelector) {
                                    service.sonimManager.registerListener((SonimChannelSelector) recvr);
                                }
                            }
                            receivers.add(recvr);
                            Debugger.i(TAG, "createGenericChannelReceivers: add: " + recvr);
                        } else {
                            Debugger.i(TAG, "createGenericChannelReceivers: skip " + Build.MANUFACTURER + " vs " + recvr);
                        }
                    }
                } catch (Exception e) {
                    Debugger.e(TAG, "Fail createGenericChannelReceivers: load: " + name, e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the listeners under the lock, then posts each call to the handler, so callbacks run
     * on the service looper and never while the lock is held. Each task carries the channel
     * number.
     */
    public final void notifyListeners(int channelNumber) {
        GroupEventListener[] list;
        synchronized (listeners) {
            list = listeners.toList().toArray(new GroupEventListener[0]);
        }
        for (GroupEventListener l : list) {
            handler.post(new IntCallbackTask(l, channelNumber, 0));
        }
    }

    /**
     * Reads currentChannel once under the lock on this, so a concurrent change cannot swap the
     * entry partway through. Here, listeners are called directly on the caller's thread rather
     * than posted. sendIntent is passed through to onGroupChanged, and needSound plays the entry's
     * channel sound. With no current channel, nothing is notified or played.
     */
    public final void indicateAndPlayChannel(boolean needSound, boolean sendIntent) {
        GroupList.Entry entry;
        synchronized (this) {
            entry = currentChannel;
        } // don't need to retain lock for whole stmt. Just get it now.
        if (entry != null) {
            synchronized (listeners) {
                if (!listeners.isEmpty()) {
                    GroupEventListener[] list;
                    synchronized (listeners) {
                        list = listeners.toList().toArray(new GroupEventListener[0]);
                    }
                    for (GroupEventListener l : list) {
                        l.onGroupChanged(entry, sendIntent);
                    }
                }
            }
            if (needSound) {
                Debugger.s(TAG, "playCurrentChannel: " + entry.name);
                service.audioPlayer.playChannelSound(entry);
            }
        } else {
            Debugger.w(TAG, "indicateAndPlayChannel null skip");
        }
    }

    /**
     * Sets current channel. Will initiate a group select if so desired.
     */
    public final boolean setCurrentChannel(GroupList.Entry entry, boolean sendRequest, boolean doNotify, boolean doEmergencySound) {
        // In single channel isolation mode during an emergency, a change is allowed only to the
        // group of this device's own emergency call, or to a group that has an active emergency
        // call when this device has none. Anything else, including a null entry, returns false and
        // leaves all state untouched.
        boolean sci = isSingleChannelIsolationMode();
        boolean emergencyCallActive = service.callManager.isEmergencyActive();
        Debugger.v(TAG, "setCurrentChannel group="
                + ((entry != null) ? entry.id : "(null)")
                + ", sci=" + sci
                + ", emergencyCallActive=" + emergencyCallActive);
        if (sci && emergencyCallActive) {
            CallInfo myEmergencyCall = service.callManager.emergencyCall;
            CallInfo thisGroupEmergencyCall = (entry != null) ? service.callManager.findActiveCall(entry.id, true) : null;
            Debugger.v(TAG, "setCurrentChannel myEmergencyCall="
                    + ((myEmergencyCall != null) ? myEmergencyCall.getGroupId() : "(null)"));
            Debugger.v(TAG, "setCurrentChannel thisGroupEmergencyCall="
                    + ((thisGroupEmergencyCall != null) ? thisGroupEmergencyCall.getGroupId() : "(null)"));

            if ((entry != null) &&
                    (myEmergencyCall != null &&
                            myEmergencyCall.getGroupId() == entry.id)) {
                Debugger.i(TAG, "Selecting my emergency call, gid=" + entry.id);
            } else if ((entry != null) &&
                    (myEmergencyCall == null ||
                            myEmergencyCall.getGroupId() == entry.id) &&
                    thisGroupEmergencyCall != null) {
                Debugger.v(TAG, "In SCI mode emergency call but OK to proceed?");
            } else {
                Debugger.w(TAG, "In emergency to another group. Cannot change channel in single channel isolation mode.");
                return false;
            }
        } else {
            Debugger.v(TAG, "Not in SCI and emergency");
        }
        // The request uses the call manager's own copy of the entry when it has one, and otherwise
        // the given entry. A null entry sends group id -1 with the single flag 0.
        if (sendRequest) {
            CallManager callManager = service.callManager.eventDispatcher;
            boolean single = false;
            boolean listenOnly = false;
            int groupId = -1;
            if (entry != null) {
                GroupList.Entry actualEntry = (callManager.groups == null) ? null : callManager.groups.getEntryByGid(entry.id);
                if (actualEntry == null) {
                    actualEntry = entry;
                }
                single = actualEntry != null;
                if (actualEntry != null) {
                    listenOnly = actualEntry.listenOnly;
                    groupId = actualEntry.id;
                }
            }

            // revertLocal stays true only for a listen-only group when no request is posted, which
            // happens unless the client is both registered and in single channel isolation.
            // Example: a listen-only group while not registered posts no SelectTxTypeTask; if the
            // caller's entry is not itself listen only, the method then returns false and
            // currentChannel stays unchanged.
            boolean revertLocal = listenOnly;
            if (!listenOnly || (callManager.registered && callManager.singleChannelIsolation)) {
                revertLocal = false; // Don't care if change tx request fails, orig not listen only (or not sci)
                callManager.taskQueue.post(new SelectTxTypeTask(callManager, groupId, single ? 1 : 0, listenOnly));
            }

            // A listen only channel without a tx request is only kept if the requested entry is listen only too
            if (revertLocal && (entry == null || !entry.listenOnly)) {
                return false;
            }
        }

        // Have to do this after group select to avoid case we wouldn't know if group select failed
        boolean groupChanged = ((currentChannel == null) && (entry != null))
                || ((currentChannel != null) && (entry == null || currentChannel.id != entry.id));
        currentChannel = entry;
        Debugger.i(TAG, "setCurrentChannel gid=" + ((entry != null) ? entry.id : "null")
                + ", number=" + ((entry != null) ? entry.channelNumber : "null")
                + ", change=" + groupChanged
        );
        Debugger.s(TAG, "setCurrentChannel name=" + ((entry != null) ? entry.name : "null"));
        // The id is saved so selectInitialChannel can restore it. No channel is saved as -1, which
        // the restore ignores because it accepts only ids above 0.
        SharedPreferences.Editor editor = service.stateManager.prefs.edit();
        editor.putInt("selectedTxGroup", (entry != null) ? entry.id : -1);
        editor.apply();
        if (changeObserver != null) {
            if (groupChanged) {
                changeObserver.onChannelSelected((currentChannel != null) ? currentChannel.id : -1);
            }
        }
        // The sound flag becomes needSound and groupChanged becomes sendIntent, so listeners are
        // asked for an intent only on a real group change.
        if (doNotify) {
            indicateAndPlayChannel(doEmergencySound, groupChanged);
        }
        // Returns true whenever the change is accepted, including when the group stayed the same.
        return true;
    }

    public final void selectInitialChannel() {
        // Chooses the starting channel. Any active call that is not connected counts as ad hoc and
        // blocks the choice. Otherwise the sources are tried in order: the channel reported by the
        // first available key source, then the group id saved in preferences, then the configured
        // default callee when groups are shown and the callee type is 1.
        Debugger.i(TAG, "configOrGroupListChange");
        boolean adhocCallActive = false;
        ESChatCallManager callManager = service.callManager;
        synchronized (callManager.activeCalls) {
            for (CallInfo info : callManager.activeCalls) {
                if (!info.isConnected()) {
                    adhocCallActive = true;
                    break;
                }
            }
        }

        if (adhocCallActive) {
            Debugger.i(TAG, "adhoc call is active.");
            return;
        }

        GroupList groups = service.groups;
        if (groups == null) {
            Debugger.w(TAG, "groupList null. cannot set channel.");
            return;
        }
        GroupList.Entry entry = null;
        String source = "none";
        boolean channelSelectionActive = isChannelSelectionAvailable();
        if (channelSelectionActive) {
            int channelSelected = -1;
            // Only the first available source in set order is asked; its channel is used even if
            // it maps to no entry, in which case the later fallbacks apply.
            for (ChannelKeySource k : receivers) {
                if (k.isAvailable()) {
                    channelSelected = k.getChannel();
                    break;
                }
            }
            if (channelSelected >= 0) {
                entry = groups.getEntryByChannel(channelSelected);
                if (entry != null) {
                    source = "selector";
                }
            }

            Configuration config = service.getConfiguration();
            if (config != null) {
                // The speech converter is created once, the first time channel sounds are enabled
                // in the default or headset profile. Its TextToSpeech engine is started only if
                // none exists yet, with a callback adapter for this selector as the listener.
                if (speechConverter == null && (config.defaultSoundProfile.playChannelSounds.use || config.headsetSoundProfile.playChannelSounds.use)) {
                    speechConverter = new ChannelAnnouncementConverter(context);
                    CallbackAdapter cc = new CallbackAdapter(ChannelSelector.this, 4);
                    if (speechConverter.tts == null) {
                        speechConverter.groups = groups;
                        speechConverter.listener = cc;
                        speechConverter.tts = new TextToSpeech(speechConverter.context, new TtsInitListener(speechConverter));
                    } else {
                        Debugger.w("CAC", "conversion already going");
                    }
                }
            }
        }

        if (entry == null) {
            int gid = service.stateManager.prefs.getInt("selectedTxGroup", -1);
            if (gid > 0) {
                entry = groups.getEntryByGid(gid);
                if (entry != null) {
                    source = "prefs";
                }
            }
        }

        if (entry == null) {
            Configuration config = service.getConfiguration();
            if (config != null) {
                if (config.featureKeys[FeatureKey.FK_SHOW_GROUPS]
                        && config.defaultCalleeType.use == 1) {
                    int gid = config.defaultCalleeId.use;
                    if (gid > 0) {
                        entry = groups.getEntryByGid(gid);
                        if (entry != null) {
                            source = "config";
                        }
                    }
                }
            }
        }

        if (entry != null) {
            // The transmit request is always sent. Listeners are notified only when a selection
            // source is available, and no sound is requested.
            if (setCurrentChannel(entry, true, channelSelectionActive, false)) {
                Debugger.i(TAG, "set by " + source + " currentSelectedChannel=" + ((currentChannel != null) ? currentChannel.channelNumber : "null"));
            }
        } else {
            Debugger.i(TAG, "not selecting channel");
        }
    }

    public final boolean isChannelSelectionAvailable() {
        if (forceAvailable) {
            return true;
        }
        if (receivers != null) {
            for (ChannelKeySource keyRecvr : receivers) {
                if (keyRecvr.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final int getChannelCount() {
        int count = 0;
        if (service.groups != null) {
            count = service.groups.getChannelCount();
        }
        return count;
    }

    public final int getMaxChannelNumber() {
        int maxNum = 0;
        if (service.groups != null) {
            maxNum = service.groups.getMaxChannelNumber();
        }
        return maxNum;
    }

    /**
     * Infinite channel mode is true only if all the current selection methods do not
     * require a channel list for selection. If anything that requires
     * a channel list is detected, this mode must be false.
     */
    public final boolean isInfiniteChannelMode() {
        // The loop stops at the first finite source, so the result is true only when at least one
        // source exists and every source is infinite. An empty set gives false.
        if (forceAvailable) {
            return true;
        }
        boolean infinite = false;

        if (receivers != null) {
            for (ChannelKeySource keyRecvr : receivers) {
                infinite = keyRecvr.isInfinite();
                if (!infinite) {
                    break;
                }
            }
        }
        return infinite;
    }

    public final boolean isSingleChannelIsolationMode() {
        boolean sci = false;

        Configuration config = service.getConfiguration();
        if (config != null) {
            // All three feature keys must be set: single channel isolation, show channels and
            // allow call block.
            sci = config.featureKeys[FeatureKey.FK_SINGLE_CHANNEL_ISOLATION]
                    && config.featureKeys[FeatureKey.FK_SHOW_CHANNELS]
                    && config.featureKeys[FeatureKey.FK_ALLOW_CALL_BLOCK];
        }
        return sci;
    }

    public final boolean setChannelForEntry(GroupList.Entry entry) {
        boolean changed = false;
        // Only a group the service reports as existing, by both id and name, is selected. It is
        // looked up again by id in the current group list, so the stored entry is the list's own
        // instance. An unknown entry returns false with no change, and null clears the selection.
        // Notification is off, so no announcement is made.
        if ((entry != null) && (service.groupExists(entry.id, entry.name))) {
            GroupList groups = service.groups;
            changed = setCurrentChannel((groups != null) ? groups.getEntryByGid(entry.id) : null, true, false, false);
        } else if (entry == null) {
            changed = setCurrentChannel(null, true, false, false);
        }
        return changed;
    }

    public final int getCurrentChannelNumber() {
        int current = -1;
        if (currentChannel != null) {
            current = currentChannel.channelNumber;
        }
        return current;
    }

    public final GroupList.Entry getCurrentChannelIfAvailable() {
        // Hides the selection by returning null when no selection source is available.
        return isChannelSelectionAvailable() ? currentChannel : null;
    }

    public final boolean hasListener(GroupEventListener l) {
        return listeners.contains(l);
    }

    /**
     * Receives events from every key source. Each accepted selection cancels and restarts a 500 ms
     * timer and takes a fresh 10 s partial wake lock, so rapid key turns produce one announcement
     * for the last channel.
     */
    public final class ChannelSelectorCallback implements ChannelKeySource.ChannelKeyListener {
        public PowerManager.WakeLock wakeLock = null;
        /**
         * On expiry the work moves to the handler. The wake lock is taken out of the field under
         * lock, so a newer selection cannot release it. The channel is then announced with sound
         * and intent, and the lock is released one second later.
         */
        public final AbstractEventBase expiryTimer = new AbstractEventBase() {
            @Override
            public final void expired() {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Debugger.i(TAG, "channelSelectTimer Expired, selecting channel " + currentChannel);
                        if (service.groups == null) {
                            Debugger.w(TAG, "Don't have group list yet. Ignore channel selection");
                            return;
                        }

                        Debugger.w(TAG, "channelSelectTimer: check: chan=" + ((currentChannel != null) ? currentChannel.channelNumber : 0));
                        PowerManager.WakeLock wl;
                        synchronized (ChannelSelectorCallback.this) {
                            wl = wakeLock;
                            wakeLock = null;
                        }
                        getOuter().indicateAndPlayChannel(true, true);
                        getOuter().handler.postDelayed(() -> releaseWakeLock(wl), 1000L);
                    }
                });
            }
        };

        public final void releaseWakeLock(PowerManager.WakeLock wakeLock) {
            // Ignores null and locks no longer held, so repeated calls do nothing extra.
            if (wakeLock != null && wakeLock.isHeld()) {
                Debugger.i(TAG, "Release wakeLock " + wakeLock);
                wakeLock.release();
            }
        }

        public final void onAttached() {
            Debugger.i(TAG, "channel selector attached");
            GroupEventListener[] list;
            synchronized (listeners) {
                list = listeners.toList().toArray(new GroupEventListener[0]);
            }
            AppUtils.logListenerCount("deliver to ", list.length, TAG);
            for (GroupEventListener l : list) {
                // Each listener gets its own deferred task on the handler when a selector
                // attaches.
                handler.post(new DeferredTask(l, 5));
            }
        }

        public final void onDetached() {
            Debugger.i(TAG, "channel selector detached");
            GroupEventListener[] list;
            synchronized (listeners) {
                list = listeners.toList().toArray(new GroupEventListener[0]);
            }
            for (GroupEventListener l : list) {
                // Each listener is told, on the handler, that the voice state is off.
                handler.post(() -> l.onVoiceState(false));
            }
        }

        public final void selectChannel(ChannelKeySource receiver, int channelNum) {
            Debugger.i(TAG, "selectChannel=" + receiver
                    + ", channel=" + channelNum
                    + ", currentSelectedChannel="
                    + (currentChannel == null));
            if (currentChannel != null) {
                Debugger.i(TAG, "selectChannel currentSelectedChannelNumber=" + currentChannel.channelNumber);
            }
            // Reselecting the same channel number is skipped only when the source is sequential
            // and there is no emergency under single channel isolation. Example: current 4 and a
            // sequential source reporting 4 is ignored, while a non-sequential source reporting 4
            // is processed again.
            boolean sciEmergency = isSingleChannelIsolationMode() && service.callManager.isEmergencyActive();
            if (currentChannel == null
                    || (currentChannel.channelNumber != channelNum)
                    || !receiver.isSequential()
                    || sciEmergency) {
                selectChannelInternal(channelNum);
            }
        }

        public final void selectChannelInternal(int channelNum) {
            Debugger.i(TAG, "selectChannelInternal channel=" + channelNum
                    + ", count=" + getChannelCount()
                    + ", max=" + getMaxChannelNumber()
            );

            // Valid numbers run from 1 to the highest channel number; with a maximum of 8, both 0
            // and 9 are invalid.
            if ((channelNum <= 0) || (channelNum > getMaxChannelNumber())) {
                onInvalidSelection(channelNum);
                return;
            }

            GroupList.Entry entry = (service.groups != null) ? service.groups.getEntryByChannel(channelNum) : null;
            boolean validSelection = entry != null;
            if (validSelection) {
                // Notification is off here; the announcement waits for the expiry timer.
                boolean changed = setCurrentChannel(entry, true, false, false);
                if (changed) {
                    service.debugDirProvider.cancelTimer(expiryTimer);

                    Debugger.i(TAG, "Start announce channel");
                    // Locking the callback guards wakeLock against the expiry runnable. The old
                    // lock is released before it is replaced, and the new one has a 10000 ms
                    // timeout, so it ends even if the timer never fires.
                    synchronized (this) {
                        releaseWakeLock(wakeLock);
                        wakeLock = service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LogcatObserver.logTag + ":PlayChannelSelectedWakeLock");
                        wakeLock.acquire(10000);
                    }
                    service.debugDirProvider.setTimer(expiryTimer, 500);
                }
            } else {
                onInvalidSelection(channelNum);
            }
        }

        public final void onInvalidSelection(int channel) {
            Debugger.w(TAG, "Invalid selection=" + channel + ", count=" + getChannelCount());
            // Outside infinite mode, an invalid number clears the selection. If clearing is
            // refused, for example by isolation rules during an emergency, nothing further
            // happens. In infinite mode the selection is kept. In both accepted cases the pending
            // announcement is cancelled and listeners receive the invalid number.
            if (!isInfiniteChannelMode() && !setCurrentChannel(null, true, false, false)) {
                return;
            }

            service.debugDirProvider.cancelTimer(expiryTimer);
            notifyListeners(channel);
        }

        private ChannelSelector getOuter() {
            return ChannelSelector.this;
        }

        public final void selectNextChannel() {
            Debugger.i(TAG, "selectNextChannel");

            // Does nothing while the session is stopped. Steps up one, capped at the highest
            // channel number, then skips empty numbers upward; with no current channel it starts
            // at 1. Example: current 3, maximum 5, channel 4 empty and 5 assigned selects 5;
            // current 5 stays at 5.
            if (service.getSessionState() != SessionState.STOPPED) {
                int maxChannelNumber = getMaxChannelNumber();
                int nextChannel = 1; // Default to 1st channel if not tuned to a valid channel
                if (currentChannel != null) {
                    nextChannel = currentChannel.channelNumber + 1;
                    if (nextChannel > maxChannelNumber) {
                        nextChannel = maxChannelNumber;
                    }
                }

                GroupList.Entry entry = null;
                if (service.groups != null) {
                    entry = service.groups.getEntryByChannel(nextChannel);
                    // Skip empty entries
                    while ((entry == null) && (nextChannel < maxChannelNumber)) {
                        nextChannel++;
                        entry = service.groups.getEntryByChannel(nextChannel);
                    }
                }

                if (entry == null) {
                    // If the scan found nothing, the current number is reused so
                    // selectChannelInternal reselects it. With no current channel, the scanned
                    // number goes on to the invalid-selection handling.
                    nextChannel = (currentChannel != null) ? currentChannel.channelNumber : nextChannel;
                }
                selectChannelInternal(nextChannel);
            }
        }

        public final void selectPreviousChannel() {
            Debugger.i(TAG, "selectPreviousChannel");

            // Mirrors selectNextChannel downward, with 1 as the floor. Example: current 4, channel
            // 3 empty and 2 assigned selects 2; current 1 stays at 1.
            if (service.getSessionState() != SessionState.STOPPED) {
                int previousChannel = 1; // Default to 1st channel if not tuned to a valid channel
                if (currentChannel != null) {
                    previousChannel = currentChannel.channelNumber - 1;
                    if (previousChannel <= 0) {
                        previousChannel = 1;
                    }
                }

                GroupList.Entry entry = null;
                if (service.groups != null) {
                    entry = service.groups.getEntryByChannel(previousChannel);
                    // Skip empty entries
                    while ((entry == null) && (previousChannel > 1)) {
                        previousChannel--;
                        entry = service.groups.getEntryByChannel(previousChannel);
                    }
                }

                // If we land on an empty channel, stay on the current channel.
                if (entry == null) {
                    previousChannel = (currentChannel != null) ? currentChannel.channelNumber : previousChannel;
                }
                selectChannelInternal(previousChannel);
            }
        }

        public final void selectNext() {
            Debugger.i(TAG, "selectNext");

            // Telo390 keys do not step through channels
            if (!(PlatformTunablesHelper.tunables() instanceof Telo390)) {
                selectNextChannel();
            }
        }

        public final void selectPrevious() {
            Debugger.i(TAG, "selectPrevious");

            // Telo390 keys do not step through channels
            if (!(PlatformTunablesHelper.tunables() instanceof Telo390)) {
                selectPreviousChannel();
            }
        }
    }
}
