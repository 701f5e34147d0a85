/*
 * Keeps the service configuration and the provision info in memory and stores each as encrypted
 * JSON in a private app file, config.enc and provision.enc, under its own keystore alias. Loading
 * reads the file, decrypts it and parses it; a missing key or unparsable data deletes the file so
 * the next load starts empty. getConfiguration fills the cache on first use, adjusts the loaded
 * values and compares the build version stamped by saveConfig in shared preferences with the
 * current one, zeroing the tokens on a mismatch. deleteConfig can first back up the last saved
 * config under a per-password file name, then clears the cache and tells the listener.
 */
package com.milalia.eptt.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.RealJsonParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import app.audio3.ChannelManager;
import app.audio3.CoreListener;
import app.call2.DispatchTask;
import app.core.DebugLog;
import app.core3.EcDsaKeyStore;
import logging.LogUtils;
import app.security.KeyStoreHelper;
import app.layout.AppUtils;

/**
 * Loads, saves and encrypts the service configuration and the provision configuration.
 */
public final class ConfigManager {

    private static final String TAGU = "CH";

    /**
     * The configuration parser taken from this object turns Configuration and ProvisionInfo into
     * JSON and back on every load and save.
     */
    public final RealJsonParser jsonParser;

    /**
     * In-memory cache filled by getConfiguration or readConfig and set to null by deleteConfig;
     * null means nothing is loaded.
     */
    public Configuration config;
    /**
     * Cleared by saveConfig, and only when the encrypted write succeeds.
     */
    public boolean configDirty = false;

    /**
     * Cache filled by loadProvisionConfig, also through getProvisionInfo, and dropped by
     * deleteProvisionConfig.
     */
    public Configuration.ProvisionInfo provisionInfo;
    /**
     * Checked by saveProvisionConfigIfDirty and cleared only after a successful
     * saveProvisionConfig, so a failed save is tried again on the next call.
     */
    public boolean provisionDirty = false;

    /**
     * deleteProvisionConfig and getConfiguration cast this to CoreServiceManager.ConfigListener,
     * and deleteConfig calls it without a null check, so it must be set to that type before those
     * methods run.
     */
    public ConfigListener listener;

    public final Context context;

    /**
     * Supplies the shared preferences that hold the saved build stamp, and the service whose
     * dispatcher notifyApplied uses.
     */
    public final ServiceStateManager prefsHolder;

    /**
     * Of these callbacks, this class itself calls only onConfigurationCleared.
     */
    public interface ConfigListener {
        void onConfigurationCleared();

        void onConfigurationChanged(Configuration config);

        void onSendDebugLog();
    }

    public ConfigManager(Context context, RealJsonParser realJsonParser, ServiceStateManager prefsHolder) {
        this.context = context;
        this.jsonParser = realJsonParser;
        this.prefsHolder = prefsHolder;
    }

    /**
     * Returns a parsed config without touching this.config; getConfiguration stores the result,
     * and deleteConfig uses it to read the saved copy for a backup. Returns null when the file is
     * absent, its key is missing or parsing fails; in the last two cases the file and the alias
     * are removed as well.
     */
    public final Configuration loadConfig(String filename) {
        // Read config.
        String config = readFile(filename);

        // If we have a something to decrypt, then we should also have a key. Otherwise, nuke it.
        if (config != null) {
            // A file without its key cannot be decrypted, so it is deleted and treated as absent.
            if (KeyStoreHelper.hasKey("config_key_json")) {
                // If decryption yields null, the no-config branch below returns null and the file
                // stays on disk.
                config = KeyStoreHelper.decryptString(config, "config_key_json");
            } else {
                Debugger.w(TAGU, "Config key not present. We can't decrypt. Nuke it.");
                KeyStoreHelper.removeKey("config_key_json");
                try {
                    context.deleteFile(filename);
                } catch (Exception e) {
                    // Ignore.
                }
                config = null;
            }
        }

        if (config != null) {
            Debugger.s(TAGU, "ConfigJSON: " + config);
            Configuration newConfig = jsonParser.getConfigurationParser().parseConfigurationFile(config);
            // A parse failure deletes both file and key but still returns the null result, so
            // callers see the same null as for a missing file.
            if (newConfig == null) {
                Debugger.e(TAGU, "Exception parsing config json. Nuke it.");
                KeyStoreHelper.removeKey("config_key_json");
                try {
                    context.deleteFile(filename);
                } catch (Exception e) {
                    // Ignore.
                }
            }
            return newConfig;
        }

        Debugger.w(TAGU, "No config");
        return null;
    }

