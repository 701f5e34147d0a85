/*
 * Builds and registers the hardware button receivers while it is constructed, then wires each one
 * to the core service through registerButton. It starts with a rocker-switch receiver registered
 * through LocalBroadcastManager and a built-in PTT receiver registered with the Context. It then
 * loads extra receivers by reflection from class names that ContactNameFormatter returns for two
 * configuration keys, and finally an optional Bluetooth button controller. Reflected receivers
 * need a public no-argument constructor and are kept only when isManufacturerMatch is true.
 * registerButton turns their events into calls on CoreServiceManager.
 */
package app.audio3;

import android.content.Context;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dpad.inject.DpadActionListener;
import app.dynamite.ContactNameFormatter;
import app.privaren.ButtonController;
import app.privaren.ButtonEventReceiver;
import app.privaren.IntentKeyReceiver;
import app.privaren.KeyEventRegistry;
import app.privaren.PttButtonReceiver;
import app.privaren.PttReceiverBase;
import app.injection.CallbackDispatcher;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5S;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.jcommon.Debugger;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

public final class ButtonReceiverRegistry {
    public final Context context;
    public final CoreServiceManager service;
    /**
     * Registered only with LocalBroadcastManager, so it receives intents sent in-process through
     * that manager and not system-wide broadcasts.
     */
    public IntentKeyReceiver rockerSwitch;
    /**
     * Created only when the admin configuration key returns names; otherwise it stays null after
     * construction.
     */
    public HashSet adminReceivers;
    /**
     * Holds the built-in PTT receiver plus any generic receivers that loaded by reflection and
     * matched the manufacturer.
     */
    public HashSet genericReceivers;
    /**
     * Set only when a class name is found for genericBluetoothButton and its no-argument
     * constructor succeeds.
     */
    public ButtonController bluetoothButton;

