/*
 * Gives UI code one entry point into the running push-to-talk core service, reached through the
 * static ESChatServiceConnection.bound flag, its binder and the binder service's coreManager. Most
 * methods walk that chain and act only when every link is present; actions then return
 * UnitObject.INSTANCE, and null when the core is unreachable. Queries fall back to fixed defaults
 * such as false, -1, Integer.MIN_VALUE or null. Configuration comes from the AudioPlayerProvider
 * given at construction, and several feature queries require that configuration to be non-null
 * before they ask the core. The app-switcher setting is read once in the constructor, and two
 * fixed session-state sets classify the core's current session state.
 */
package app.call3;

import android.content.Context;

import app.audio.VoiceAudioController;
import app.audio3.FeatureStatus;
import app.audio3.ListController;
import app.audio3.MessageManager;
import app.audio3.ServiceBinder;
import app.config.AudioPlayerProvider;
import app.core.DebugLog;
import app.core2.CoreManager;
import app.dynamite.ContactNameFormatter;
import app.kotlin.UnitObject;
import app.thread.CallHistoryStore;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.platforms.ImpulseWirelessVM3;
import com.milalia.eptt.android.common.tunable.platforms.Telo580P;
import com.milalia.eptt.android.common.tunable.platforms.TeloM5;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatCallManager;
import com.milalia.eptt.android.service.ServiceStateManager;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.DndState;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.MessageTemplate;
import com.milalia.eptt.jcommon.Debugger;
import settingstring.ComponentSetting;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

public final class CoreFacade {
    /**
     * Used by isMapEnabled to find out which hardware platform the app runs on.
     */
    public final UiTunables uiTunables;
    public final HashSet<Integer> excludedStates;
    /**
     * Checked in order by isInTargetState; holds the three excluded states plus 0 and 1.
     */
    public final Integer[] targetStates;
    public boolean active;
    /**
     * Built once in the constructor from the configuration at that moment; later configuration
     * changes do not rebuild it.
     */
    public ComponentSetting appSwitcher;
    /**
     * Every configuration read in this class goes through this provider, so replacing it changes
     * what all later queries see.
     */
    public AudioPlayerProvider configurationManager;

    public CoreFacade(AudioPlayerProvider configurationManager, UiTunables uiTunables) {
        this.configurationManager = configurationManager;
        this.uiTunables = uiTunables;
        // Fallback used when there is no configuration, no appSwitcher parameter, or no value in
        // its use field.
        String str = "";

        ComponentSetting componentSetting;
        // Only this constructor read feeds appSwitcher; the methods below call getConfiguration
        // again each time.
        Configuration configuration = configurationManager.getConfiguration();
        if (configuration != null) {
            Configuration.StringParameter appSwitcher = configuration.appSwitcher;
            if (appSwitcher != null && appSwitcher.use != null) {
                str = appSwitcher.use;
            }
        }

        componentSetting = new ComponentSetting(str);
        this.appSwitcher = componentSetting;

        // active means "in the background": PttAppMain sets it on the activity's pause and clears
        // it on resume, so it stays true until the first resume.
        this.active = true;
        // Session states for which isEnabledForCurrentState reports false without consulting
        // FK_ALLOW_REFRESH.
        HashSet<Integer> set = new HashSet<>(Arrays.asList(11, 13, 12));
        this.excludedStates = set;
        // Unlike excludedStates this is an array scanned linearly, so duplicates would only cost
        // extra comparisons.
        Integer[] arr = {11, 13, 12, 0, 1};
        targetStates = arr;
    }