    /**
     * The backup must come before config.enc is deleted below, because it reads that file, and
     * before config is nulled, because the backup name uses config.password.
     */
    public final synchronized void deleteConfig() {
        Debugger.w(TAGU, "deleteConfig");
        context.deleteFile("configfile");

        // Only a config without OAuth settings is backed up, keyed by its activation code and without tokens.
        Configuration currConfig = this.config;
        // With no cached config, or one with OAuth settings, there is no backup and the provision
        // config is kept; config.enc is still deleted.
        if (currConfig != null && currConfig.oauthConfig == null) {
            // false keeps the private key file; only provision.enc and the cached provision info
            // go.
            deleteProvisionConfig(false);
            Debugger.w(TAGU, "Attempt backupConfig, config==null?" + (this.config == null ? "Yes" : "No"));
            if (this.config != null) {
                Debugger.s(TAGU, "Attempt backupConfig for activationCode: " + this.config.password);
                // Takes the last saved copy from disk, not the in-memory config, so changes that
                // were never saved are not backed up.
                Configuration lastGoodConfig = loadConfig("config.enc");
                if (lastGoodConfig != null) {
                    // Zero tokens are the values getConfiguration sets when it forces a config
                    // update, so a restored backup will not carry stale tokens.
                    lastGoodConfig.userToken = 0;
                    lastGoodConfig.globalToken = 0;

                    String json = jsonParser.getConfigurationParser().asJsonString(lastGoodConfig);
                    if (json != null) {
                        // For example, password 1234 gives the file config.enc.1234, encrypted
                        // under the same config_key_json alias as the working file.
                        if (!writeConfig("config.enc." + this.config.password, json, "config_key_json")) {
                            Debugger.e(TAGU, "error backing up config file, save failed.");
                        }
                    } else {
                        Debugger.e(TAGU, "error backing up config file, json packer failed.");
                    }
                } else {
                    Debugger.e(TAGU, "error backing up config file, no config.");
                }
            }
        }
        // Runs on every path, after any backup has been written.
        context.deleteFile("config.enc");
        config = null;

        listener.onConfigurationCleared();
    }

