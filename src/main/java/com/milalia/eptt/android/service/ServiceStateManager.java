/*
 * Keeps the user's service states (dnd, silent, location, duty mode) in memory and persists them
 * as one packed int in private preferences, keyed by the stored activation code. initServiceStates
 * restores or defaults these values, forces them into what the configuration's feature keys allow,
 * and derives userLocation. The setters change the in-memory states and call
 * service.updateCoreServiceStates(true). The constructor registers a DndFilterReceiver with a
 * ZenModeWatcher listener, and setImplicitDnd maps ringer mode and package suspension onto the
 * silent flag.
 */
package com.milalia.eptt.android.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;


import com.google.gson.Gson;
import com.milalia.eptt.android.common.AudioDevice;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.core.common.ServiceStates;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.Map;

import app.audio2.StateListener;
import app.audio3.DoNotDisturbUtil;
import app.audio3.ZenModeWatcher;

public final class ServiceStateManager {

    private static final String TAG = "SSSP";

    public final CoreServiceManager service;
    public final Context context;
    public final AudioManager audioManager;
    public final Handler handler;
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;

    public final ServiceStates serviceStates = new ServiceStates();
    /**
     * Stays 1 unless the duty-mode or location rules in initServiceStates or setDutyMode set it to
     * 0.
     */
    public int userLocation = 1;
    public DndFilterReceiver receiver;

    public ServiceStateManager(final CoreServiceManager service) {
        this.service = service;
        context = service.context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler(service.looper);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs = context.getSharedPreferences("eschat-prefs",
                Context.MODE_PRIVATE);

        Debugger.i(TAG, "Attempt to register ZenModeReceiver");
        // A failure here is logged and construction continues without the receiver.
        try {
            receiver = new DndFilterReceiver();
            ZenModeWatcher zenModeWatcher = new ZenModeWatcher(this);
            receiver.listeners.add(zenModeWatcher);
            context.registerReceiver(receiver, receiver.filter);
        } catch (final Exception e) {
            Debugger.e(TAG, "Attempt to register ZenModeReceiver failed: ", e);
        }
    }

    /**
     * Lists each entry as a newline-prefixed "key: value" line, with null values written as null;
     * an exception while reading ends the loop and returns what was built, and a null argument
     * returns an empty string.
     */
    public final String dumpPreferences(final SharedPreferences sharedPreferences) {
        String info;
        if (sharedPreferences != null) {
            final StringBuilder sb = new StringBuilder();
            try {
                final Map<String, ?> prefs = sharedPreferences.getAll();
                for (final Map.Entry<String, ?> entry : prefs.entrySet()) {
                    if (entry != null) {
                        sb.append("\n ").append(entry.getKey()).append(": ")
                                .append(entry.getValue() != null ? entry.getValue().toString() : null);
                    }
                }
            } catch (final Exception ex) {
                Debugger.w(TAG, "Fail getPackageInfoAsString: Internal: " + ex);
            }
            info = sb.toString();
        } else {
            info = "";
        }
        return info;
    }

    public final String prefKey(final String code) {
        return "serviceStates." + code;
    }

    /**
     * Unpacks bit 0 as dnd, bit 1 silent, bit 2 location, bit 3 dutyMode; a missing key reads as 0
     * and clears all four. Example: 13 (binary 1101) gives dnd 1, silent 0, location 1, dutyMode
     * 1.
     */
    public final void loadServiceStates(final ServiceStates states) {
        final String code = getActivationCode();
        if (code != null) {
            final int serviceStates = prefs.getInt(prefKey(code), 0);
            states.dnd = serviceStates & 0x1;
            states.silent = (serviceStates & 0x2) >> 1;
            states.location = (serviceStates & 0x4) >> 2;
            states.dutyMode = (serviceStates & 0x8) >> 3;
        }
    }

