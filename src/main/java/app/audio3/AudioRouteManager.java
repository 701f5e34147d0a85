/*
 * Keeps an ordered, persisted list of audio routes (the first entries are the preferred ones) and
 * tells a listener which route is in use. The constructor registers for platform device add/remove
 * callbacks and asks for the Bluetooth headset profile proxy. Each add or remove rebuilds the list
 * from the current outputs, merges it with the saved order from preferences and pushes it to
 * voiceAudio through notifyDevicesChanged. The headset proxy arrives later through
 * onServiceConnected and is used by findBluetoothAddress. Listener updates are posted to the
 * handler built on the service looper, so listeners run on that thread.
 */
package app.audio3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.google.gson.Gson;
import com.milalia.eptt.android.common.AudioDevice;
import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.UserTunables;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ServiceStateManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKeyInt;
import com.milalia.eptt.jcommon.Debugger;

import app.core.TimerTypes;
import app.injection.CallbackDispatcher;
import app.audio.VoiceAudioController;
import app.core3.AlarmTimerManager;
import app.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio device path manager.
 */
public final class AudioRouteManager extends AudioDeviceCallback implements BluetoothProfile.ServiceListener {

    /**
     * Receives a snapshot array of the device list whenever the in-use flags are recomputed; null
     * means nobody is told.
     */
    public AudioDeviceListener deviceListener = null;

    /**
     * The reference to service manager.
     */
    public final CoreServiceManager service;
    /**
     * Shared audio controller: it supplies the platform AudioManager, the current output and input
     * devices and the recorder, and receives the preferred-device order.
     */
    public final VoiceAudioController voiceAudio;
    /**
     * Built on the service looper; listener calls and the expiry cleanup are posted here.
     */
    public final Handler handler;
    /**
     * Timer service used by scheduleExpiry; it is the service's debugDirProvider.
     */
    public final AlarmTimerManager scheduler;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Headset profile proxy; null until onServiceConnected delivers it and again after
     * onServiceDisconnected.
     */
    public BluetoothHeadset bluetoothHeadset = null;

    /**
     * The list of devices.
     */
    public ArrayList<AudioDevice> devices;

    /**
     * Non-null only while the 60-second timer from scheduleExpiry is armed; the expiry cleanup
     * sets it back to null.
     */
    public TimerTypes.TimerTask2 expiryTask;

    /**
     * Reset to 0 each time the expiry timer is armed.
     */
    public int retryCount = 0;

    /**
     * When false, buildDeviceList leaves the built-in earpiece out of the list even if the
     * platform reports it.
     */
    public boolean earpieceEnabled = true;

    public static final int DEFAULT_MODE = AudioManager.MODE_NORMAL;

