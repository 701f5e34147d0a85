/*
 * Handles the two success steps of connecting to a BLE button through RxAndroidBle, with the step
 * chosen by kind. With kind 0 it receives the new RxBleConnection for the device held in target.
 * It remembers that device and stores its MAC address as the preferred one, then starts service
 * discovery and passes the connection on to a new instance with kind 1. With any other kind it
 * receives the discovered services and looks for a service whose UUID is a key in the manager's
 * buttonsByService map. It records the matching characteristics on that button, gives the button
 * the manager's listeners and subscribes to notifications for each recorded characteristic.
 */
package app.audio3;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.privaren.BleButtonBase;
import app.injection.CallbackAdapter;
import app.injection.CallbackDispatcher;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.jcommon.Debugger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.UUID;

public final class BleConnectionConsumer implements Consumer {
    /**
     * Selects the branch in accept: 0 handles a freshly established connection, and any other
     * value handles a discovered services result.
     */
    public final int kind;
    public final ESChatBleManager manager;
    /**
     * Holds an RxBleDevice when kind is 0 and an RxBleConnection otherwise, and accept casts it to
     * match.
     */
    public final Object target;

    public BleConnectionConsumer(ESChatBleManager manager, Object target, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0: {
                ESChatBleManager manager = this.manager;
                RxBleDevice device = (RxBleDevice) this.target;
                RxBleConnection connection = (RxBleConnection) value;
                Debugger.i("ESCBLE", "connection established with " + device.getName() + " "
                        + device.getConnectionState().name());
                // Kept on the manager so the connection-state consumer can clear it when this same
                // device later reports DISCONNECTED.
                manager.previousDevice = device;
                String macAddress = device.getMacAddress();
                // Without a SharedPreferences instance the address is not stored, but service
                // discovery below still goes ahead.
                if (manager.preferences.sharedPreferences != null) {
                    Debugger.i("ESCBLE", "removePreferred");
                    Debugger.i("ESCBLE", "setAddressAsPreferred");
                    Debugger.s("ESCBLE", "setAddressAsPreferred " + macAddress);
                    // commit writes synchronously and replaces any address stored earlier under
                    // the key bleButton.
                    manager.preferences.sharedPreferences.edit().putString("bleButton", macAddress).commit();
                }
                // The disposable is kept on the manager so discovery can be cancelled. Success
                // goes to the kind 1 branch with this connection as target, and failures go to
                // BleErrorConsumer with kind 3.
                manager.servicesDisposable = connection.discoverServices()
                        .subscribe(new BleConnectionConsumer(manager, connection, 1), new BleErrorConsumer(manager, 3));
                return;
            }
            default: {
                ESChatBleManager manager = this.manager;
                RxBleConnection connection = (RxBleConnection) this.target;
                RxBleDeviceServices services = (RxBleDeviceServices) value;
                // find the first discovered service that belongs to a known button
                BleButtonBase button = null;
                if (services != null) {
                    BluetoothGattService matched = null;
                    // Only the first service found in the map is used; later services are not
                    // examined even if they also match.
                    for (BluetoothGattService service : services.getBluetoothGattServices()) {
                        Debugger.s("ESCBLE", "Discovered service " + service.getUuid());
                        if (manager.buttonsByService.containsKey(service.getUuid())) {
                            matched = service;
                            break;
                        }
                    }
                    if (matched == null) {
                        Debugger.i("ESCBLE", "getBleButton null");
                    } else {
                        // The lookup can still give null if the map holds a null value for that
                        // UUID, and then no characteristics are recorded.
                        button = (BleButtonBase) manager.buttonsByService.get(matched.getUuid());
                        if (button != null) {
                            // Only characteristics that the button lists and the device actually
                            // offers are added, so discoveredUuids becomes their intersection; a
                            // button listing A and B on a device offering B and C records only B.
                            for (BluetoothGattCharacteristic characteristic : matched.getCharacteristics()) {
                                if (button.getCharacteristicUuids().contains(characteristic.getUuid())) {
                                    button.discoveredUuids.add(characteristic.getUuid());
                                }
                            }
                        }
                        Debugger.i("ESCBLE", "getBleButton " + button);
                    }
                }
                if (button == null) {
                    Debugger.w("ESCBLE", "registerButtonListener bleButton=null");
                } else {
                    Debugger.i("ESCBLE", "registerButtonListeners " + button.getDisplayName());
                    // A listener is attached only for the button types the button reports, so any
                    // other listener field on the button is left as it was.
                    if (button.hasPttButton()) {
                        button.pttListener = manager.pttListener;
                    }
                    if (button.hasEmergencyButton()) {
                        button.emergencyListener = manager.emergencyListener;
                    }
                    if (button.hasOtherButton()) {
                        button.otherListener = manager.otherListener;
                    }
                    Debugger.i("ESCBLE", "registerButtonListeners " + button);
                    if (button.getCharacteristicUuids() != null) {
                        // Earlier notification subscriptions are disposed first, so repeated
                        // service discovery does not stack a second set of subscriptions on the
                        // same button.
                        Disposable notificationDisposable = manager.notificationDisposable;
                        if (notificationDisposable != null) {
                            notificationDisposable.dispose();
                            manager.notificationDisposable = null;
                        }
                        Debugger.i("ESCBLE", "registerButtonListeners discovered=" + button.discoveredUuids.size());
                        CompositeDisposable subscriptions = new CompositeDisposable();
                        manager.notificationDisposable = subscriptions;
                        // If no characteristic matched, discoveredUuids is empty, the composite
                        // stays empty and no notifications are set up.
                        for (UUID uuid : (HashSet<UUID>) button.discoveredUuids) {
                            Debugger.i("ESCBLE", "register notification for " + uuid);
                            // Each subscription is added to manager.notificationDisposable, so
                            // disposing it ends all of them. ResultCaster flattens
                            // each emitted Observable. Errors go to BleEventConsumer's error
                            // branch.
                            subscriptions.add(connection.setupNotification(uuid)
                                    .doOnNext(new CallbackDispatcher(manager, 6))
                                    .flatMap(ResultCaster.INSTANCE)
                                    .subscribe(new CallbackAdapter(button, 3), new BleEventConsumer(manager, 2)));
                        }
                    } else {
                        // Reached when the button returns no characteristic list; the listeners
                        // above are still attached, but nothing is subscribed.
                        Debugger.i("ESCBLE",
                                "button notification setup failed because no valid characteristic was found to register with.");
                    }
                }
                return;
            }
        }
    }

}