    /**
     * Stores the whole list as one JSON string under preferredAudioDevices; apply writes it
     * asynchronously.
     */
    public final void savePreferredAudioDevices(ArrayList<AudioDevice> audioDevices) {
        Debugger.i(TAG, "Save " + audioDevices.size() + " preferred devices");
        SharedPreferences.Editor editor = prefs.edit();
        String audiosJson = new Gson().toJson(audioDevices);
        Debugger.i(TAG, audiosJson);
        editor.putString("preferredAudioDevices", audiosJson);
        editor.apply();
    }

    /**
     * Persists first, then re-derives userLocation only when duty mode is forced or location
     * disable is not allowed (1 gives 1, any other value 0); the core update is posted to the
     * looper rather than run inline.
     */
    public final void setDutyMode(final int dutyMode) {
        serviceStates.dutyMode = dutyMode;
        saveServiceStates();

        final Configuration configuration = service.configManager.getConfiguration();
        if (configuration != null) {
            final boolean[] featureKeys = configuration.featureKeys;
            if (featureKeys[FeatureKey.FK_FORCE_DUTY_MODE] || !featureKeys[FeatureKey.FK_ALLOW_LOCATION_DISABLE]) {
                userLocation = dutyMode == 1 ? 1 : 0;
            }
        }
        handler.post(() -> service.updateCoreServiceStates(true));
    }

    /**
     * Never returns null: any string that fails the activation-code check, including a missing
     * one, becomes UNKNOWN, so every such install shares one states key.
     */
    public final String getActivationCode() {
        final String activationCode = prefs.getString("activationCode", null);
        return Helpers.isStringValidActivationCode(activationCode) ? activationCode : "UNKNOWN";
    }

    /**
     * Updates memory and the core synchronously but writes nothing to preferences;
     * saveServiceStates does that.
     */
    public final void setSilent(final int silent) {
        serviceStates.silent = silent;
        service.updateCoreServiceStates(true);
    }

    /**
     * Sets silent to 1 only when FK_ALLOW_DND is on and the ringer or do-not-disturb state
     * matches an enabled activateDnd option. A suspended package forces 1. setSilent runs only
     * when the value changes.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public final void setImplicitDnd(final int ringerMode) {
        // Example: FK_ALLOW_DND on, RINGER_MODE_SILENT and activateDndInSilentMode on give 1; with
        // an old silent of 0 that calls setSilent(1), while an old 1 leads to no call.
        final Configuration configuration = service.configManager.getConfiguration();

        final int oldSilentState = serviceStates.silent;
        int newSilentState;

        Debugger.i(TAG, "setImplicitDnd: old=" + oldSilentState + ", RM=" + ringerMode);

        boolean setImplicitDndOn = false;
        if (configuration != null && configuration.featureKeys[FeatureKey.FK_ALLOW_DND]) {
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                if (configuration.activateDndInVibrateMode.use) {
                    Debugger.i(TAG, "setImplictDndOn");
                    setImplicitDndOn = true;
                }
            } else {
                if (ringerMode == AudioManager.RINGER_MODE_SILENT ||
                        DoNotDisturbUtil.isDoNotDisturbEnabled(context)) {
                    if (configuration.activateDndInSilentMode.use) {
                        Debugger.i(TAG, "setImplictDndOn");
                        setImplicitDndOn = true;
                    }
                }
            }
        }
        newSilentState = setImplicitDndOn ? 1 : 0;

        // isPackageSuspended exists only from API level P, so older devices skip the suspension
        // override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && newSilentState == 0
                && context.getPackageManager().isPackageSuspended()) {
            Debugger.w(TAG, "setImplicitDndFromRingerMode: suspended");
            newSilentState = 1;
        }

        if (oldSilentState != newSilentState) {
            setSilent(newSilentState);
        }
    }

    /**
     * Returns bit 0 of the stored packed value, or 0 when nothing is stored.
     */
    public final int getStoredDnd() {
        int dnd = 0;
        if (hasStoredStates()) {
            dnd = prefs.getInt(prefKey(getActivationCode()), 0) & 0x1;
        }
        return dnd;
    }

    public final boolean hasStoredStates() {
        final String code = getActivationCode();
        // The default of -1 tells an absent key from a stored value of 0.
        return code != null && prefs.getInt(prefKey(code), -1) != -1;
    }