    /**
     * Static so it can be called without an instance state, but it takes the facade as an
     * argument. Returns the core's session state, or -1 when the service is unbound, the binder is
     * missing or coreManager is null.
     */
    public static final int sessionState(CoreFacade facade) {
        Integer sessionState = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    sessionState = core.getSessionState();
                }
            }
        }
        // The -1 sentinel is in neither excludedStates nor targetStates. So
        // isEnabledForCurrentState goes on to the feature check, which itself yields false while
        // the core is unreachable.
        return sessionState != null ? sessionState : -1;
    }

    /**
     * Touches no core state; it logs the transition under the "Audio" tag and reports whether the
     * core was reachable, with INSTANCE or null.
     */
    public final UnitObject enterBackground() {
        UnitObject result = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    Debugger.i("Audio", "enterBackground");
                    result = UnitObject.INSTANCE;
                }
            }
        }

        return result;
    }

    /**
     * Applies a do-not-disturb change for a list entry, not the user's own switch (see setDnd).
     * The entry and z2 are wrapped together in a DndState and handed to the core's
     * onDndStateChanged.
     */
    public final UnitObject setDndState(List.Entry entry, boolean z2) {
        UnitObject result = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    DndState dndState = new DndState(entry, z2);
                    core.onDndStateChanged(dndState);
                    result = UnitObject.INSTANCE;
                }
            }
        }

        return result;
    }

    /**
     * Tears the session down in a fixed order: calls, message caches, call history, stored channel
     * sounds, logs, configuration, then the core itself. die is passed straight through to
     * destroyCore. Returns null and does nothing when the core is unreachable.
     */
    public final UnitObject signOut(boolean die) {
        UnitObject result = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    // The configuration is read here because configManager.deleteConfig() further down
                    // deletes it. The OAuth check must run before that point.
                    Configuration config = this.configurationManager.getConfiguration();
                    Debugger.s("CUC", "signOut config=" + config);
                    // This one result drives two choices: whether clearCaches wipes deeper, and
                    // whether call history is cleared at all. A non-OAuth configuration keeps the
                    // recents store.
                    boolean valid = Helpers.isValidOAuthConfig(config);
                    Debugger.i("ESCMan", "signOut, die=" + die + ", deleteDbs=" + valid);
                    ESChatCallManager callManager = core.callManager;
                    if (callManager != null) {
                        // The emergency call is cancelled first, and endAllCalls(4, true) then
                        // ends whatever calls remain. The second step only runs when callManager
                        // was non-null at the check above.
                        callManager.cancelEmergencyCall(true);
                        callManager = core.callManager;
                        callManager.endAllCalls(4, true);
                    }

                    MessageManager messageManager = core.messageManager;
                    if (messageManager != null) {
                        messageManager.clearCaches(valid);
                    }

                    if (valid) {
                        CallHistoryStore callHistoryStore = core.recentsManager;
                        if (callHistoryStore != null) {
                            callHistoryStore.clear();
                        }
                    }

                    // Remove stored channel sounds
                    Context context = core.context;
                    // Context.getDir creates the directory when it does not exist, and mode 0 is
                    // Context.MODE_PRIVATE.
                    File fileDir = context.getDir("channel-sounds", 0);
                    // listFiles returns null when the path is not a readable directory, hence the
                    // guard below. Only direct entries are visited, and File.delete removes a
                    // directory only when it is empty.
                    File[] files = fileDir.listFiles();

                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }

                    // Logs are flushed while the core still exists; destroyCore(die) comes only
                    // after the configuration is deleted.
                    core.flushLogs();
                    core.configManager.deleteConfig();
                    core.destroyCore(die);
                    // The core's own debug filter and the static DebugLog filter are both set to
                    // 31 after teardown, so later logging uses that filter level.
                    core.logFilter.setDebugFilter(31);
                    DebugLog.setFilter(31);
                    result = UnitObject.INSTANCE;
                }
            }
        }

        return result;
    }

    /**
     * Forwards the activation code to the core's startCore and logs it through Debugger.s first;
     * whether the start succeeded is not reported, only that the core was reachable.
     */
    public final UnitObject startCore(String activationCode) {
        UnitObject result = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    Debugger.s("CUC", "startCore ac=" + activationCode);
                    core.startCore(activationCode);
                    result = UnitObject.INSTANCE;
                }
            }
        }

        return result;
    }

    /**
     * stopCore runs only when the core reports it is running. The user flag is cleared and the
     * configuration reset in either case, so calling this on a stopped core still resets state.
     */
    public final UnitObject shutdown() {
        UnitObject result = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    boolean active = core.isCoreRunning();
                    if (active) {
                        core.stopCore();
                    }

                    boolean setActivationRequired = false;
                    core.setUserFlag(setActivationRequired);
                    core.resetConfiguration();
                    result = UnitObject.INSTANCE;
                }
            }
        }

        return result;
    }

    /**
     * Brings voice audio back to the foreground: it waits for voice initialisation, optionally
     * regains audio focus, then marks the controller foreground. Requires audioRouteManager to be
     * present once the core is reachable.
     */
    public final UnitObject leaveBackground() {
        UnitObject result = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    VoiceAudioController audio = core.audioRouteManager.voiceAudio;
                    // Blocks until voice init finishes, so the focus decision below sees an
                    // initialised controller; the field is read again afterwards rather than
                    // reusing the first local.
                    audio.waitForVoiceInit();
                    VoiceAudioController audio2 = core.audioRouteManager.voiceAudio;
                    Debugger.i("Audio", "leaveBackground");
                    // Focus is requested when the platform tunable asks for it on foreground, or
                    // when any call is active, or when a remote call is playing. Otherwise
                    // foregrounding leaves focus alone.
                    if (audio2.tunables.acquireAudioFocusOnForeground || audio2.isAnyCallActive()
                            || audio2.remoteCallPlaying) {
                        audio2.requestAudioFocus(true);
                    }
                    // Runs after the optional focus request, whichever way the condition went.
                    audio2.setForeground(true);
                    result = UnitObject.INSTANCE;
                }
            }
        }

        return result;
    }

    /**
     * Example: session state 12 is in excludedStates, so the result is false and no feature lookup
     * happens. State 5 is not, so the answer is isFeatureEnabled(FK_ALLOW_REFRESH).
     */
    public final boolean isEnabledForCurrentState() {
        int state = sessionState(this);

        boolean contains = excludedStates.contains(state);
        boolean enabled = false;
        if (!contains) {
            enabled = this.isFeatureEnabled(FeatureKey.FK_ALLOW_REFRESH);
        }

        return enabled;
    }

    /**
     * Field-by-field equality of two group entries, checked in sequence; the first mismatch leaves
     * equal false. entry must be non-null because it is dereferenced, while a null entry2 simply
     * yields false.
     */
    public final boolean isSameGroup(GroupList.Entry entry, GroupList.Entry entry2) {
        boolean equal = false;
        if (entry2 != null) {
            String name = entry.name;
            String name2 = entry2.name;
            // Strings go through Objects.equals, so two null names match but a null and a non-null
            // name do not; the same holds for description, customer, networkDisplayName and
            // externalAlias.
            if (Objects.equals(name, name2)) {
                if (entry.groupType == entry2.groupType) {
                    String desc1 = entry.description;
                    String desc2 = entry2.description;
                    if (Objects.equals(desc1, desc2)) {
                        String customer1 = entry.customer;
                        String customer2 = entry2.customer;
                        if (Objects.equals(customer1, customer2)) {
                            // Example: two entries identical except for favorite pass every check
                            // down to the favorite comparison, which sets check false, and equal
                            // stays false.
                            boolean check = entry.priority == entry2.priority;
                            if (check) {
                                check = entry.initiateType == entry2.initiateType;
                                if (check) {
                                    check = entry.canInitiate == entry2.canInitiate;
                                    if (check) {
                                        check = entry.joinCallInProgress == entry2.joinCallInProgress;
                                        if (check) {
                                            check = entry.editorOption == entry2.editorOption;
                                            if (check) {
                                                check = entry.visibilityOption == entry2.visibilityOption;
                                                if (check) {
                                                    check = entry.alertGroupMembers == entry2.alertGroupMembers;
                                                    if (check) {
                                                        check = entry.cleanupCallCondition == entry2.cleanupCallCondition;
                                                        if (check) {
                                                            check = entry.floorTakenDuration == entry2.floorTakenDuration;
                                                            if (check) {
                                                                check = entry.callIdleTimeout == entry2.callIdleTimeout;
                                                                if (check) {
                                                                    check = entry.networkType == entry2.networkType;
                                                                    if (check) {
                                                                        String netDN = entry.networkDisplayName;
                                                                        String netDN2 = entry2.networkDisplayName;
                                                                        check = Objects.equals(netDN, netDN2);
                                                                        if (check) {
                                                                            String alias1 = entry.externalAlias;
                                                                            String alias2 = entry2.externalAlias;
                                                                            check = Objects.equals(alias1, alias2);
                                                                            if (check) {
                                                                                check = entry.rxMessages == entry2.rxMessages;
                                                                                if (check) {
                                                                                    check = entry.hasLocation == entry2.hasLocation;
                                                                                    if (check) {
                                                                                        check = entry.viewGroupAllowed == entry2.viewGroupAllowed;
                                                                                        if (check) {
                                                                                            check = entry.listenOnly == entry2.listenOnly;
                                                                                            if (check) {
                                                                                                check = entry.blockable == entry2.blockable;
                                                                                                if (check) {
                                                                                                    check = entry.blocked == entry2.blocked;
                                                                                                    if (check) {
                                                                                                        check = entry.favorite == entry2.favorite;
                                                                                                        if (check) {
                                                                                                            check = entry.channelNumber == entry2.channelNumber;
                                                                                                            if (check) {
                                                                                                                MessageTemplate[] mts = entry.messageTemplates;
                                                                                                                // Both arrays null counts as equal and exactly one
                                                                                                                // null does not. Otherwise Arrays.equals compares
                                                                                                                // length and then each MessageTemplate with its
                                                                                                                // equals method.
                                                                                                                if (mts == null) {
                                                                                                                    check = entry2.messageTemplates == null;
                                                                                                                } else {
                                                                                                                    MessageTemplate[] mt2 = entry2.messageTemplates;
                                                                                                                    check = Arrays.equals(mts, mt2);
                                                                                                                }
                                                                                                                if (check) {
                                                                                                                    check = entry.presence == entry2.presence;
                                                                                                                    if (check) {
                                                                                                                        // Reached only when every preceding comparison
                                                                                                                        // passed; presence is the last field checked.
                                                                                                                        equal = true;
                                                                                                                    } else {
                                                                                                                        equal = false;
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return equal;
    }

    /**
     * Reads feature integer slot 0 from the core's FeatureStatus. Yields -1 when the provider has
     * no configuration, the core is unreachable, or getFeatureInt returns null.
     */
    public final int getDefaultFeatureValue() {
        Configuration config = getConfiguration();
        int value = -1;
        if (config != null) {
            Integer integer = null;
            boolean bound = ESChatServiceConnection.bound;
            if (bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    CoreServiceManager core = binder.service.coreManager;
                    if (core != null) {
                        FeatureStatus featureStatus = core.featureStatus;
                        integer = featureStatus.getFeatureInt(0);
                    }
                }
            }
            if (integer != null) {
                value = integer;
            }
        }

        return value;
    }

    /**
     * i is a FeatureKey constant passed straight to FeatureStatus.isFeatureEnabled. The answer is
     * false unless the provider has a configuration, the core is reachable and the core returns a
     * non-null Boolean.
     */
    public final boolean isFeatureEnabled(int i) {
        Configuration config = getConfiguration();
        boolean enabled = false;
        if (config != null) {
            Boolean bool = null;
            boolean bound = ESChatServiceConnection.bound;
            if (bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    CoreServiceManager core = binder.service.coreManager;
                    if (core != null) {
                        FeatureStatus featureStatus = core.featureStatus;
                        bool = featureStatus.isFeatureEnabled(i);
                    }
                }
            }
            if (bool != null) {
                enabled = bool;
            }
        }

        return enabled;
    }

    /**
     * Reads feature integer slot 6, with three distinct outcomes. It gives -1 when the provider
     * has no configuration and null when the configuration exists but the core is unreachable;
     * otherwise it returns whatever getFeatureInt(6) gives, which can itself be null. Callers must
     * handle both -1 and null.
     */
    public final Integer getFeatureValue() {
        Integer i;
        Configuration config = getConfiguration();
        i = -1;
        if (config != null) {
            boolean bound = ESChatServiceConnection.bound;
            if (bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    CoreServiceManager core = binder.service.coreManager;
                    if (core != null) {
                        FeatureStatus featureStatus = core.featureStatus;
                        Integer featureInt = featureStatus.getFeatureInt(6);
                        return featureInt;
                    }
                }
            }
            Integer integer = null;
            return integer;
        }

        return i;
    }

    /**
     * Asks the running core for its username, so it can differ from getUsername, which reads the
     * provider's configuration and gives an empty string instead of null.
     */
    public final String getStatusText() {
        boolean bound = ESChatServiceConnection.bound;
        String str = null;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    str = core.getUsername();
                }
            }
        }

        return str;
    }

    /**
     * Returns the voice controller's volume stream type. Integer.MIN_VALUE stands for the core
     * being unreachable or the controller returning null, so it cannot be confused with a real
     * stream type.
     */
    public final int getCurrentValue() {
        int result;
        Integer integer = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    VoiceAudioController voiceAudio = core.audioRouteManager.voiceAudio;
                    integer = voiceAudio.getVolumeStreamType();
                }
            }
        }

        if (integer == null) {
            result = Integer.MIN_VALUE;
        } else {
            result = integer;
        }

        return result;
    }

    /**
     * The user's own do-not-disturb switch: stored with the service states and sent to the core on
     * the service looper. Nothing happens while the core is unreachable.
     */
    public final void setDnd(boolean dnd) {
        CoreServiceManager core = boundCore();
        if (core != null) {
            ServiceStateManager mgr = core.stateManager;
            Debugger.i("SSSP", "setUserDnd " + (dnd ? 1 : 0));
            // The state is written and saved before the update is posted, so the core update that
            // runs later on the handler's thread sees the new value.
            mgr.serviceStates.dnd = dnd ? 1 : 0;
            mgr.saveServiceStates();
            // Posting defers the core update to the state manager's handler; setDnd returns before
            // the core has seen the change.
            mgr.handler.post(() -> mgr.service.updateCoreServiceStates(true));
        }
    }

    /** The user's duty switch; ServiceStateManager.setDutyMode stores it and updates the core. */
    public final void setOnDuty(boolean onDuty) {
        CoreServiceManager core = boundCore();
        if (core != null) {
            core.stateManager.setDutyMode(onDuty ? 1 : 0);
        }
    }

    /** The user's location switch; the core learns it on the next service state update. */
    public final void setLocationEnabled(boolean enabled) {
        // Unlike setDnd, only the in-memory userLocation field is set here before the update is
        // posted.
        CoreServiceManager core = boundCore();
        if (core != null) {
            ServiceStateManager mgr = core.stateManager;
            mgr.userLocation = enabled ? 1 : 0;
            mgr.handler.post(() -> mgr.service.updateCoreServiceStates(true));
        }
    }

    /**
     * Returns null when the service is unbound, the binder is missing, or the binder's service has
     * no coreManager; the three setters above rely on this single null check.
     */
    private static CoreServiceManager boundCore() {
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                return binder.service.coreManager;
            }
        }
        return null;
    }

    /**
     * True only when the stored dutyMode equals 1; any other value, and an unreachable core, give
     * false. It reads through core.jobRunner.serviceState, not core.stateManager as the setters
     * do.
     */
    public final boolean isDutyMode() {
        Boolean bool = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    ServiceStateManager service = core.jobRunner.serviceState;
                    bool = service.serviceStates.dutyMode == 1;
                }
            }
        }

        if (bool == null) {
            return false;
        } else {
            return bool;
        }
    }

    /**
     * Returns the call session's status as an int, or -1 when the core is unreachable, there is no
     * call session, or getStatus returns null.
     */
    public final int getCallCount() {
        int i = -1;
        Integer integer = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    ListController callSession = core.callSession;
                    if (callSession != null) {
                        integer = callSession.getStatus();
                    }
                }
            }
        }
        if (integer == null) {
            return i;
        }
        return (int) integer;
    }

    /**
     * True only when the service state's userLocation equals 1; this field is read through
     * core.jobRunner.serviceState.
     */
    public final boolean isLegacyMode() {
        Boolean bool = null;
        boolean bound = ESChatServiceConnection.bound;

        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    ServiceStateManager service = core.jobRunner.serviceState;
                    int loc = service.userLocation;
                    boolean locEq = loc == 1;
                    bool = locEq;
                }
            }
        }

        if (bool == null) {
            return false;
        } else {
            return bool;
        }
    }

    /**
     * Looks only at the provider's configuration and never at the core, so it answers even while
     * the service is unbound.
     */
    public final boolean hasFeature6() {
        int index = 6;

        Configuration config = getConfiguration();
        boolean res = false;
        if (config != null) {
            int[] featureKeyInts = config.featureKeyInts;
            // Slot 6 is read without a length check, so a non-null featureKeyInts must hold at
            // least seven entries; a value above zero counts as present.
            if (featureKeyInts != null && featureKeyInts[index] > 0) {
                res = true;
            }
        }

        return res;
    }

    public final boolean isReady() {
        Boolean bool = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    // Asks the network monitor whether it is online, with the argument true; null
                    // from an unreachable core becomes false.
                    bool = core.networkMonitor.isOnline(true);
                }
            }
        }

        if (bool == null) {
            return false;
        } else {
            return (boolean) bool;
        }
    }

    /**
     * True while the device's network is being brought up again (the session waits for it before
     * it registers); false when the core is unreachable.
     */
    public final boolean isReconnecting() {
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                // networkMonitor is null-checked here, unlike isReady, which dereferences it
                // directly.
                if (core != null && core.networkMonitor != null) {
                    return core.networkMonitor.isConnecting();
                }
            }
        }
        return false;
    }

    /**
     * True while the core is being torn down for good (destroyCore asked to deregister, the
     * session waits to be cleaned up); false when the core is unreachable.
     */
    public final boolean isExiting() {
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    return core.dieRequested;
                }
            }
        }
        return false;
    }

    /**
     * Stops the endless alert tone if it is still playing. Returns true when an alert was active
     * (and is now cleared); false when none was, or the core is unreachable.
     */
    public final boolean clearAlertState() {
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                // Each link from callManager to its audio is checked, so a missing call manager or
                // audio object gives false instead of failing.
                if (core != null && core.callManager != null && core.callManager.audio != null
                        && core.callManager.audio.endlessAlertActive) {
                    // Both arguments false; the method returns true only after this call, so true
                    // means an alert was found active and switched off.
                    core.callManager.audio.setEndlessAlert(false, false);
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isConnected() {
        Boolean bool = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    // The core answers with a Boolean; when the core is unreachable the result is
                    // false.
                    Boolean connected = core.isConnected();
                    bool = connected;
                }
            }
        }

        if (bool == null) {
            return false;
        } else {
            return (boolean) bool;
        }
    }

    // True when the current session state is none of the target states
    public final boolean isInTargetState() {
        // Example: session state 0 matches an entry, so the result is false. State 7 matches none
        // and the result is true. An unreachable core also yields false, because bool stays null.
        Boolean bool = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    Integer[] targetStates = this.targetStates;
                    bool = true;
                    for (Integer i : targetStates) {
                        int stateId = i;
                        // The session state is read again on every iteration instead of once
                        // before the loop.
                        int state = core.getSessionState();
                        if (stateId == state) {
                            bool = false;
                            break;
                        }
                    }
                }
            }
        }

        if (bool == null) {
            return false;
        } else {
            return (boolean) bool;
        }
    }

    /**
     * Hands out the core's call session object itself (the same one getCallCount reads), or null
     * when the core is unreachable.
     */
    public final ListController getState() {
        ListController controller = null;
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    controller = core.callSession;
                }
            }
        }

        return controller;
    }

    /**
     * Both the provider's configuration and the core service's own configuration are consulted.
     * The first only gates the lookup, while the second supplies featureKeys, whose slot 0 must be
     * true.
     */
    public final boolean isLocationEnabled() {
        boolean enabled = false;
        Boolean bool = null;
        int index = 0;
        Configuration config = getConfiguration();
        if (config != null) {
            boolean bound = ESChatServiceConnection.bound;
            if (bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    CoreServiceManager core = binder.service.coreManager;
                    if (core != null) {
                        FeatureStatus featureStatus = core.featureStatus;
                        Debugger.i("ESCFeat", "getFeatureLocation");
                        Configuration config2 = featureStatus.service.getConfiguration();
                        // The && chain short-circuits, so featureKeys is indexed only when the
                        // service supports location and config2 is non-null.
                        bool = featureStatus.service.locationSupported && config2 != null
                                && config2.featureKeys[index];
                    }
                }
            }
            if (bool != null) {
                enabled = bool;
            }
        }

        return enabled;
    }

    /**
     * A map is offered only when location is supported and featureKeys slot 1 is set. The app's
     * manifest must also carry a Google Maps API key meta-data entry. Example: on a Telo580P with
     * all of these true, the result is still false.
     */
    public final boolean isMapEnabled() {
        boolean enabled = false;
        Boolean bool = null;

        int index = 1;
        Configuration config = getConfiguration();
        if (config != null) {
            boolean bound = ESChatServiceConnection.bound;
            if (bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    CoreServiceManager core = binder.service.coreManager;
                    if (core != null) {
                        FeatureStatus featureStatus = core.featureStatus;
                        Configuration config2 = featureStatus.service.getConfiguration();
                        CoreServiceManager service = featureStatus.service;
                        boolean useableMap = false;
                        boolean isLocationSupported = service.locationSupported;
                        if (isLocationSupported) {
                            if (config2 != null) {
                                boolean[] featureKeys = config2.featureKeys;
                                boolean keyVal = featureKeys[index];
                                if (keyVal) {
                                    Context context = service.context;
                                    String mapKey = "com.google.android.geo.API_KEY";
                                    // Only the presence of the meta-data value matters; the key
                                    // itself is not read or checked further here.
                                    if (ContactNameFormatter.getMetaDataValue(context, mapKey) != null) {
                                        useableMap = true;
                                    }
                                }
                            }
                        }

                        // Maps are not offered on these platforms
                        if (useableMap) {
                            // The platform tunables object's concrete class identifies the device
                            // family, so the exclusion is an instanceof test against three
                            // platform classes.
                            PlatformTunables platform = this.uiTunables.getTunables();
                            if (platform instanceof Telo580P || platform instanceof TeloM5
                                    || platform instanceof ImpulseWirelessVM3) {
                                useableMap = false;
                            }
                        }

                        bool = useableMap;
                    }
                }
            }

            if (bool != null) {
                enabled = bool;
            }
        }
        return enabled;
    }

    /**
     * Reports the core's messaging feature flag. The result is false when the provider has no
     * configuration, the core is unreachable, or the flag is null.
     */
    public final boolean isFeatureReady() {
        boolean enabled = false;
        Boolean bool = null;
        Configuration config = getConfiguration();
        if (config != null) {
            boolean bound = ESChatServiceConnection.bound;
            if (bound) {
                ServiceBinder binder = ESChatServiceConnection.coreManager;
                if (binder != null) {
                    CoreServiceManager core = binder.service.coreManager;
                    if (core != null) {
                        FeatureStatus featureStatus = core.featureStatus;
                        Boolean messaging = featureStatus.isFeatureMessagingEnabled();
                        bool = messaging;
                    }
                }
            }

            if (bool != null) {
                enabled = bool;
            }
        }
        return enabled;
    }

    public final UnitObject startSync() {
        boolean bound = ESChatServiceConnection.bound;
        if (bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    CoreManager coreSession = core.coreSession;
                    // The inner EventTask is bound to this coreSession. Posting queues it on the
                    // session's event queue, so the sync runs asynchronously and INSTANCE means
                    // only that it was queued.
                    CoreManager.EventTask eventTask = coreSession.new EventTask();
                    coreSession.eventQueue.post(eventTask);
                    return UnitObject.INSTANCE;
                }
            }
        }

        return null;
    }

    /**
     * Reads through to the provider on each call; the facade keeps no configuration copy beyond
     * what the constructor used for appSwitcher.
     */
    public final Configuration getConfiguration() {
        return configurationManager.getConfiguration();
    }

    /**
     * The configured user id, or -1 when the provider has no configuration.
     */
    public final int getUserId() {
        Integer i;
        Configuration config = getConfiguration();
        if (config != null) {
            int userId = config.userId;
            i = userId;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * Returns an empty string instead of null when the configuration or its username is missing.
     */
    public final String getUsername() {
        String username;
        String str;
        Configuration config = getConfiguration();
        str = "";
        if (config != null) {
            username = config.username;
            if (username != null) {
                str = username;
            }
        }
        return str;
    }

    /**
     * Shorthand for isFeatureEnabled(FK_SHOW_CHANNELS), with the same false-on-missing-core rule.
     */
    public final boolean canShowChannels() {
        return isFeatureEnabled(FeatureKey.FK_SHOW_CHANNELS);
    }

    /**
     * With the recents screen (FK_SHOW_RECENT) the call screen takes the recents tab (key 4), as
     * CallNavigator swaps it in there; without it the call screen gets a tab of its own (key 5).
     */
    public final boolean isCallScreenInRecentsTab() {
        return canShowRecent();
    }

    /**
     * Shorthand for isFeatureEnabled(FK_SHOW_RECENT), with the same false-on-missing-core rule.
     */
    public final boolean canShowRecent() {
        return isFeatureEnabled(FeatureKey.FK_SHOW_RECENT);
    }
}