    public ButtonReceiverRegistry(CoreServiceManager service) {
        this.service = service;
        this.context = service.context;

        rockerSwitch = new IntentKeyReceiver();
        // registerButton runs before the receiver is registered here, so its listeners are
        // attached before any intent can reach it.
        registerButton(rockerSwitch);
        LocalBroadcastManager.getInstance(context).registerReceiver(rockerSwitch, rockerSwitch.intentFilter);

        genericReceivers = new HashSet();
        PttButtonReceiver pttReceiver = new PttButtonReceiver();
        // Unlike the rocker switch, the built-in PTT receiver is registered with the Context, so
        // it receives broadcasts from outside the process that match its filter.
        context.registerReceiver(pttReceiver, pttReceiver.intentFilter);
        this.registerButton(pttReceiver);
        genericReceivers.add(pttReceiver);

        // A null result means no generic receivers are configured, and the whole loop is skipped.
        Set keys = ContactNameFormatter.getReceiverNames(context, "genericButtonReceiver");
        if (keys != null) {
            Debugger.i("SBRM", "createGenericButtonReceivers count: " + keys.size());
            for (String key : (Set<String>) keys) {
                // Each key is tried on its own, so a bad class name, a missing constructor or a
                // failed cast is logged and the remaining keys still load.
                try {
                    Debugger.i("SBRM", "createGenericButtonReceivers: load: " + key);
                    String receiverClassName = ContactNameFormatter.getReceiverClassName(context, key);
                    if (receiverClassName != null) {
                        Class receiverClass = Class.forName(receiverClassName);
                        Constructor constructor = receiverClass.getConstructor();
                        // The cast throws ClassCastException, which the catch below logs, when the
                        // class is not a ButtonEventReceiver.
                        ButtonEventReceiver receiver = (ButtonEventReceiver) constructor.newInstance();
                        // On a manufacturer mismatch the instance is only logged and then dropped,
                        // with no registration and no entry in genericReceivers.
                        if (receiver.isManufacturerMatch()) {
                            this.context.registerReceiver(receiver, receiver.getIntentFilter());
                            this.registerButton(receiver);
                            this.genericReceivers.add(receiver);
                            Debugger.i("SBRM", "createGenericButtonReceivers: add: " + receiver);
                        } else {
                            Debugger.i("SBRM",
                                    "createGenericButtonReceivers: skip " + Build.MANUFACTURER + " vs " + receiver);
                        }
                    }
                } catch (Exception e) {
                    Debugger.e("SBRM", "Fail createGenericButtonReceivers: load: " + key, e);
                }
            }
        }

        keys = ContactNameFormatter.getReceiverNames(context, "genericDeviceAdminButtonReceiver");
        if (keys != null) {
            Debugger.i("SBRM", "createAdminGenericButtonReceivers count: " + keys.size());
            // Only created here, so a null adminReceivers after construction means the key
            // returned no names.
            this.adminReceivers = new HashSet(0);
            for (String key : (Set<String>) keys) {
                try {
                    Debugger.i("SBRM", "createAdminGenericButtonReceivers: load: " + key);
                    String receiverClassName = ContactNameFormatter.getReceiverClassName(context, key);
                    if (receiverClassName != null) {
                        Class receiverClass = Class.forName(receiverClassName);
                        Constructor constructor = receiverClass.getConstructor();
                        // Admin receivers must extend PttReceiverBase, and unlike generic ones
                        // they get the context through setContext before they are registered.
                        PttReceiverBase receiver = (PttReceiverBase) constructor.newInstance();
                        if (receiver.isManufacturerMatch()) {
                            receiver.setContext(context);
                            this.context.registerReceiver(receiver, receiver.getIntentFilter());
                            this.registerButton(receiver);
                            this.adminReceivers.add(receiver);
                            Debugger.i("SBRM", "createAdminGenericButtonReceivers: add: " + receiver);
                        } else {
                            Debugger.i("SBRM",
                                    "createAdminGenericButtonReceivers: skip " + Build.MANUFACTURER + " vs " + receiver);
                        }
                    }
                } catch (Exception e) {
                    Debugger.e("SBRM", "Fail createAdminGenericButtonReceivers: load: " + key, e);
                }
            }
        }

        Debugger.i("SBRM", "attempt to load generic bluetooth button");
        // Any exception here is logged and construction finishes, so the registry still works
        // without a Bluetooth button.
        try {
            String buttonClassName = ContactNameFormatter.getReceiverClassName(this.context, "genericBluetoothButton");
            if (buttonClassName != null) {
                Class buttonClass = Class.forName(buttonClassName);
                Constructor constructor = buttonClass.getConstructor();
                this.bluetoothButton = (ButtonController) constructor.newInstance();
                // The Bluetooth controller gets no manufacturer check, only a context, before
                // registerButton wires it.
                this.bluetoothButton.setContext(context);
                this.registerButton(this.bluetoothButton);
            }
        } catch (Exception e) {
            Debugger.e("SBRM", "Failed to load generic bluetooth button", e);
        }
    }

    /**
     * Attaches one listener for each event kind the registry reports and none for the others, so
     * any mix of capabilities can be passed. The anonymous listeners capture registry, so
     * debounceEvents is read when each event happens, not at registration.
     */
    public final void registerButton(final KeyEventRegistry registry) {
        if (registry.hasPttButton()) {
            registry.registerPttListener(new KeyEventRegistry.PttListener() {
                @Override
                public void onPress() {
                    // debounceEvents is queried on every press, so a registry can change its
                    // debounce setting between events.
                    ButtonReceiverRegistry.this.service.updatePttState(registry.debounceEvents());
                }

                @Override
                public void onRelease() {
                    CoreServiceManager service = ButtonReceiverRegistry.this.service;
                    boolean debounce = registry.debounceEvents();
                    if (PlatformTunablesHelper.tunables() instanceof SonimXP5S) {
                        SonimXP5S.isVerizon();
                    }
                    // A release goes to the PTT state machine, whereas a press goes through
                    // updatePttState.
                    service.pttStateMachine.onPttKeyReleased(debounce);
                }
            });
        }
        if (registry.hasEmergencyButton()) {
            registry.registerEmergencyListener(new KeyEventRegistry.EmergencyListener() {
                @Override
                public void onPress() {
                    ButtonReceiverRegistry.this.service.emergencyButtonPress();
                }

                @Override
                public void onRelease() {
                    ButtonReceiverRegistry.this.service.emergencyButtonRelease();
                }
            });
        }
        if (registry.hasEmergencyAction()) {
            registry.registerEmergencyActionListener(new DpadActionListener(this, 3));
        }
        if (registry.hasOtherEvents()) {
            registry.registerOtherEventListener(new CallbackDispatcher(this, 8));
        }
    }
}