    /**
     * Zeroes all four states, then loads stored ones; with nothing stored getStoredDnd yields 0,
     * so dnd stays 0.
     */
    public final void initServiceStates() {
        final Configuration configuration = service.configManager.getConfiguration();
        serviceStates.dnd = 0;
        serviceStates.silent = 0;
        serviceStates.location = 0;
        serviceStates.dutyMode = 0;

        if (hasStoredStates()) {
            Debugger.i(TAG, "Loading service states");
            // Restore service states
            loadServiceStates(serviceStates);
        } else {
            Debugger.i(TAG, "No stored service states");
            serviceStates.dnd = getStoredDnd();
        }
        Debugger.i(TAG, "initServiceStates: loadServiceStates: " + serviceStates.dnd + ", " +
                serviceStates.silent + ", " + serviceStates.location + ", " + serviceStates.dutyMode +
                ", " +
                configuration);

        // When states are stored they are loaded again; otherwise duty mode and location default
        // to 1 before the feature rules run.
        if (hasStoredStates()) {
            loadServiceStates(serviceStates);
        } else {
            // Assume we are in duty/location status until told otherwise
            serviceStates.dutyMode = 1;
            serviceStates.location = 1;
        }

        boolean dutyModeFeatureEnabled = false;
        boolean locationFeatureEnabled = false;
        Configuration config = service.configManager.getConfiguration();
        if (config != null) {
            boolean[] featureKeys = config.featureKeys;
            dutyModeFeatureEnabled = featureKeys[FeatureKey.FK_FORCE_DUTY_MODE];
            locationFeatureEnabled = featureKeys[FeatureKey.FK_ALLOW_LOCATION_DISABLE];
        }

        // Enforce invalid states based on license/configuration
        if (!dutyModeFeatureEnabled) {
            serviceStates.dutyMode = 1;
        }
        if (!locationFeatureEnabled || (dutyModeFeatureEnabled && serviceStates.dutyMode == 1)) {
            serviceStates.location = 1;
        }
        if (dutyModeFeatureEnabled) {
            userLocation = serviceStates.dutyMode == 1 ? 1 : 0;
        } else if (locationFeatureEnabled) {
            userLocation = serviceStates.location;
        } else {
            userLocation = 1;
        }
        Debugger.i(TAG, "Init DutyMode=" + serviceStates.dutyMode + ", Location=" + serviceStates.location +
                ", userLocation=" + userLocation);
        // Silent survives only when FK_ALLOW_DND is enabled. Otherwise it is cleared.
        serviceStates.silent = configuration != null &&
                configuration.featureKeys[FeatureKey.FK_ALLOW_DND]
                ? serviceStates.silent : 0;
        // The adjusted states are written back before returning.
        saveServiceStates();
        Debugger.i(TAG, "initServiceStates: " + serviceStates.dnd + ", " +
                serviceStates.silent + ", " + serviceStates.location + ", "
                + serviceStates.dutyMode +
                ", " + configuration);
    }

    @SuppressLint("ApplySharedPref")
    public final void saveServiceStates() {
        final String code = getActivationCode();
        if (code != null) {
            SharedPreferences.Editor editor = prefs.edit();
            int serviceStates = 0;
            if (this.serviceStates != null) {
                serviceStates |= (this.serviceStates.dnd & 0x1);
                serviceStates |= (this.serviceStates.silent & 0x1) << 1;
                serviceStates |= (this.serviceStates.location & 0x1) << 2;
                serviceStates |= (this.serviceStates.dutyMode & 0x1) << 3;
            }
            editor.putInt(prefKey(code), serviceStates);
            editor.commit();
        }
    }

    /** The voice controller's keeper of saved state (the stored call volumes in prefs). */
    public final class ServiceStateListener implements StateListener {
        /**
         * Gives the listener the enclosing manager, and through it the preferences and service
         * states.
         */
        public final ServiceStateManager manager = ServiceStateManager.this;
    }

}
