/*
 * Holds one client's settings: login and server details, feature flag arrays, versioned parameters
 * and four sound profiles, all as public fields with starting values set by the instance
 * initializer and the constructor. isValid checks that the connection fields needed to log in are
 * filled. copyWithVersionCompare merges another, newly built Configuration into this one in place.
 * It overwrites plain fields outright and takes each versioned parameter only when its version is
 * newer and its value lies in an allowed range. The nested Parameter classes and SoundProfile
 * carry that compare-and-take logic.
 */
package com.milalia.eptt.core.common;

import app.core.DebugLog;

/**
 * A mutable settings holder with public fields. A current instance is normally kept and updated
 * through copyWithVersionCompare, which reads a second instance built with the same defaults, so
 * defaults here apply to both sides of a merge.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class Configuration {

    // Values for displayName; copyWithVersionCompare only takes values from 0 to 4, the range
    // DISPLAY_NAME_USERNAME to DISPLAY_NAME_FIRST_ONLY, so a new constant outside it is dropped
    // unless that range grows too.
    public static final int DISPLAY_NAME_USERNAME = 0;
    public static final int DISPLAY_NAME_FIRST_SPACE_LAST = 1;
    public static final int DISPLAY_NAME_LAST_COMMA_FIRST = 2;
    public static final int DISPLAY_NAME_LAST_ONLY = 3;
    public static final int DISPLAY_NAME_FIRST_ONLY = 4;

    // Values for callPriority; the merge takes 0 to 3, from CALL_PRIORITY_NONE to
    // CALL_PRIORITY_CURRENT, and ignores anything else.
    public static final int CALL_PRIORITY_NONE = 0;
    public static final int CALL_PRIORITY_PTT = 1;
    public static final int CALL_PRIORITY_VOICE = 2;
    public static final int CALL_PRIORITY_CURRENT = 3;

    // Values for a sound profile's coloredElement; SoundProfile.mergeFrom takes only 0 to 2.
    public static final int EMERGENCY_CALL_VISUAL_ELEMENT_NONE = 0;
    public static final int EMERGENCY_CALL_VISUAL_ELEMENT_STATUS_BAR = 1;
    public static final int EMERGENCY_CALL_VISUAL_ELEMENT_BACKGROUND = 2;

    // Values for a sound profile's headsetType; SoundProfile.mergeFrom takes 0 to 5, exactly this
    // set, so adding a type also means widening that range.
    public static final int HEADSET_TYPE_TOGGLE = 0;
    public static final int HEADSET_TYPE_TWO_PULSE = 1;
    public static final int HEADSET_TYPE_DELAY = 2;
    public static final int HEADSET_TYPE_BLUETOOTH_SPP = 3;
    public static final int HEADSET_TYPE_BLUETOOTH_LE = 4;
    public static final int HEADSET_TYPE_NONE = 5;

    // allowedScreenOrientations is merged in the range 1 to 3, so besides these two values, 3 (1 |
    // 2) is also accepted.
    public static final int ALLOWED_SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int ALLOWED_SCREEN_ORIENTATION_LANDSCAPE = 2;

    // Bounds for QosInfo.jitterBufferDuration: an incoming value outside 40 to 10000 is ignored
    // and the old one kept, and 320 is the value a new QosInfo starts with.
    public static final int JITTER_BUFFER_MILLISECONDS_MIN = 40;
    public static final int JITTER_BUFFER_MILLISECONDS_DEFAULT = 320;
    public static final int JITTER_BUFFER_MILLISECONDS_MAX = 10000;

    // Starting value of dwellTimer; the merge takes any value from 0 to Integer.MAX_VALUE.
    public static final int DWELL_TIMER_DEFAULT = 0;

    @SuppressWarnings("unused")
    public int configUpdaterVersion;
    public String username; // Login username
    public int userId; // User ID
    public String password; // Login password

    // A new instance holds 0 in both tokens, which fails isValid when tokens are required, since
    // that check needs both above 0.
    public int globalToken; // Global token
    public int userToken; // User token
    public String serverName; // Server host/IP address
    public String serverNameB; // Server host/IP address of B server
    // isValid rejects a port of 0, the value a new instance holds.
    public int serverPort; // Server port
    public String serverUrl;
    // Unlike the other URLs, a merge keeps the current listUrl when the incoming one is null.
    public String listUrl; // URL to get user list from
    public String configUrl;

    public String customTileUrl;
    public String mapViewUrl;
    public int protocolVersion; // Protocol version

    public String firstname; // User first name
    public String lastname; // User last name
    public int departmentId; // Department id
    public String department; // Department name
    public String customer; // Customer name
    public String certificate = null; // Optional certificate
    public String certBundle = null; // Optional certificate bundle

    // copyWithVersionCompare copies exactly 26 flags and 7 ints from the other instance with
    // System.arraycopy, so both arrays must keep at least these lengths or the copy throws. Flags
    // are indexed by FeatureKey constants.
    public boolean[] featureKeys = new boolean[26]; // Array of feature keys
    public int[] featureKeyInts = new int[7];
    {
        // Instance initializer: it runs for every new Configuration before the constructor body,
        // so both the current and the incoming instance start with these flags; any flag not set
        // here stays false.
        featureKeys[FeatureKey.FK_REPORT_LOCATION] = true;
        featureKeys[FeatureKey.FK_SHOW_MAP] = true;
        featureKeys[FeatureKey.FK_ALLOW_USER_DEACTIVATE] = true;
        featureKeys[FeatureKey.FK_ALLOW_LM_CONTACTS] = true;
        featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS] = true;
        featureKeys[FeatureKey.FK_MESSAGING] = true;
        featureKeys[FeatureKey.FK_ALLOW_LOCATION_DISABLE] = false;
        featureKeys[FeatureKey.FK_FORCE_DUTY_MODE] = false;
        featureKeys[FeatureKey.FK_SHOW_CONTACTS] = true;
        featureKeys[FeatureKey.FK_SHOW_GROUPS] = true;
        featureKeys[FeatureKey.FK_SHOW_RECENT] = true;
        featureKeys[FeatureKey.FK_SHOW_SETTINGS] = true;
        featureKeys[FeatureKey.FK_ALLOW_REFRESH] = true;
        featureKeys[FeatureKey.FK_ALLOW_DND] = true;
        featureKeys[FeatureKey.FK_LOC_TRACKING_ENABLED] = false;
        featureKeys[FeatureKey.FK_SEND_DEBUG_LOG] = false;
        featureKeys[FeatureKey.FK_ALLOW_CALL_BLOCK] = true; // Call blocking in single channel isolation
        featureKeys[FeatureKey.FK_SHOW_CHANNELS] = false;
        featureKeys[FeatureKey.FK_SINGLE_CHANNEL_ISOLATION] = false; // single channel isolation
        featureKeys[FeatureKey.FK_DEFAULT_CALLEE_AUTO_SELECT] = false;

        // Entries of featureKeyInts not assigned here hold 0, the int array default.
        featureKeyInts[0] = 5;
        featureKeyInts[1] = 255;
        featureKeyInts[2] = 10;
        featureKeyInts[4] = 0;
        featureKeyInts[FeatureKeyInt.FKI_DEBUG_FILTER] = 31;
        featureKeyInts[6] = 0;
    }
    // Each versioned parameter takes (version, show, value). All start at version 0, so any
    // incoming parameter with version 1 or higher replaces the default in a merge, while version 0
    // never does.
    public BooleanParameter showAppOnPtt = new BooleanParameter(0, true, true);
    public BooleanParameter startOnPowerUp = new BooleanParameter(0, false, true);
    public BooleanParameter foregroundAppOnFlip = new BooleanParameter(0, true, true);
    public BooleanParameter closeOnFlip = new BooleanParameter(0, true, false);
    public BooleanParameter startCallWithSpeaker = new BooleanParameter(0, true, true);
    public BooleanParameter allowBluetooth = new BooleanParameter(0, true, false);
    public BooleanParameter activateDndInSilentMode = new BooleanParameter(0, true, false);
    public BooleanParameter activateDndInVibrateMode = new BooleanParameter(0, true, false);
    // Merged in the range -1 to Integer.MAX_VALUE, so -1 is accepted alongside the non-negative
    // ring times.
    public IntParameter alertCallRingTime = new IntParameter(0, true, 30);
    public BooleanParameter missedCallEndlessAlert = new BooleanParameter(0, true, false);
    // Starts at CALL_PRIORITY_VOICE (2).
    public IntParameter callPriority = new IntParameter(0, true, CALL_PRIORITY_VOICE);
    public BooleanParameter foregroundAppOnIncomingCall = new BooleanParameter(0, true, true);
    public BooleanParameter enableSurveillanceCall = new BooleanParameter(0, true, false);
    public IntParameter surveillanceCallBrightness = new IntParameter(0, true, 50);
    public BooleanParameter disableSoftPtt = new BooleanParameter(0, true, false);
    // Starts with show false and the username form.
    public IntParameter displayName = new IntParameter(0, false, DISPLAY_NAME_USERNAME);
    // Callee type and id are not merged one by one; copyWithVersionCompare takes them as a pair.
    public IntParameter defaultCalleeType = new IntParameter(0, true, 0);
    public IntParameter defaultCalleeId = new IntParameter(0, true, 0);
    // String parameters start as empty strings rather than null.
    public StringParameter appSwitcher = new StringParameter(0, false, "");
    public StringParameter requestToTalkTarget = new StringParameter(0, false, "");
    public BooleanParameter bluetoothAlwaysOn = new BooleanParameter(0, true, false);
    // Starts as portrait only (1).
    public IntParameter allowedScreenOrientations = new IntParameter(0, true, ALLOWED_SCREEN_ORIENTATION_PORTRAIT);
    public BooleanParameter lockSplitScreenSlider = new BooleanParameter(0, true, true);
    public IntParameter dwellTimer = new IntParameter(0, true, DWELL_TIMER_DEFAULT);
    public BooleanParameter blockPttStartWhenInBackground = new BooleanParameter(0, true, false);
    public BooleanParameter enablePushToReady = new BooleanParameter(0, true, false);
    // idlePingTimeout and satellitePrimingTimeout are merged with plain mergeFrom, so any newer
    // value is taken without a range check.
    public IntParameter idlePingTimeout = new IntParameter(0, true, 120);
    public IntParameter satellitePrimingTimeout = new IntParameter(0, true, 3);
    // Optional sections start null. A merge replaces messageTemplates and callTimers only when the
    // incoming ones are non-null, and it recreates or clears emergencyCall. It creates qosInfo
    // only when needed.
    public String[] messageTemplates = null;
    // copyWithVersionCompare does not copy provisionInfo, so it keeps whatever was assigned to
    // this instance.
    public ProvisionInfo provisionInfo = null;
    public OauthConfig oauthConfig = null;
    public EmergencyCall emergencyCall = null;
    public QosInfo qosInfo = null;
    public CallTimers[] callTimers = null;
    public String platformUserTunables = null;
    // A merge overwrites this with the incoming value even when that is null.
    public String encoding = "iso-latin-1";
    /** How channel calls are cast, when the configuration names it (logged by the channel screen). */
    public String castType = null;

    // Set in the constructor. SoundProfile.mergeFrom reads every parameter field of both profiles,
    // so each profile here must have all its fields assigned.
    public SoundProfile defaultSoundProfile;
    public SoundProfile headsetSoundProfile;
    public SoundProfile emergencyInitiatorSoundProfile;
    public SoundProfile emergencyReceiverSoundProfile;

    // Builds the four sound profiles, all at version 0 with the same values with two exceptions.
    // The headset profile uses 50 for toneGain and ringGain, and both emergency profiles ring on
    // incoming calls.
    public Configuration() {
        defaultSoundProfile = new SoundProfile();
        defaultSoundProfile.show = true;
        defaultSoundProfile.callVolume = new IntParameter(0, true, 25);
        defaultSoundProfile.ringOnIncomingCall = new BooleanParameter(0, true, false);
        defaultSoundProfile.vibrateOnIncomingCall = new BooleanParameter(0, true, false);
        defaultSoundProfile.toneGain = new IntParameter(0, true, 100);
        defaultSoundProfile.playGrantTone = new BooleanParameter(0, true, true);
        defaultSoundProfile.vibrateOnGrant = new BooleanParameter(0, true, false);
        defaultSoundProfile.playTakenTone = new BooleanParameter(0, true, false);
        defaultSoundProfile.playIdleTone = new BooleanParameter(0, true, false);
        defaultSoundProfile.playDenyTone = new BooleanParameter(0, true, true);
        defaultSoundProfile.playRevokeTone = new BooleanParameter(0, true, true);
        defaultSoundProfile.playCallLostTone = new BooleanParameter(0, true, true);
        defaultSoundProfile.playBusyBonk = new BooleanParameter(0, true, true);
        defaultSoundProfile.headsetType = new IntParameter(0, true, HEADSET_TYPE_NONE);
        defaultSoundProfile.wakeLock = new BooleanParameter(0, true, true);
        defaultSoundProfile.coloredElement = new IntParameter(0, false, EMERGENCY_CALL_VISUAL_ELEMENT_STATUS_BAR);
        defaultSoundProfile.flashVisualElement = new BooleanParameter(0, false, true);
        defaultSoundProfile.blinkLed = new BooleanParameter(0, false, true);
        defaultSoundProfile.blankScreen = new BooleanParameter(0, false, false);
        defaultSoundProfile.volumeBoost = new IntParameter(0, true, 0);
        defaultSoundProfile.ringGain = new IntParameter(0, true, 100);
        defaultSoundProfile.playChannelSounds = new BooleanParameter(0, true, true);
        defaultSoundProfile.playReadyTone = new BooleanParameter(0, true, true);

        // Same as the default profile except toneGain and ringGain are 50 instead of 100.
        headsetSoundProfile = new SoundProfile();
        headsetSoundProfile.show = true;
        headsetSoundProfile.callVolume = new IntParameter(0, true, 25);
        headsetSoundProfile.ringOnIncomingCall = new BooleanParameter(0, true, false);
        headsetSoundProfile.vibrateOnIncomingCall = new BooleanParameter(0, true, false);
        headsetSoundProfile.toneGain = new IntParameter(0, true, 50);
        headsetSoundProfile.playGrantTone = new BooleanParameter(0, true, true);
        headsetSoundProfile.vibrateOnGrant = new BooleanParameter(0, true, false);
        headsetSoundProfile.playTakenTone = new BooleanParameter(0, true, false);
        headsetSoundProfile.playIdleTone = new BooleanParameter(0, true, false);
        headsetSoundProfile.playDenyTone = new BooleanParameter(0, true, true);
        headsetSoundProfile.playRevokeTone = new BooleanParameter(0, true, true);
        headsetSoundProfile.playCallLostTone = new BooleanParameter(0, true, true);
        headsetSoundProfile.playBusyBonk = new BooleanParameter(0, true, true);
        headsetSoundProfile.headsetType = new IntParameter(0, true, HEADSET_TYPE_NONE);
        headsetSoundProfile.wakeLock = new BooleanParameter(0, true, true);
        headsetSoundProfile.coloredElement = new IntParameter(0, false, EMERGENCY_CALL_VISUAL_ELEMENT_STATUS_BAR);
        headsetSoundProfile.flashVisualElement = new BooleanParameter(0, false, true);
        headsetSoundProfile.blinkLed = new BooleanParameter(0, false, true);
        headsetSoundProfile.blankScreen = new BooleanParameter(0, false, false);
        headsetSoundProfile.volumeBoost = new IntParameter(0, true, 0);
        headsetSoundProfile.ringGain = new IntParameter(0, true, 50);
        headsetSoundProfile.playChannelSounds = new BooleanParameter(0, true, true);
        headsetSoundProfile.playReadyTone = new BooleanParameter(0, true, true);

        // Same as the default profile except ringOnIncomingCall starts true.
        emergencyInitiatorSoundProfile = new SoundProfile();
        emergencyInitiatorSoundProfile.show = true;
        emergencyInitiatorSoundProfile.callVolume = new IntParameter(0, true, 25);
        emergencyInitiatorSoundProfile.ringOnIncomingCall = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.vibrateOnIncomingCall = new BooleanParameter(0, true, false);
        emergencyInitiatorSoundProfile.toneGain = new IntParameter(0, true, 100);
        emergencyInitiatorSoundProfile.playGrantTone = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.vibrateOnGrant = new BooleanParameter(0, true, false);
        emergencyInitiatorSoundProfile.playTakenTone = new BooleanParameter(0, true, false);
        emergencyInitiatorSoundProfile.playIdleTone = new BooleanParameter(0, true, false);
        emergencyInitiatorSoundProfile.playDenyTone = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.playRevokeTone = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.playCallLostTone = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.playBusyBonk = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.headsetType = new IntParameter(0, true, HEADSET_TYPE_NONE);
        emergencyInitiatorSoundProfile.wakeLock = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.coloredElement = new IntParameter(0, false, EMERGENCY_CALL_VISUAL_ELEMENT_STATUS_BAR);
        emergencyInitiatorSoundProfile.flashVisualElement = new BooleanParameter(0, false, true);
        emergencyInitiatorSoundProfile.blinkLed = new BooleanParameter(0, false, true);
        emergencyInitiatorSoundProfile.blankScreen = new BooleanParameter(0, false, false);
        emergencyInitiatorSoundProfile.volumeBoost = new IntParameter(0, true, 0);
        emergencyInitiatorSoundProfile.ringGain = new IntParameter(0, true, 100);
        emergencyInitiatorSoundProfile.playChannelSounds = new BooleanParameter(0, true, true);
        emergencyInitiatorSoundProfile.playReadyTone = new BooleanParameter(0, true, true);

        // Same starting values as the emergency initiator profile.
        emergencyReceiverSoundProfile = new SoundProfile();
        emergencyReceiverSoundProfile.show = true;
        emergencyReceiverSoundProfile.callVolume = new IntParameter(0, true, 25);
        emergencyReceiverSoundProfile.ringOnIncomingCall = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.vibrateOnIncomingCall = new BooleanParameter(0, true, false);
        emergencyReceiverSoundProfile.toneGain = new IntParameter(0, true, 100);
        emergencyReceiverSoundProfile.playGrantTone = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.vibrateOnGrant = new BooleanParameter(0, true, false);
        emergencyReceiverSoundProfile.playTakenTone = new BooleanParameter(0, true, false);
        emergencyReceiverSoundProfile.playIdleTone = new BooleanParameter(0, true, false);
        emergencyReceiverSoundProfile.playDenyTone = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.playRevokeTone = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.playCallLostTone = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.playBusyBonk = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.headsetType = new IntParameter(0, true, HEADSET_TYPE_NONE);
        emergencyReceiverSoundProfile.wakeLock = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.coloredElement = new IntParameter(0, false, EMERGENCY_CALL_VISUAL_ELEMENT_STATUS_BAR);
        emergencyReceiverSoundProfile.flashVisualElement = new BooleanParameter(0, false, true);
        emergencyReceiverSoundProfile.blinkLed = new BooleanParameter(0, false, true);
        emergencyReceiverSoundProfile.blankScreen = new BooleanParameter(0, false, false);
        emergencyReceiverSoundProfile.volumeBoost = new IntParameter(0, true, 0);
        emergencyReceiverSoundProfile.ringGain = new IntParameter(0, true, 100);
        emergencyReceiverSoundProfile.playChannelSounds = new BooleanParameter(0, true, true);
        emergencyReceiverSoundProfile.playReadyTone = new BooleanParameter(0, true, true);
    }

    // True for any non-null castType, an empty string included.
    public boolean isCastType() {
        return castType != null;
    }

    // Checks only the login and server fields: no token or user id requirement.
    public boolean isValid() {
        return isValid(false, false);
    }

    // Like isValid(), optionally also requiring both tokens to be positive.
    public boolean isValid(boolean requireTokens) {
        return isValid(requireTokens, false);
    }

    // Returns false at the first failed check, in this order: user id (if required), username,
    // serverName, serverPort, serverUrl, then tokens (if required). Example: username "a",
    // serverName "h", serverPort 0 gives false before serverUrl is looked at. With requireTokens,
    // globalToken 5 and userToken 0 gives false.
    public boolean isValid(boolean requireTokens, boolean requireUserId) {
        if (requireUserId && userId == 0) {
            return false;
        }
        if (username == null || username.length() == 0) {
            return false;
        }
        if (serverName == null || serverName.length() == 0) {
            return false;
        }
        if (serverPort == 0) {
            return false;
        }
        if (serverUrl == null || serverUrl.length() == 0) {
            return false;
        }
        if (requireTokens) {
            if (globalToken <= 0 || userToken <= 0) {
                return false;
            }
        }
        return true;
    }

    // Merges newConf into this instance in place. Identity and server fields, feature arrays and a
    // few strings are overwritten outright. Versioned parameters go through mergeFrom or
    // mergeFromInRange, and optional sections follow their own null rules. newConf's sound
    // profiles and parameter objects are read without null checks, so they must be set.
    public void copyWithVersionCompare(Configuration newConf) {

        // These fields are overwritten unconditionally, so a null or 0 in newConf replaces the
        // current value.
        this.encoding = newConf.encoding;

        this.username = newConf.username;
        this.userId = newConf.userId;
        this.password = newConf.password;

        this.firstname = newConf.firstname;
        this.lastname = newConf.lastname;
        this.departmentId = newConf.departmentId;
        this.department = newConf.department;
        this.customer = newConf.customer;
        this.userToken = newConf.userToken;
        this.serverName = newConf.serverName;
        this.serverNameB = newConf.serverNameB;
        this.serverPort = newConf.serverPort;
        this.serverUrl = newConf.serverUrl;
        // Only listUrl is guarded: a null incoming list URL keeps the current one.
        if(newConf.listUrl != null) {
            this.listUrl = newConf.listUrl;
        }
        this.configUrl = newConf.configUrl;

        this.customTileUrl = newConf.customTileUrl;
        this.mapViewUrl = newConf.mapViewUrl;

        this.protocolVersion = newConf.protocolVersion;
        this.configUpdaterVersion = newConf.configUpdaterVersion;
        this.globalToken = newConf.globalToken;
        this.certificate = newConf.certificate;
        this.certBundle = newConf.certBundle;

        // Feature flags and ints are replaced as a whole, with no version compare.
        System.arraycopy(newConf.featureKeys, 0, this.featureKeys,
                0, 26);
        System.arraycopy(newConf.featureKeyInts, 0, this.featureKeyInts,
                0, 7);

        // Checked on the incoming flags after the copy, so isolation always forces call blocking
        // on here. Example: incoming isolation true and call block false leaves this instance with
        // call block true.
        if (newConf.featureKeys[FeatureKey.FK_SINGLE_CHANNEL_ISOLATION] && !newConf.featureKeys[FeatureKey.FK_ALLOW_CALL_BLOCK]) {
            DebugLog.debug(2, "CONF: Single channel isolation on but call blocking off. Turn on.");
            this.featureKeys[FeatureKey.FK_ALLOW_CALL_BLOCK] = true;
        }

        // Copied field by field into a fresh object, so later changes to newConf.oauthConfig do
        // not reach this one. Unlike emergencyCall, a null incoming oauthConfig leaves the current
        // one in place.
        if (newConf.oauthConfig != null) {
            this.oauthConfig = new OauthConfig();
            this.oauthConfig.oauthUrl = newConf.oauthConfig.oauthUrl;
            this.oauthConfig.accessUrl = newConf.oauthConfig.accessUrl;
            this.oauthConfig.configUrl = newConf.oauthConfig.configUrl;
        }

        // Each parameter compares versions on its own; an incoming version equal to or lower than
        // the current one is ignored. Example: current version 2 and incoming version 2 keeps the
        // current value.
        this.showAppOnPtt.mergeFrom(newConf.showAppOnPtt);
        this.startOnPowerUp.mergeFrom(newConf.startOnPowerUp);
        this.foregroundAppOnFlip.mergeFrom(newConf.foregroundAppOnFlip);
        this.closeOnFlip.mergeFrom(newConf.closeOnFlip);
        this.startCallWithSpeaker.mergeFrom(newConf.startCallWithSpeaker);
        this.allowBluetooth.mergeFrom(newConf.allowBluetooth);
        this.activateDndInSilentMode.mergeFrom(newConf.activateDndInSilentMode);
        this.activateDndInVibrateMode.mergeFrom(newConf.activateDndInVibrateMode);
        // The range check comes before the version compare, so a newer version with an
        // out-of-range value is dropped entirely and the current value and version stay. Example:
        // incoming callPriority use 4 at version 9 is ignored.
        this.alertCallRingTime.mergeFromInRange(newConf.alertCallRingTime, -1, Integer.MAX_VALUE);
        this.missedCallEndlessAlert.mergeFrom(newConf.missedCallEndlessAlert);
        this.callPriority.mergeFromInRange(newConf.callPriority, CALL_PRIORITY_NONE, CALL_PRIORITY_CURRENT);
        this.foregroundAppOnIncomingCall.mergeFrom(newConf.foregroundAppOnIncomingCall);
        this.enableSurveillanceCall.mergeFrom(newConf.enableSurveillanceCall);
        this.surveillanceCallBrightness.mergeFromInRange(newConf.surveillanceCallBrightness, 0, 100);
        this.disableSoftPtt.mergeFrom(newConf.disableSoftPtt);
        this.displayName.mergeFromInRange(newConf.displayName, DISPLAY_NAME_USERNAME, DISPLAY_NAME_FIRST_ONLY);

        // Callee type and id are taken over together
        if ((newConf.defaultCalleeType.version > this.defaultCalleeType.version) ||
                (newConf.defaultCalleeId.version > this.defaultCalleeId.version)) {
            // The pair is taken when either part has a newer version, provided the type is 0 or 1
            // and the id is not negative. Both parts are then overwritten, versions included, even
            // if one of them is older. Example: current type v3 and id v3; incoming type v2 use 1
            // and id v4 use 7 gives type use 1 at v2 and id 7 at v4.
            if ((newConf.defaultCalleeType.use == 0 || newConf.defaultCalleeType.use == 1) &&
                    newConf.defaultCalleeId.use >= 0) {
                this.defaultCalleeType.show = newConf.defaultCalleeType.show;
                this.defaultCalleeType.use = newConf.defaultCalleeType.use;
                this.defaultCalleeType.version = newConf.defaultCalleeType.version;
                this.defaultCalleeId.show = newConf.defaultCalleeId.show;
                this.defaultCalleeId.use = newConf.defaultCalleeId.use;
                this.defaultCalleeId.version = newConf.defaultCalleeId.version;
            }
        }
        // String parameters have no range form; a newer version is taken even if its use is null.
        this.appSwitcher.mergeFrom(newConf.appSwitcher);
        this.requestToTalkTarget.mergeFrom(newConf.requestToTalkTarget);
        this.bluetoothAlwaysOn.mergeFrom(newConf.bluetoothAlwaysOn);
        // Takes 1 to 3 only; see ALLOWED_SCREEN_ORIENTATION_PORTRAIT and LANDSCAPE.
        this.allowedScreenOrientations.mergeFromInRange(newConf.allowedScreenOrientations, 1, 3);
        this.lockSplitScreenSlider.mergeFrom(newConf.lockSplitScreenSlider);
        // Any non-negative dwell time is taken; a negative one is dropped with its version.
        this.dwellTimer.mergeFromInRange(newConf.dwellTimer, 0, Integer.MAX_VALUE);
        this.blockPttStartWhenInBackground.mergeFrom(newConf.blockPttStartWhenInBackground);
        this.enablePushToReady.mergeFrom(newConf.enablePushToReady);
        this.idlePingTimeout.mergeFrom(newConf.idlePingTimeout);
        this.satellitePrimingTimeout.mergeFrom(newConf.satellitePrimingTimeout);

        // A new array holding the same String references; a null incoming list keeps the current
        // templates, while an empty one replaces them with an empty array.
        if (newConf.messageTemplates != null) {
            this.messageTemplates = new String[newConf.messageTemplates.length];
            System.arraycopy(newConf.messageTemplates, 0, this.messageTemplates,
                    0, this.messageTemplates.length);
        }

        // An incoming emergencyCall is merged into the current one, or into a new one with default
        // values. A null incoming one clears the current section.
        if (newConf.emergencyCall != null) {
            if (this.emergencyCall == null) {
                this.emergencyCall = new EmergencyCall();
            }
            // groupId is a public field that may have been set to null; recreating it gives the
            // merge below a target.
            if (this.emergencyCall.groupId == null) {
                this.emergencyCall.groupId = new IntParameter(0, false, 0);
            }
            // Group ids must be non-negative, and both hold times must be 0 to 10000; values
            // outside are dropped together with their version.
            this.emergencyCall.groupId.mergeFromInRange(newConf.emergencyCall.groupId, 0,
                    Integer.MAX_VALUE);
            this.emergencyCall.holdTimeStart.mergeFromInRange(newConf.emergencyCall.holdTimeStart,
                    0, 10000);
            this.emergencyCall.holdTimeCancel.mergeFromInRange(newConf.emergencyCall.holdTimeCancel,
                    0, 10000);
            this.emergencyCall.initiateCall.mergeFrom(newConf.emergencyCall.initiateCall);
        } else {
            this.emergencyCall = null; // Clear if not present
        }

        // QoS values have no versions: every in-range value overwrites the current one, and an
        // out-of-range value is skipped field by field. Example: incoming voiceToS 300 keeps the
        // previous value, which is 0 for a newly created QosInfo.
        if (newConf.qosInfo != null) {
            if (this.qosInfo == null) {
                this.qosInfo = new QosInfo();
            }
            // ToS values must be 0 to 255, the range of one byte.
            if (newConf.qosInfo.signalingToS >= 0 && newConf.qosInfo.signalingToS <= 255) {
                this.qosInfo.signalingToS = newConf.qosInfo.signalingToS;
            }
            if (newConf.qosInfo.voiceToS >= 0 && newConf.qosInfo.voiceToS <= 255) {
                this.qosInfo.voiceToS = newConf.qosInfo.voiceToS;
            }
            if (newConf.qosInfo.jitterBufferDuration >= JITTER_BUFFER_MILLISECONDS_MIN &&
                    newConf.qosInfo.jitterBufferDuration <= JITTER_BUFFER_MILLISECONDS_MAX) {
                this.qosInfo.jitterBufferDuration = newConf.qosInfo.jitterBufferDuration;
            }
        }

        // A new array, but the CallTimers elements themselves are the same objects as in newConf.
        if (newConf.callTimers != null) {
            this.callTimers = new CallTimers[newConf.callTimers.length];
            System.arraycopy(newConf.callTimers, 0, this.callTimers, 0, this.callTimers.length);
        }

        // Overwritten even with null.
        this.platformUserTunables = newConf.platformUserTunables;


        // Each profile merges into the current profile object, which this instance keeps.
        this.defaultSoundProfile.mergeFrom(newConf.defaultSoundProfile);
        this.headsetSoundProfile.mergeFrom(newConf.headsetSoundProfile);
        this.emergencyInitiatorSoundProfile.mergeFrom(newConf.emergencyInitiatorSoundProfile);
        this.emergencyReceiverSoundProfile.mergeFrom(newConf.emergencyReceiverSoundProfile);

    }

    @SuppressWarnings("unused")
    public static class Parameter {
        public boolean show;
        public int version;

        /**
         * i is the version and b the show flag.
         */
        public Parameter(int i, boolean b) {
            this.version = i;
            this.show = b;
        }

        /**
         * A null source leaves show false and version 0.
         */
        public Parameter(Parameter other) {
            if (other != null) {
                this.show = other.show;
                this.version = other.version;
            }
        }

        @Override
        @SuppressWarnings("StringBufferReplaceableByString")
        public String toString() {
            // Formats as "version / show", e.g. "3 / true".
            return new StringBuilder().append(version).append(" / ").
                    append(show).toString();
        }
    }

    // Versioned int setting; use is the value in effect.
    public static class IntParameter extends Parameter {
        public int use;

        /**
         * i is the version, b the show flag and i1 the value.
         */
        public IntParameter(int i, boolean b, int i1) {
            super(i, b);
            this.use = i1;
        }

        /**
         * A null source leaves version 0, show false and use 0.
         */
        public IntParameter(IntParameter other) {
            super(other);
            if (other != null) {
                this.use = other.use;
            }
        }

        // Takes over the other value only if it has a newer version
        public void mergeFrom(IntParameter other) {
            // The compare is strict: an equal version is ignored, so re-merging the same
            // configuration changes nothing.
            if (other != null && other.version > this.version) {
                this.show = other.show;
                this.version = other.version;
                this.use = other.use;
            }
        }

        /**
         * Both bounds are inclusive. An out-of-range use leaves this parameter unchanged even when
         * the version is newer. other.use is read before mergeFrom's null check, so other must not
         * be null here.
         */
        public void mergeFromInRange(IntParameter other, int min, int max) {
            if (other.use < min || other.use > max) {
                return;
            }
            mergeFrom(other);
        }

        @Override
        public String toString() {
            // Formats as "version / show / use", e.g. "2 / false / 30".
            return super.toString() + " / " + use;
        }
    }

    // Versioned boolean setting; use is the value in effect. It has no range form of merge.
    public static class BooleanParameter extends Parameter {
        public boolean use;

        /**
         * i is the version, b the show flag and b1 the value.
         */
        public BooleanParameter(int i, boolean b, boolean b1) {
            super(i, b);
            this.use = b1;
        }

        /**
         * A null source leaves version 0, show false and use false.
         */
        public BooleanParameter(BooleanParameter other) {
            super(other);
            if (other != null) {
                this.use = other.use;
            }
        }

        /**
         * Takes all three fields only when other has a strictly newer version.
         */
        public void mergeFrom(BooleanParameter other) {
            if (other != null && other.version > this.version) {
                this.show = other.show;
                this.version = other.version;
                this.use = other.use;
            }
        }

        @Override
        public String toString() {
            return super.toString() + " / " + use;
        }
    }

    // Versioned string setting; use may be null, and mergeFrom takes a null use as readily as any
    // other.
    public static class StringParameter extends Parameter {
        public String use;

        /**
         * i is the version, b the show flag and s the value.
         */
        public StringParameter(int i, boolean b, String s) {
            super(i, b);
            this.use = s;
        }

        /**
         * A null source leaves version 0, show false and use null.
         */
        public StringParameter(StringParameter other) {
            super(other);
            if (other != null) {
                this.use = other.use;
            }
        }

        /**
         * Takes all three fields only when other has a strictly newer version.
         */
        public void mergeFrom(StringParameter other) {
            if (other != null && other.version > this.version) {
                this.show = other.show;
                this.version = other.version;
                this.use = other.use;
            }
        }

        @Override
        public String toString() {
            // A null use prints as "null".
            return super.toString() + " / " + use;
        }
    }

    // QoS values with no versions; copyWithVersionCompare takes each one if it is in range.
    public static final class QosInfo {
        public int signalingToS = 0;
        public int voiceToS = 0;
        public int jitterBufferDuration = JITTER_BUFFER_MILLISECONDS_DEFAULT;
    }

    // Endpoint URLs; a merge copies these three strings into a fresh instance.
    public static class OauthConfig {
        public String oauthUrl = null;
        public String accessUrl = null;
        public String configUrl = null;
    }

    // Not read or written by copyWithVersionCompare.
    public static class ProvisionInfo {
        public String configUrl = null;
        public String deviceToken = null;
    }

    // Each new instance starts with hidden parameters at version 0. The 3000 hold times lie within
    // the 0 to 10000 range the merge allows.
    public static final class EmergencyCall {
        public IntParameter groupId = new IntParameter(0, false, 0);
        public IntParameter holdTimeStart = new IntParameter(0, false, 3000);
        public IntParameter holdTimeCancel = new IntParameter(0, false, 3000);
        public BooleanParameter initiateCall = new BooleanParameter(0, false, true);
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    public static final class SoundProfile {
        public boolean show;
        public IntParameter callVolume;
        public BooleanParameter ringOnIncomingCall;
        public BooleanParameter vibrateOnIncomingCall;
        public IntParameter toneGain;
        public BooleanParameter playGrantTone;
        public BooleanParameter vibrateOnGrant;
        public BooleanParameter playTakenTone;
        public BooleanParameter playIdleTone;
        public BooleanParameter playDenyTone;
        public BooleanParameter playRevokeTone;
        public BooleanParameter playCallLostTone;
        public BooleanParameter playBusyBonk;
        public IntParameter headsetType;
        public BooleanParameter wakeLock;
        public IntParameter coloredElement;
        public BooleanParameter flashVisualElement;
        public BooleanParameter blinkLed;
        public BooleanParameter blankScreen;
        public IntParameter volumeBoost;
        public IntParameter ringGain;
        public BooleanParameter playChannelSounds;
        public BooleanParameter playReadyTone;

        /**
         * show is overwritten unconditionally, and every other field goes through its versioned
         * merge. The range checks are inclusive: 0 to 100 for callVolume, toneGain and ringGain, 0
         * to 5 for headsetType, 0 to 2 for coloredElement and 0 to 120 for volumeBoost. other and
         * all its fields must be non-null.
         */
        public void mergeFrom(SoundProfile other) {
            this.show = other.show;
            this.callVolume.mergeFromInRange(other.callVolume, 0, 100);
            this.ringOnIncomingCall.mergeFrom(other.ringOnIncomingCall);
            this.vibrateOnIncomingCall.mergeFrom(other.vibrateOnIncomingCall);
            this.toneGain.mergeFromInRange(other.toneGain, 0, 100);
            this.playGrantTone.mergeFrom(other.playGrantTone);
            this.vibrateOnGrant.mergeFrom(other.vibrateOnGrant);
            this.playTakenTone.mergeFrom(other.playTakenTone);
            this.playIdleTone.mergeFrom(other.playIdleTone);
            this.playDenyTone.mergeFrom(other.playDenyTone);
            this.playRevokeTone.mergeFrom(other.playRevokeTone);
            this.playCallLostTone.mergeFrom(other.playCallLostTone);
            this.playBusyBonk.mergeFrom(other.playBusyBonk);
            this.headsetType.mergeFromInRange(other.headsetType, 0, 5);
            this.wakeLock.mergeFrom(other.wakeLock);
            this.coloredElement.mergeFromInRange(other.coloredElement, 0, 2);
            this.flashVisualElement.mergeFrom(other.flashVisualElement);
            this.blinkLed.mergeFrom(other.blinkLed);
            this.blankScreen.mergeFrom(other.blankScreen);
            this.volumeBoost.mergeFromInRange(other.volumeBoost, 0, 120);
            this.ringGain.mergeFromInRange(other.ringGain, 0, 100);
            this.playChannelSounds.mergeFrom(other.playChannelSounds);
            this.playReadyTone.mergeFrom(other.playReadyTone);
        }

        /**
         * Leaves every parameter null; Configuration's constructor fills them right after.
         */
        public SoundProfile() {
        }

        /**
         * Builds a new parameter object for each field, so the copy shares no parameter objects
         * with other. A null field in other becomes a parameter with version 0, show false and a
         * zero, false or null value.
         */
        public SoundProfile(SoundProfile other) {
            this.show = other.show;
            this.callVolume = new IntParameter(other.callVolume);
            this.ringOnIncomingCall = new BooleanParameter(other.ringOnIncomingCall);
            this.vibrateOnIncomingCall = new BooleanParameter(other.vibrateOnIncomingCall);
            this.toneGain = new IntParameter(other.toneGain);
            this.playGrantTone = new BooleanParameter(other.playGrantTone);
            this.vibrateOnGrant = new BooleanParameter(other.vibrateOnGrant);
            this.playTakenTone = new BooleanParameter(other.playTakenTone);
            this.playIdleTone = new BooleanParameter(other.playIdleTone);
            this.playDenyTone = new BooleanParameter(other.playDenyTone);
            this.playRevokeTone = new BooleanParameter(other.playRevokeTone);
            this.playCallLostTone = new BooleanParameter(other.playCallLostTone);
            this.playBusyBonk = new BooleanParameter(other.playBusyBonk);
            this.headsetType = new IntParameter(other.headsetType);
            this.wakeLock = new BooleanParameter(other.wakeLock);
            this.coloredElement = new IntParameter(other.coloredElement);
            this.flashVisualElement = new BooleanParameter(other.flashVisualElement);
            this.blinkLed = new BooleanParameter(other.blinkLed);
            this.blankScreen = new BooleanParameter(other.blankScreen);
            this.volumeBoost = new IntParameter(other.volumeBoost);
            this.ringGain = new IntParameter(other.ringGain);
            this.playChannelSounds = new BooleanParameter(other.playChannelSounds);
            this.playReadyTone = new BooleanParameter(other.playReadyTone);
        }

        @Override
        public String toString() {
            // One "name: version / show / use" line per field, each ending in a newline.
            return new StringBuilder()
                    .append("Show: ").append(show).append("\n")
                    .append("callVolume: ").append(callVolume).append("\n")
                    .append("ringOnIncomingCall: ").append(ringOnIncomingCall).append("\n")
                    .append("vibrateOnIncomingCall: ").append(vibrateOnIncomingCall).append("\n")
                    .append("toneGain: ").append(toneGain).append("\n")
                    .append("playGrantTone: ").append(playGrantTone).append("\n")
                    .append("vibrateOnGrant: ").append(vibrateOnGrant).append("\n")
                    .append("playTakenTone: ").append(playTakenTone).append("\n")
                    .append("playIdleTone: ").append(playIdleTone).append("\n")
                    .append("playDenyTone: ").append(playDenyTone).append("\n")
                    .append("playRevokeTone: ").append(playRevokeTone).append("\n")
                    .append("playCallLostTone: ").append(playCallLostTone).append("\n")
                    .append("playBusyBonk: ").append(playBusyBonk).append("\n")
                    .append("headsetType: ").append(headsetType).append("\n")
                    .append("wakeLock: ").append(wakeLock).append("\n")
                    .append("coloredElement: ").append(coloredElement).append("\n")
                    .append("flashVisualElement: ").append(flashVisualElement).append("\n")
                    .append("blinkLed: ").append(blinkLed).append("\n")
                    .append("blankScreen: ").append(blankScreen).append("\n")
                    .append("volumeBoost: ").append(volumeBoost).append("\n")
                    .append("ringGain: ").append(ringGain).append("\n")
                    .append("playChannelSounds: ").append(playChannelSounds).append("\n")
                    .append("playReadyTone: ").append(playReadyTone).append("\n")
                    .toString();
        }
    }
}