    /**
     * Instantiates a new Audio manager.
     *
     * @param service Service manager
     */
    public AudioRouteManager(CoreServiceManager service, VoiceAudioController voiceAudio) {

        this.service = service;

        this.voiceAudio = voiceAudio;

        // Created first because updateInUseState, which buildDeviceList's callers reach, posts to
        // this handler.
        this.handler = new Handler(service.looper);

        // Device add and remove callbacks arrive on voiceAudio.handler, not on this class's own
        // handler.
        voiceAudio.audioManager.registerAudioDeviceCallback(this, voiceAudio.handler);

        // The initial list is built once from the devices present now; later changes come only
        // through the add/remove callbacks.
        devices = buildDeviceList();

        voiceAudio.setPreferredDevices(devices);

        // The callback owns this instance, so voiceAudio can call back into this class when
        // devices change.
        voiceAudio.deviceChangeCallback = new CallbackDispatcher(this, 7);

        scheduler = service.debugDirProvider;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth return no adapter; then no headset proxy is ever requested,
        // and findBluetoothAddress falls through to its error branch.
        if (bluetoothAdapter != null) {
            // The proxy is delivered asynchronously to onServiceConnected, so bluetoothHeadset is
            // still null when the constructor returns.
            bluetoothAdapter.getProfileProxy(service.context, this, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Picks the microphone to pair with an output. It first tries the preferred type, then the
     * built-in mic, and returns null if neither is in inputs. Example: for a wired headset output
     * with inputs [built-in mic], the first loop finds no wired headset input, a warning is
     * logged, and the built-in mic is returned. For a speaker output, the built-in mic is searched
     * at once and the fallback loop is skipped.
     */
    public final AudioDeviceInfo findBestInput(AudioDeviceInfo out, AudioDeviceInfo[] inputs) {

        int outputType = out.getType();
        int bestInputType = outputType;

        // headsets and telephony pair with an input of the same type, everything else with the builtin mic
        if (outputType != AudioDeviceInfo.TYPE_WIRED_HEADSET && outputType != AudioDeviceInfo.TYPE_BLUETOOTH_SCO &&
                outputType != AudioDeviceInfo.TYPE_TELEPHONY && outputType != AudioDeviceInfo.TYPE_USB_HEADSET) {
            bestInputType = AudioDeviceInfo.TYPE_BUILTIN_MIC;
        }

        for (AudioDeviceInfo inp : inputs) {
            if (inp.getType() == bestInputType) {
                return inp;
            }
        }

        // When the preferred type was already the built-in mic, a second search would find nothing
        // new, so it goes straight to the final warning.
        if (bestInputType != AudioDeviceInfo.TYPE_BUILTIN_MIC) {

            Debugger.w("ESCVoice", "Bummer. No best input found for output " + out.getProductName() + "(" + AudioDevice.typeStr(outputType) + "). Try builtin mic.");

            for (AudioDeviceInfo inp : inputs) {
                if (inp.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                    return inp;
                }
            }
        }

        Debugger.w("ESCVoice", "Bummer. No input found for output " + out.getProductName() + "(" + AudioDevice.typeStr(outputType) + ")");

        return null;
    }

    /**
     * Builds a list entry for one route. The first argument supplies the name and the output side,
     * and the second (possibly null) supplies the input side. A side is flagged only if that
     * device is a sink or a source, so an input-only first argument gives an entry with no output.
     */
    public final AudioDevice createAudioDevice(AudioDeviceInfo inp, AudioDeviceInfo out) {

        AudioDevice d = new AudioDevice();

        d.available = true;
        d.name = inp.getProductName().toString();
        d.hasOutput = inp.isSink();
        if (d.hasOutput) {
            d.outputType = inp.getType();
        }
        d.hasInput = (out != null && out.isSource());
        if (d.hasInput) {
            d.inputType = out.getType();
        }

        // Built-in earpiece and speaker stay non-removable; any other output type, and an entry
        // with no output, are handled by the branches below.
        d.isRemoveable = false;
        if (d.hasOutput) {
            if (d.outputType == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE || d.outputType ==
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                d.isRemoveable = false;
            }
            else {
                d.isRemoveable = true;
            }
        }

        return d;
    }

    /**
     * Moves every device with the given output type to the front and keeps the relative order of
     * the rest, then saves and publishes the new order. Example: [speaker, SCO, earpiece] with
     * output SCO gives [SCO, speaker, earpiece]. An empty or null list leaves everything untouched
     * and saves nothing.
     */
    public final void prioritizeOutputType(int output) {

      if (devices != null && devices.size() > 0) {

        ArrayList<AudioDevice> devs = new ArrayList<>(devices.size());

        for (AudioDevice d : devices) {
          if (d.hasOutput && d.outputType == output) {
            devs.add(d);
          }
        }

        for (AudioDevice d : devices) {
          if (d.hasOutput && d.outputType == output) {
            continue;
          }
          devs.add(d);
        }

        devices = devs;

        service.stateManager.savePreferredAudioDevices(devices);

        notifyDevicesChanged();
      }
    }

    /**
     * Marks as in use the entries whose output type and product name both match the given output,
     * and clears the flag on all others, so more than one entry can end up flagged if they share
     * both. Outputs that are not sinks are ignored entirely.
     */
    public final void updateInUseState(AudioDeviceInfo output) {

        if (!output.isSink()) {
            return;
        }

        String outProdName = output.getProductName().toString();
        int outType = output.getType();

        Debugger.i("ESCVoice", "Update audio path from " + devices.size() + " paths");

        for (AudioDevice d : devices) {
            if (d.hasOutput && outType == d.outputType && d.name.equals(outProdName)) {
                d.inUse = true;
            }
            else {
                d.inUse = false;
            }
            Debugger.i("ESCVoice", "Set inUse=" + d.inUse + " for " + d.name + "(" + AudioDevice.typeStr(d.outputType) + ")");
        }

        if (deviceListener != null) {
            final AudioDeviceListener listener = deviceListener;
            // The array is copied before posting, so later changes to devices do not alter what
            // the listener receives.
            final AudioDevice[] list = devices.toArray(new AudioDevice[0]);
            handler.post(() -> listener.onDevicesUpdated(list));
        }
    }

    /**
     * @param config the configuration containing the desired settings
     */
    public final void applyConfiguration(Configuration config, UserTunables pt) {
        // Stored before the readiness check, so the configuration is kept even when the rest of
        // the setup is skipped.
        voiceAudio.configuration = config;
        if (!voiceAudio.initState.ready) {
            Debugger.i("Audio", "setConfig when not initialized. ignoring");
            return;
        }

        if (voiceAudio.vocoder != null) {
            voiceAudio.vocoder.setDebugFilter(config.featureKeyInts[FeatureKeyInt.FKI_DEBUG_FILTER]);
        }
        voiceAudio.recorder.micSource = pt.micSource;

        voiceAudio.startBluetoothAlwaysOnIfNeeded(true);
    }

    /**
     * Only ok=true does anything. It arms a one-shot 60 s timer whose expiry, on the handler
     * thread, clears expiryTask and plays the busy sound. Calls made while the timer is armed only
     * log.
     */
    public final void scheduleExpiry(boolean ok) {
        if (ok) {
            if (expiryTask == null) {
                retryCount = 0;
                expiryTask = new TimerTypes.TimerTask2() {
                    @Override
                    public void expired() {
                        Debugger.i("ESCVoice", "expired at " + System.currentTimeMillis());
                        // The timer is done once it fires, so a later disconnect may arm it again.
                        handler.post(() -> {
                            expiryTask = null;
                            voiceAudio.playBusyBonk();
                        });
                    }
                };
                scheduler.setTimer(expiryTask, 60000L);
            }
            else {
                Debugger.w("ESCVoice", "Busy bonk already scheduled.");
            }
        }
    }

    /**
     * Moves the current volume stream one step up or down, clamped to 0..max, shows the system
     * volume UI and then stores the result.
     */
    public final void adjustVolume(boolean up) {

        int streamType = voiceAudio.getVolumeStreamType();

        int oldVolume = voiceAudio.audioManager.getStreamVolume(streamType);

        // Bluetooth SCO stream: use the stored in-call headset volume percentage
        if (streamType == 6) {

            int maxVolume = voiceAudio.audioManager.getStreamMaxVolume(streamType);

            // Converts the current index to a percentage, rounding up when integer division lost
            // precision. Example: max 15, volume 7 gives 700/15 = 46; 46*15/100 = 6, not 7, so
            // percent becomes 47.
            int percent = 100 * oldVolume / maxVolume;

            if (percent * maxVolume / 100 != oldVolume) {
                percent++;
            }

            // A stored percentage overrides the live index. Example: with max 15 and a stored 80,
            // oldVolume becomes 15*80/100 = 12 and a step up sets 13. With nothing stored, the
            // default 47 from above maps back to 15*47/100 = 7, the live value.
            int newoldVolume = maxVolume * ((ServiceStateManager.ServiceStateListener)(voiceAudio.callbacks)).
                    manager.prefs.getInt("lastInCallHeadsetVolume", percent) / 100;

            oldVolume = newoldVolume;
        }

        int maxVolume = voiceAudio.audioManager.getStreamMaxVolume(streamType);

        int newVolume = oldVolume;
        if (up && oldVolume < maxVolume) {
            newVolume = oldVolume + 1;
        }
        else if (!up && oldVolume > 0) {
            newVolume = oldVolume - 1;
        }

        Debugger.v("Audio", "set stream " + streamType + " volume from " + oldVolume + " to " + newVolume);

        voiceAudio.audioManager.setStreamVolume(streamType, newVolume, AudioManager.FLAG_SHOW_UI);
        voiceAudio.storeCurrentVolume2();
    }

    /**
     * Returns the first entry with an equal non-null name, the same input/output flags and the
     * same type on each side that exists. A type on a side whose flag is false is not compared. An
     * entry with a null name never matches.
     */
    public final AudioDevice findMatchingDevice(ArrayList<AudioDevice> devices, AudioDevice d) {

        for (AudioDevice dev : devices) {
            if (dev.name != null && d.name != null && dev.name.equals(d.name) &&
                dev.hasOutput == d.hasOutput && (!dev.hasOutput || dev.outputType == d.outputType) &&
                dev.hasInput == d.hasInput && (!dev.hasInput || dev.inputType == d.inputType)) {
                return dev;
            }
        }

        return null;
    }

    /**
     * Finds a bluetooth address if one is available
     *
     * @return Bluetooth address, or null if none found
     */
    @SuppressLint("MissingPermission")
    public final String findBluetoothAddress() {

        String addr;

        // Output device addresses can only be read from API 28 on; older releases go straight to
        // the headset proxy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            // check AudioDeviceInfo if we have any address on bluetooth
            AudioDeviceInfo[] outputDevices = voiceAudio.getOutputDevices();

            Debugger.i("ESCVoice", "Check " + (outputDevices != null ? outputDevices.length : 0) + " devices for Bluetooth address");

            if (outputDevices != null) {

                for (AudioDeviceInfo di : outputDevices) {
                    int type = di.getType();
                    Debugger.i("ESCVoice", "Check " + di.getProductName() + ", type=" + type);
                    if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        addr = di.getAddress();
                        // An entry reporting this all-zero string is skipped so that a later
                        // Bluetooth output can still supply an address.
                        if ("00:00:00:00:00:00".equals(addr)) {
                            continue;
                        }
                        return addr;
                    }
                }
            }
        }

        if (bluetoothHeadset != null) {

            if (service != null && PermissionUtils.hasBluetoothConnectPermission(service.context)) {

                List<BluetoothDevice> connected = bluetoothHeadset.getConnectedDevices();

                Debugger.i("ESCVoice", "Check " + (connected != null ? connected.size() : 0) + " devices for Bluetooth address");

                if (connected != null) {

                    for (BluetoothDevice bd : connected) {
                        int type = bd.getType();
                        Debugger.i("ESCVoice", "Check " + bd.getName() + ", type=" + type);
                        // Only classic or dual-mode devices are accepted; the first one found
                        // supplies the address.
                        if (type != BluetoothDevice.DEVICE_TYPE_CLASSIC && type != BluetoothDevice.DEVICE_TYPE_DUAL) {
                            continue;
                        }
                        return bd.getAddress();
                    }
                }
            }
            else {
                Debugger.w("ESCVoice", "Skip: Check devices for Bluetooth address: no BLUETOOTH_CONNECT permission");
            }
        }
        else if (bluetoothAdapter != null) {
            // The proxy request completes later in onServiceConnected, so this call still returns
            // null and only a later call can succeed.
            Debugger.i("ESCVoice", "bluetoothHeadset is null. Try to get it.");
            bluetoothAdapter.getProfileProxy(service.context, this, BluetoothProfile.HEADSET);
        }
        else {
            Debugger.e("ESCVoice", "bluetooth adapter is null. give up.");
        }
        return null;
    }

    /**
     * Pushes the current order to voiceAudio. In-use flags are recomputed and listeners notified
     * only when no call is active and an output device is set; otherwise the previous flags
     * remain.
     */
    public final void notifyDevicesChanged() {
        voiceAudio.setPreferredDevices(devices);
        if (!voiceAudio.isAnyCallActive()) {
            AudioDeviceInfo output = voiceAudio.outputDevice;
            if (output != null) {
                updateInUseState(output);
            }
        }
    }

    /**
     * Builds the ordered route list in three stages. Platform outputs are filtered into entries,
     * then ordered by the saved preference or by a default order, and finally the entry matching
     * the current output is marked in use. Telephony, A2DP, the safe speaker and, from API 28, the
     * mic with address "back" are dropped. Wired headsets are dropped when the platform tunable
     * says to, and the earpiece when the platform has none or it is disabled.
     */
    public final ArrayList<AudioDevice> buildDeviceList() {

        AudioDeviceInfo[] outputs = voiceAudio.getOutputDevices();
        AudioDeviceInfo[] inputs = voiceAudio.getInputDevices();

        PlatformTunables pt = PlatformTunablesHelper.tunables();

        ArrayList<AudioDevice> merged;

        merged = new ArrayList<>(outputs.length);

        for (AudioDeviceInfo out : outputs) {

            switch (out.getType()) {

                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    if (pt.ignoreWiredHeadset) {
                        Debugger.i("ESCVoice", "ingore wired headset");
                        continue;
                    }
                    merged.add(createAudioDevice(out, inputs == null ? null : findBestInput(out,
                            inputs)));
                    break;

                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    if (pt.hasEarpiece && earpieceEnabled) {
                        merged.add(createAudioDevice(out, inputs == null ? null : findBestInput(out,
                                inputs)));
                    }
                    else {
                        Debugger.i("ESCVoice", "ingore earpiece");
                    }
                    break;

                case AudioDeviceInfo.TYPE_TELEPHONY:
                    // exclude entirely
                    Debugger.i("ESCVoice", "Removing Telephony");
                    break;

                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    Debugger.i("ESCVoice", "Removing A2DP for now");
                    break;

                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE:
                    Debugger.i("ESCVoice", "Removing speaker safe");
                    break;

                case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                    // A built-in mic that does not match this check falls through into the default
                    // case and is added like any other output.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && out.getAddress().equals("back")) {
                        Debugger.i("ESCVoice", "Removing back mic");
                        break;
                    }
                    // deliberately go to default case

                default:
                    merged.add(createAudioDevice(out, inputs == null ? null : findBestInput(out,
                            inputs)));
                    break;
            }
        }

        //
        //
        // look for last saved selection for audio devices
        //
        //
        ArrayList<AudioDevice> savedDevices;
        ServiceStateManager stateManager = service.stateManager;
        if (stateManager != null) {
            Debugger.i("SSSP", "Load preferred devices");
            Gson gson = new Gson();
            // The saved order is JSON of AudioDevice objects; an empty string, a parse error or a
            // missing state manager all lead to the default ordering below.
            String json = stateManager.prefs.getString("preferredAudioDevices", "");
            Debugger.i("SSSP", json);
            if (json.length() > 0) {
                try {
                    savedDevices = gson.fromJson(json, new AudioDeviceListToken().getType());
                }
                catch (Exception e) {
                    Debugger.e("SSSP", "Error parsing preferredAudioDevices", e);
                    savedDevices = null;
                }
            }
            else {
                savedDevices = null;
            }
        }
        else {
            savedDevices = null;
        }

        //
        //
        // if we have a saved list, combine
        // always add what is NOT present in saved but present in available
        //
        //
        ArrayList<AudioDevice> combinedList;
        if (savedDevices != null) {

            combinedList = new ArrayList<AudioDevice>(merged.size());

            // Saved order wins. A currently available match takes the saved entry's place, and a
            // saved entry with no match is kept but marked unavailable and not in use, so it keeps
            // its rank when it comes back. Saved A2DP entries are dropped.
            for (AudioDevice sad : savedDevices) {

                if (sad.outputType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    continue;
                }

                AudioDevice ad = findMatchingDevice(merged, sad);

                if (ad != null) {
                    Debugger.i("ESCVoice", "Add available to merge " + ad.name + "(" + AudioDevice.typeStr(ad.outputType) + ") i=" + ad.hasInput + ", o=" + ad.hasOutput);
                    combinedList.add(ad);
                }
                else {
                    // this is a saved one but this is no longer available
                    Debugger.i("ESCVoice", "Add stored to merge " + sad.name + "(" + AudioDevice.typeStr(sad.outputType) + ") i=" + sad.hasInput + ", o=" + sad.hasOutput);
                    sad.available = false;
                    sad.inUse = false;
                    combinedList.add(sad);
                }
            }

            for (AudioDevice ad : merged) {

                AudioDevice comb = findMatchingDevice(combinedList, ad);

                // A matched entry always has a non-empty name, since findMatchingDevice compares
                // non-null names and equal ones, so this branch only changes entries whose name is
                // an empty string.
                if (comb != null && (comb.name == null || comb.name.length() == 0) &&
                        ad.name != null && ad.name.length() > 0) {
                    comb.name = ad.name;
                }

                if (comb == null) {

                    if (ad.outputType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        continue;
                    }

                    // Newly seen headset-type routes go to the top, and anything else to the
                    // bottom. Example: saved [speaker, earpiece] plus a new SCO device gives [SCO,
                    // speaker, earpiece].
                    if (ad.outputType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || ad.outputType == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        ad.outputType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || ad.outputType == AudioDeviceInfo.TYPE_USB_HEADSET) {
                        Debugger.i("ESCVoice", "Add available to merge (top) " + ad.name + "(" + AudioDevice.typeStr(ad.outputType) + ") i=" + ad.hasInput + ", o=" + ad.hasOutput);
                        combinedList.add(0, ad);
                    }
                    else {
                        Debugger.i("ESCVoice", "Add available to merge (bottom) " + ad.name + "(" + AudioDevice.typeStr(ad.outputType) + ") i=" + ad.hasInput + ", o=" + ad.hasOutput);
                        combinedList.add(ad);
                    }
                }
            }
        }
        else {

            Debugger.i("ESCVoice", "no stored device list. Use default ordering.");

            combinedList = new ArrayList<>(merged.size());

            // Without a saved order, at most one device per category is kept: Bluetooth, wired,
            // speaker and earpiece. For the most specific type in a category the last one seen
            // wins. Other types in merged are not put in the list.
            AudioDevice bt = null, wired = null, speaker = null, builtin = null;

            for (AudioDevice d : merged) {

                if (d.outputType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    bt = d;
                }
                if (bt == null && d.outputType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    bt = d;
                }
                if (d.outputType == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    speaker = d;
                }
                if (d.outputType == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    builtin = d;
                }
                if (d.outputType == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    wired = d;
                }
                if (wired == null && d.outputType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    wired = d;
                }
                if (wired == null && d.outputType == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    wired = d;
                }
            }

            // Defaults to speaker before earpiece when there is no configuration. The resulting
            // order is Bluetooth, wired, then speaker and earpiece in the configured order, for
            // example [SCO, wired headset, speaker, earpiece].
            boolean startWithSpeaker = true;
            Configuration config = service.getConfiguration();
            if (config != null) {
                startWithSpeaker = config.startCallWithSpeaker.use;
            }

            if (bt != null) {
                combinedList.add(bt);
            }

            if (wired != null) {
                combinedList.add(wired);
            }

            if (startWithSpeaker) {
                if (speaker != null) {
                    combinedList.add(speaker);
                }
                if (builtin != null) {
                    combinedList.add(builtin);
                }
            }

            if (!startWithSpeaker) {
                if (builtin != null) {
                    combinedList.add(builtin);
                }
                if (speaker != null) {
                    combinedList.add(speaker);
                }
            }

            if (service.stateManager != null) {
                // The default order is saved, so later rebuilds take the saved-order branch.
                service.stateManager.savePreferredAudioDevices(combinedList);
            }
        }

        // Only the first entry with the same name and output type is flagged. Flags are not
        // cleared first, so a reused saved entry keeps any flag it already had.
        AudioDeviceInfo output = voiceAudio.outputDevice;
        if (output != null) {
            for (AudioDevice ad : combinedList) {
                if (ad.name.equals(output.getProductName().toString()) && ad.outputType == output.getType()) {
                    ad.inUse = true;
                    break;
                }
            }
        }

        int ix = 0;
        for (AudioDevice ad : combinedList) {
            Debugger.i("ESCVoice", ix++ + ": " + ad.name + "(" + AudioDevice.typeStr(ad.outputType) + ")");
        }

        return combinedList;
    }