    /**
     * Copies every shown parameter of the second sound profile into the first.
     * @param profile Profile to apply to.
     * @param applyprofile Profile to take the parameter values from.
     */
    public final synchronized void mergeSoundProfile(Configuration.SoundProfile profile, Configuration.SoundProfile applyprofile) {
        // Each parameter is copied only when the target's show flag is set; hidden parameters keep
        // their current value. All listed fields of both profiles must be non-null.
        Configuration.IntParameter volumeParam = profile.callVolume;
        if (volumeParam.show) {
            volumeParam.use = applyprofile.callVolume.use;
        }

        Configuration.BooleanParameter rparam = profile.ringOnIncomingCall;
        if (rparam.show) {
            rparam.use = applyprofile.ringOnIncomingCall.use;
        }

        Configuration.BooleanParameter vparam = profile.vibrateOnIncomingCall;
        if (vparam.show) {
            vparam.use = applyprofile.vibrateOnIncomingCall.use;
        }

        Configuration.IntParameter tgparam = profile.toneGain;
        if (tgparam.show) {
            tgparam.use = applyprofile.toneGain.use;
        }

        Configuration.BooleanParameter grparam = profile.playGrantTone;
        if (grparam.show) {
            grparam.use = applyprofile.playGrantTone.use;
        }

        Configuration.BooleanParameter vgparam = profile.vibrateOnGrant;
        if (vgparam.show) {
            vgparam.use = applyprofile.vibrateOnGrant.use;
        }

        Configuration.BooleanParameter tparam = profile.playTakenTone;
        if (tparam.show) {
            tparam.use = applyprofile.playTakenTone.use;
        }

        Configuration.BooleanParameter irparam = profile.playIdleTone;
        if (irparam.show) {
            irparam.use = applyprofile.playIdleTone.use;
        }

        Configuration.BooleanParameter denyparam = profile.playDenyTone;
        if (denyparam.show) {
            denyparam.use = applyprofile.playDenyTone.use;
        }

        Configuration.BooleanParameter revokeparam = profile.playRevokeTone;
        if (revokeparam.show) {
            revokeparam.use = applyprofile.playRevokeTone.use;
        }

        Configuration.BooleanParameter lostparam = profile.playCallLostTone;
        if (lostparam.show) {
            lostparam.use = applyprofile.playCallLostTone.use;
        }

        Configuration.BooleanParameter busyparam = profile.playBusyBonk;
        if (busyparam.show) {
            busyparam.use = applyprofile.playBusyBonk.use;
        }

        // The value is copied as is, so the 2-to-5 headset remap done in getConfiguration is not
        // applied here.
        Configuration.IntParameter hsparam = profile.headsetType;
        if (hsparam.show) {
            hsparam.use = applyprofile.headsetType.use;
        }

        Configuration.BooleanParameter wlparam = profile.wakeLock;
        if (wlparam.show) {
            wlparam.use = applyprofile.wakeLock.use;
        }

        Configuration.IntParameter ceparam = profile.coloredElement;
        if (ceparam.show) {
            ceparam.use = applyprofile.coloredElement.use;
        }

        Configuration.BooleanParameter fveparam = profile.flashVisualElement;
        if (fveparam.show) {
            fveparam.use = applyprofile.flashVisualElement.use;
        }

        Configuration.BooleanParameter blparam = profile.blinkLed;
        if (blparam.show) {
            blparam.use = applyprofile.blinkLed.use;
        }

        Configuration.BooleanParameter bsparam = profile.blankScreen;
        if (bsparam.show) {
            bsparam.use = applyprofile.blankScreen.use;
        }

        Configuration.IntParameter vbparam = profile.volumeBoost;
        if (vbparam.show) {
            vbparam.use = applyprofile.volumeBoost.use;
        }

        Configuration.IntParameter rgparam = profile.ringGain;
        if (rgparam.show) {
            rgparam.use = applyprofile.ringGain.use;
        }

        Configuration.BooleanParameter pcsparam = profile.playChannelSounds;
        if (pcsparam.show) {
            pcsparam.use = applyprofile.playChannelSounds.use;
        }
    }

