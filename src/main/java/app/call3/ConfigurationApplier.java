/*
 * Applies a user-edited Configuration to the running service's active configuration. It reaches
 * the service's ConfigManager through the bound service connection. Under that manager's lock it
 * copies the allowed values, merges the four sound profiles, saves, notifies the manager's
 * listener and calls printConfig. The constructor only stores an AudioPlayerProvider, and all the
 * work happens in the onConfigurationChanged callback. That callback does nothing when the service
 * isn't bound or either manager reference is null.
 */
package app.call3;

import app.audio3.ServiceBinder;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.ConfigManager;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;
import app.config.AudioPlayerProvider;

public final class ConfigurationApplier implements AudioPlayerProvider.ConfigurationListener {

    /**
     * Inside onConfigurationChanged the name configManager means a local ConfigManager that
     * shadows this field, so any edit there that needs this provider must write
     * this.configManager.
     */
    public AudioPlayerProvider configManager;

    public ConfigurationApplier(AudioPlayerProvider configurationManager) {
        configManager = configurationManager;
    }

    // Copies every setting the user may change (show == true) from the given configuration into the
    // service's active configuration, then saves it and notifies the listener.
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // If any of the three guards below fails, the call ends silently, so a change made while
        // the service isn't bound or has no core manager is dropped and not applied later by this
        // method.
        if (ESChatServiceConnection.bound) {
            ServiceBinder serviceBinder = ESChatServiceConnection.coreManager;
            if (serviceBinder != null) {
                CoreServiceManager coreServiceManager = serviceBinder.service.coreManager;

                if (coreServiceManager != null) {
                    ConfigManager configManager = coreServiceManager.configManager;
                    // The lock is held across copying, merging, saving, listener notification and
                    // printConfig. Other code that synchronizes on this ConfigManager therefore
                    // sees either the old configuration or the fully updated and saved one, and
                    // the listener callback runs while the lock is still held.
                    synchronized (configManager) {
                        // With no active configuration there is nothing to write into, so the
                        // incoming values are discarded after the log line.
                        if (configManager.config == null) {
                            Debugger.e("CH", "No config to update");
                        } else {
                            // config is the live object the service uses, so each assignment below
                            // changes its settings directly. The show flag is read from this
                            // active config and never from the incoming one, so the service
                            // decides what the user may change. For example, if
                            // startOnPowerUp.show is false, an incoming startOnPowerUp.use of true
                            // is ignored and the old value stays.
                            Configuration config = configManager.config;
                            Configuration.BooleanParameter showAppOnPtt = config.showAppOnPtt;
                            if (showAppOnPtt.show) {
                                showAppOnPtt.use = configuration.showAppOnPtt.use;
                            }

                            Configuration.BooleanParameter startOnPowerUp = config.startOnPowerUp;
                            if (startOnPowerUp.show) {
                                startOnPowerUp.use = configuration.startOnPowerUp.use;
                            }

                            Configuration.BooleanParameter foregroundAppOnFlip = config.foregroundAppOnFlip;
                            if (foregroundAppOnFlip.show) {
                                foregroundAppOnFlip.use = configuration.foregroundAppOnFlip.use;
                            }

                            Configuration.BooleanParameter closeOnFlip = config.closeOnFlip;
                            if (closeOnFlip.show) {
                                closeOnFlip.use = configuration.closeOnFlip.use;
                            }

                            Configuration.BooleanParameter startCallWithSpeaker = config.startCallWithSpeaker;
                            if (startCallWithSpeaker.show) {
                                startCallWithSpeaker.use = configuration.startCallWithSpeaker.use;
                            }

                            Configuration.BooleanParameter allowBluetooth = config.allowBluetooth;
                            if (allowBluetooth.show) {
                                allowBluetooth.use = configuration.allowBluetooth.use;
                            }

                            Configuration.BooleanParameter activateDndInSilentMode = config.activateDndInSilentMode;
                            if (activateDndInSilentMode.show) {
                                activateDndInSilentMode.use = configuration.activateDndInSilentMode.use;
                            }

                            Configuration.BooleanParameter activateDndInVibrateMode = config.activateDndInVibrateMode;
                            if (activateDndInVibrateMode.show) {
                                activateDndInVibrateMode.use = configuration.activateDndInVibrateMode.use;
                            }

                            // Int, String and Boolean parameters follow the same rule: only use is
                            // copied, and show itself is never taken from the incoming
                            // configuration.
                            Configuration.IntParameter alertCallRingTime = config.alertCallRingTime;
                            if (alertCallRingTime.show) {
                                alertCallRingTime.use = configuration.alertCallRingTime.use;
                            }

                            Configuration.BooleanParameter missedCallEndlessAlert = config.missedCallEndlessAlert;
                            if (missedCallEndlessAlert.show) {
                                missedCallEndlessAlert.use = configuration.missedCallEndlessAlert.use;
                            }

                            if (config.callPriority.show) {
                                Configuration.IntParameter callPriority = config.callPriority;
                                callPriority.use = configuration.callPriority.use;
                            }

                            Configuration.BooleanParameter foregroundAppOnIncomingCall = config.foregroundAppOnIncomingCall;
                            if (foregroundAppOnIncomingCall.show) {
                                foregroundAppOnIncomingCall.use = configuration.foregroundAppOnIncomingCall.use;
                            }

                            Configuration.BooleanParameter enableSurveillanceCall = config.enableSurveillanceCall;
                            if (enableSurveillanceCall.show) {
                                enableSurveillanceCall.use = configuration.enableSurveillanceCall.use;
                            }

                            Configuration.IntParameter surveillanceCallBrightness = config.surveillanceCallBrightness;
                            if (surveillanceCallBrightness.show) {
                                surveillanceCallBrightness.use = configuration.surveillanceCallBrightness.use;
                            }

                            Configuration.BooleanParameter disableSoftPtt = config.disableSoftPtt;
                            if (disableSoftPtt.show) {
                                disableSoftPtt.use = configuration.disableSoftPtt.use;
                            }

                            Configuration.IntParameter displayName = config.displayName;
                            if (displayName.show) {
                                displayName.use = configuration.displayName.use;
                            }

                            // defaultCalleeType is copied under the defaultCalleeId flag without
                            // checking its own show flag, so the callee id and its type are
                            // updated together or not at all.
                            if (config.defaultCalleeId.show) {
                                Configuration.IntParameter defaultCalleeId = config.defaultCalleeId;
                                defaultCalleeId.use = configuration.defaultCalleeId.use;

                                config.defaultCalleeType.use = configuration.defaultCalleeType.use;
                            }

                            Configuration.StringParameter appSwitcher = config.appSwitcher;
                            if (appSwitcher.show) {
                                appSwitcher.use = configuration.appSwitcher.use;
                            }

                            Configuration.StringParameter requestToTalkTarget = config.requestToTalkTarget;
                            if (requestToTalkTarget.show) {
                                requestToTalkTarget.use = configuration.requestToTalkTarget.use;
                            }

                            Configuration.BooleanParameter bluetoothAlwaysOn = config.bluetoothAlwaysOn;
                            if (bluetoothAlwaysOn.show) {
                                bluetoothAlwaysOn.use = configuration.bluetoothAlwaysOn.use;
                            }

                            Configuration.IntParameter allowedScreenOrientations = config.allowedScreenOrientations;
                            if (allowedScreenOrientations.show) {
                                allowedScreenOrientations.use = configuration.allowedScreenOrientations.use;
                            }

                            Configuration.BooleanParameter lockSplitScreenSlider = config.lockSplitScreenSlider;
                            if (lockSplitScreenSlider.show) {
                                lockSplitScreenSlider.use = configuration.lockSplitScreenSlider.use;
                            }

                            Configuration.IntParameter dwellTimer = config.dwellTimer;
                            if (dwellTimer.show) {
                                dwellTimer.use = configuration.dwellTimer.use;
                            }

                            // Sound profiles are merged without any show check.
                            // configManager.config is the same object as config here, so all four
                            // merges target the live configuration, each paired with the matching
                            // incoming profile.
                            configManager.mergeSoundProfile(config.defaultSoundProfile, configuration.defaultSoundProfile);
                            configManager.mergeSoundProfile(configManager.config.headsetSoundProfile, configuration.headsetSoundProfile);
                            configManager.mergeSoundProfile(configManager.config.emergencyInitiatorSoundProfile, configuration.emergencyInitiatorSoundProfile);
                            configManager.mergeSoundProfile(configManager.config.emergencyReceiverSoundProfile, configuration.emergencyReceiverSoundProfile);
                            // Saving comes after every copy and merge so the stored configuration
                            // includes all of them, and before the listener is notified.
                            configManager.saveConfig();

                            // The listener is invoked through a cast to
                            // CoreServiceManager.ConfigListener, so the manager's listener must be
                            // of that type. It receives the live configuration object that was
                            // just saved.
                            ConfigManager.ConfigListener listener = configManager.listener;
                            Configuration currentConfig = configManager.config;
                            ((CoreServiceManager.ConfigListener) listener).onConfigurationChanged(currentConfig);

                            configManager.printConfig();
                        }
                    }
                }
            }
        }
    }
}