    /**
     * Records the record permission. If a recorder start was waiting only for that permission and
     * it is now granted, the wait is cleared and, when a start is still pending, audio delivery is
     * enabled and recording started.
     */
    public final void setRecordingAllowed(boolean yes) {
        Debugger.i("ESCVoice", "setRecordingAllowed=" + yes);
        Debugger.i("Audio", "setRecordPermissionAllowed allowed=" + yes + ", recordPermissionAllowed="
                + voiceAudio.hasRecordPermission + ", waitRecordPermission=" + voiceAudio.recorderStartPendingNoPermission
                + ", waitRecord=" + voiceAudio.recorderStartPending);
        voiceAudio.hasRecordPermission = yes;
        if (voiceAudio.recorderStartPendingNoPermission && yes) {
            voiceAudio.recorderStartPendingNoPermission = false;
            if (voiceAudio.recorderStartPending) {
                Debugger.i("Audio", "setRecordPermissionAllowed startRecorder using device "
                        + (voiceAudio.inputDevice != null ? (Object) voiceAudio.inputDevice.getProductName() : "(null)")
                        + "(" + AudioDevice.typeStr(voiceAudio.inputDevice != null ? voiceAudio.inputDevice.getType() : -1) + ")");
                // prepare and start run under the recording state lock so other code taking it does
                // not touch the recorder midway.
                synchronized (voiceAudio.callRecordingState) {
                    voiceAudio.recorder.enableDeliverAudio();
                    voiceAudio.recorder.startRecord();
                }
            }
        }
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        super.onAudioDevicesAdded(addedDevices);

        for (AudioDeviceInfo ai : addedDevices) {
            Debugger.i("ESCVoice", "AudioDeviceAdded, type=" + AudioDevice.typeStr(ai.getType()) + ", name=" + ai.getProductName());
        }

        // regen list and disable removed
        devices = buildDeviceList();

        notifyDevicesChanged();

        service.doBluetoothButtonConnect();
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        super.onAudioDevicesRemoved(removedDevices);

        for (AudioDeviceInfo ai : removedDevices) {
            Debugger.i("ESCVoice", "AudioDeviceRemoved, type=" + AudioDevice.typeStr(ai.getType()) + ", name=" + ai.getProductName() + ", isSink=" + ai.isSink() + ", isSource=" + ai.isSource());
        }

        // regen list and disable removed
        devices = buildDeviceList();

        notifyDevicesChanged();

        service.doBluetoothButtonConnect();
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {

        if (profile != BluetoothProfile.HEADSET) {
            return;
        }

        if (bluetoothAdapter != null && bluetoothHeadset != null) {
            Debugger.w("ESCVoice", "Release old headset proxy");
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }

        Debugger.i("ESCVoice", "set bluetoothHeadset");
        bluetoothHeadset = (BluetoothHeadset) proxy;

        if (bluetoothHeadset != null) {
            service.doBluetoothButtonConnect();
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {

        if (profile != BluetoothProfile.HEADSET) {
            return;
        }

        Debugger.i("ESCVoice", "onServiceDisconnected");

        if (bluetoothAdapter != null && bluetoothHeadset != null) {
            Debugger.w("ESCVoice", "Release headset proxy");
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        }

        bluetoothHeadset = null;
    }
}