    /**
     * For one branded package only, takes the display name setting from the app's meta-data.
     */
    public final void applyDisplayNameOverride(Configuration config) {
        // Any other package name returns with the config unchanged.
        if (context.getPackageName().equals("com.amr.eptt.android")) {
            // The check is on the cached config while the write goes to the parameter;
            // getConfiguration passes this.config, so there the two are the same object.
            if (this.config != null) {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = ai.metaData;
                    // Bundle.getInt returns 0 when the key is absent; a null metaData bundle
                    // throws, and the catch below logs that and leaves the value as it was.
                    config.displayName.use = bundle.getInt("setting-displayName");
                } catch (Exception pne) {
                    Debugger.e(TAGU, "Fail Acme setting-displayName: " + this.config.displayName.use + ": " + pne);
                }
                // Logged whether or not the read succeeded.
                Debugger.w(TAGU, "Acme setting-displayName: " + this.config.displayName.use);
            }
        }
    }

    /**
     * The keystore alias config_key_json_provision is kept, so a later saveProvisionConfig reuses
     * it.
     */
    public final synchronized void deleteProvisionConfig(boolean alsoDeletePrivateKey) {
        AppUtils.logBoolean("deleteProvisionConfig: ", alsoDeletePrivateKey, TAGU);

        provisionInfo = null;
        context.deleteFile("provision.enc");
        // The key store is reached through the listener's coreServiceManager; when it is null the
        // private key file is left in place even if deletion was asked for.
        final EcDsaKeyStore privateKeystore = ((CoreServiceManager.ConfigListener) listener).coreServiceManager.logFilter;
        if (privateKeystore != null && alsoDeletePrivateKey) {
            try {
                privateKeystore.context.deleteFile("keyfileE");
            } catch (Exception e) {
                // Ignore.
            }
        }
    }

    // Write the file to disk, internally encrypted.
    public final boolean writeConfig(String filename, String config, String alias) {
        // Returns true only when the data was encrypted, written and flushed; an encryption
        // failure or any exception returns false.
        OutputStreamWriter oosw = null;
        try {
            Debugger.w(TAGU, "writeConfig filename = " + filename);
            Debugger.s(TAGU, "writeConfig data = " + config);
            Debugger.w(TAGU, "writeConfig alias = " + alias);

            if (!KeyStoreHelper.hasKey(alias)) {
                KeyStoreHelper.removeKey(alias);
            }

            // A null result returns before the file is opened, so an existing file on disk is left
            // untouched.
            config = KeyStoreHelper.encryptString(config, alias);
            if (config == null) {
                Debugger.e(TAGU, "Error encrypting " + filename);
                return false;
            }

            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing content of the file.
            oosw = new OutputStreamWriter(context.openFileOutput(filename, 0));
            Debugger.i(TAGU, "writeConfig " + filename + " write length = " + config.length());
            oosw.write(config);
            oosw.flush();
            // The data is flushed before true is returned. A failure in the finally block's close
            // is ignored.
            return true;
        } catch (Exception e) {
            Debugger.e(TAGU, "writeConfig failure");
            DebugLog.exception(e);
        } finally {
            // Runs on success and failure alike; a flush or close error is swallowed, so the
            // result already chosen stands.
            if (oosw != null) {
                try {
                    oosw.flush();
                    oosw.close();
                } catch (Exception ioe) {
                    // Ignore.
                }
            }
        }

        return false;
    }

    /**
     * Later calls return the cached object without repeating any of the load-time steps. A failed
     * load leaves config null, so the next call tries again.
     */
    public final synchronized Configuration getConfiguration() {

        if (config == null) {
            config = loadConfig("config.enc");
            if (config != null) {

                applyDisplayNameOverride(config);

                // Headset type 2 is replaced by 5.
                if (config.headsetSoundProfile.headsetType.use == 2) {
                    config.headsetSoundProfile.headsetType.use = 5;
                }

                // The build number is only logged; the decision below uses the version string
                // alone.
                int newConfigBuildNumber = prefsHolder.prefs.getInt("newConfigBuildNumber", -1);
                String newConfigBuildVersion = prefsHolder.prefs.getString("newConfigBuildVersion", null);

                int cmp;
                // Only equality matters later, so the sign of cmp is not used. For example, arrays
                // {3,3,3,2100} and {3,3,3,2113} first differ at the last index, n is -13 and cmp
                // becomes -1, which triggers the mismatch path.
                int[] nVer = AppUtils.parseVersionParts(newConfigBuildVersion);
                int[] vi = AppUtils.parseVersionParts("3.3.3.2113");
                if ((nVer != null) && (vi != null) && (nVer.length == vi.length)) {
                    cmp = 0;
                    for (int i = 0; i < nVer.length; i++) {
                        int n = nVer[i] - vi[i];
                        if (n > 0) {
                            cmp = 1;
                            break;
                        } else if (n < 0) {
                            cmp = -1;
                            break;
                        }
                    }
                } else if ((nVer != null) && (vi != null)) {
                    // Arrays of different length always count as a mismatch, even if one is a
                    // prefix of the other.
                    cmp = nVer.length - vi.length;
                } else if (nVer != null) {
                    cmp = 1;
                } else {
                    // A null parse of the stored version, or of both, counts as a mismatch.
                    cmp = -1;
                }

                // The tokens are zeroed only in memory; the stamp in preferences changes only
                // after a successful saveConfig, so until then every fresh load repeats this.
                if (cmp != 0) {
                    Debugger.w(TAGU, "Version number mismatch. Force config update. " + newConfigBuildVersion + " != 3.3.3.2113");
                    config.userToken = 0;
                    config.globalToken = 0;
                    Debugger.w(TAGU, "doConfigVersionChangeCheck: " + newConfigBuildNumber + ", " + config + ", " + provisionInfo);
                }

                printConfig();     // Dump current config info.

                // This runs only on the load that fills the cache, not on cached calls.
                final CoreServiceManager.ConfigListener configListener = (CoreServiceManager.ConfigListener) listener;
                configListener.coreServiceManager.updateErrorBits(0, 4);
                configListener.coreServiceManager.updateNotification();
            }
        }

        return config;
    }

    // Reads and decrypts the config file into the current config. Returns the JSON, or null if it cannot be read.
    public final synchronized String readConfig(String file) {
        Debugger.i(TAGU, "readConfig from " + file);
        String data = readFile(file);

        // if we have data to decrypt, then we should also have a key. Otherwise, nuke it.
        if (data != null) {
            Debugger.i(TAGU, "Read new config. Try to decrypt it.");
            if (KeyStoreHelper.hasKey("config_key_json")) {
                data = KeyStoreHelper.decryptString(data, "config_key_json");
            } else {
                Debugger.i(TAGU, "config key not present. We can't decrypt. Nuke it.");
                KeyStoreHelper.removeKey("config_key_json");
                try {
                    context.deleteFile(file);
                } catch (Exception e) {
                    // Ignore.
                }
                data = null;
            }
        }

        if (data != null) {
            // Unlike loadConfig, this replaces this.config directly, with null when parsing fails.
            // The decrypted JSON is still returned, so a non-null result does not mean the config
            // was set.
            config = jsonParser.getConfigurationParser().parseConfigurationFile(data);
            if (config == null) {
                Debugger.e(TAGU, "Exception parsing provision json. Nuke it.");
                KeyStoreHelper.removeKey("config_key_json");
                try {
                    context.deleteFile(file);
                } catch (Exception e) {
                    // Ignore.
                }
            }
        } else {
            Debugger.w(TAGU, "No config");
            // Also clears the cached config when the file is absent or could not be decrypted.
            config = null;
        }
        return data;
    }

    /**
     * Not synchronized itself; while provisionInfo stays null, each call tries loading again
     * through the synchronized loadProvisionConfig.
     */
    public final Configuration.ProvisionInfo getProvisionInfo() {
        if (provisionInfo == null) {
            loadProvisionConfig();
        }
        return provisionInfo;
    }

    // Reads a private file into one string, without line breaks. Returns null if it cannot be read.
    public final String readFile(String path) {
        String fileData = null;

        try {
            // A missing file throws FileNotFoundException, which is logged at info level and gives
            // null.
            InputStream inputStream = context.openFileInput(path);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line terminators, so the lines are joined with nothing between
                // them.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                fileData = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Debugger.i(TAGU, "config file does not exist: " + path);
        } catch (Exception e) {
            Debugger.e(TAGU, "error reading config file: " + e.toString());
        }

        return fileData;
    }

    public final void printConfig() {
        int newConfigBuildNumber = prefsHolder.prefs.getInt("newConfigBuildNumber", -1);
        Debugger.i(TAGU, "printConfig (ConfigBuildNumber: " + newConfigBuildNumber + ")");

        if (config != null) {
            Debugger.s(TAGU, "username: " + config.username);
            Debugger.s(TAGU, "userToken: " + config.userToken);
            Debugger.s(TAGU, "serverName: " + config.serverName);
            Debugger.s(TAGU, "serverPort: " + config.serverPort);
            Debugger.s(TAGU, "serverUrl: " + config.serverUrl);
            Debugger.s(TAGU, "listUrl: " + config.listUrl);
            Debugger.s(TAGU, "configUrl: " + config.configUrl);
            Debugger.s(TAGU, "globalToken: " + config.globalToken);
            Debugger.s(TAGU, "callPriority: " + (config.callPriority == null ? "null" : config.callPriority));

            // Assumes featureKeys has at least 26 entries and featureKeyInts at least 7; shorter
            // arrays throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 26; i++) {
                Debugger.s(TAGU, "FeatureKey[" + i + "] " + FeatureKey.getName(i) + ": " + config.featureKeys[i]);
            }

            for (int i = 0; i < 7; i++) {
                Debugger.s(TAGU, "FeatureKeyInt[" + i + "] " + FeatureKeyInt.getName(i) + ": " + config.featureKeyInts[i]);
            }

            // These three values must be non-null, since toString is called on them directly.
            Debugger.s(TAGU, "pushToReady: " + config.enablePushToReady.toString());
            Debugger.s(TAGU, "idlePingTimeout: " + config.idlePingTimeout.toString());
            Debugger.s(TAGU, "satellitePrimingTimeout: " + config.satellitePrimingTimeout.toString());

            Configuration.EmergencyCall ec = config.emergencyCall;
            Debugger.i(TAGU, "emergencyCall: " + ec);
            if (ec != null) {
                Debugger.s(TAGU, "emergencyCall: params: " + ec.groupId + ", " + ec.holdTimeStart + ", " + ec.holdTimeCancel + ", " + ec.initiateCall);
            }
        }

    }

    /**
     * Follows the same read, decrypt, parse and delete steps as readConfig, but for provision.enc
     * under its own alias, and stores the result in provisionInfo. Returns the decrypted JSON,
     * which can be non-null even when parsing failed.
     */
    public final synchronized String loadProvisionConfig() {

        String provision = readFile("provision.enc");

        // if we have data to decrypt, then we should also have a key. Otherwise, nuke it.
        if (provision != null) {
            Debugger.i(TAGU, "Read new provision config. Try to decrypt it.");
            if (KeyStoreHelper.hasKey("config_key_json_provision")) {
                provision = KeyStoreHelper.decryptString(provision, "config_key_json_provision");
            } else {
                Debugger.i(TAGU, "Provision key not present. We can't decrypt. Nuke it.");
                KeyStoreHelper.removeKey("config_key_json_provision");
                try {
                    context.deleteFile("provision.enc");
                } catch (Exception e) {
                    // Ignore.
                }
                provision = null;
            }
        }

        if (provision != null) {
            provisionInfo = jsonParser.getConfigurationParser().parseProvisionConfigFile(provision);
            if (provisionInfo == null) {
                Debugger.e(TAGU, "Exception parsing provision json. Nuke it.");
                KeyStoreHelper.removeKey("config_key_json_provision");
                try {
                    context.deleteFile("provision.enc");
                } catch (Exception e) {
                    // Ignore.
                }
            }
        } else {
            Debugger.w(TAGU, "No provision config");
            provisionInfo = null;
        }

        return provision;
    }

    public final void saveConfig() {
        Debugger.i(TAGU, "saveConfig");

        // With no cached config nothing is written and the dirty flag is left as it was.
        if (config != null) {
            // write new config file to working directory
            final boolean success = writeConfig("config.enc",
                    jsonParser.getConfigurationParser().asJsonString(config),
                    "config_key_json"
            );

            if (success) {
                // Set latest config version to current version.

                SharedPreferences.Editor prefEditor = prefsHolder.prefs.edit();
                // Stamps the same version string that getConfiguration compares against, so a
                // config saved here passes that check on the next load.
                prefEditor.putInt("newConfigBuildNumber", 2113);
                prefEditor.apply();

                // A second editor is used; each apply() commits its value on its own,
                // asynchronously.
                prefEditor = prefsHolder.prefs.edit();
                prefEditor.putString("newConfigBuildVersion", "3.3.3.2113");
                prefEditor.apply();

                configDirty = false;
            }
        } else {
            Debugger.w(TAGU, "No config to be saved");
        }
    }

    public final void saveProvisionConfig() {
        Debugger.i(TAGU, "saveProvisionConfig");
        // The dirty flag is cleared only when writeConfig reports success.
        final boolean success = writeConfig("provision.enc",
                jsonParser.getConfigurationParser().asJsonString(provisionInfo),
                "config_key_json_provision"
        );

        if (success) {
            provisionDirty = false;
        }
    }

    // only save if something was changed.
    public final void saveProvisionConfigIfDirty() {
        LogUtils.logBoolean(new StringBuilder("saveProvisionConfigIfDirty="), provisionDirty, TAGU);
        if (provisionDirty) {
            saveProvisionConfig();
        }
    }

    /**
     * Tells the core listeners (the screens) that this configuration is now in force; each gets
     * it on the service looper, as after a default-callee reset.
     */
    public final void notifyApplied(Configuration config) {
        ChannelManager dispatcher = prefsHolder.service.moManager;
        CoreListener[] listeners;
        // The list is copied under the listeners lock, so listeners added or removed while posting
        // do not affect this pass.
        synchronized (dispatcher.listeners) {
            listeners = dispatcher.listeners.toList().toArray(new CoreListener[0]);
        }
        for (CoreListener listener : listeners) {
            // Each listener gets its own task holding the same config instance, run later on the
            // dispatcher's handler rather than on the calling thread.
            dispatcher.handler.post(new DispatchTask(listener, config, 6));
        }
    }
}
