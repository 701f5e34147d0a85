/*
 * Routes three kinds of RxAndroidBle emissions to the BLE manager, with switchKind choosing the
 * kind: client state changes (0), scan results (1), and any other value, which is treated as a
 * Throwable and reported as an event-notification error. Listener callbacks are posted to the
 * manager's handler rather than called directly.
 */
package app.audio3;

import app.injection.ClickActionTask;
import app.observers.ActionRunnable;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.service.ESChatBleManagerError;
import com.milalia.eptt.jcommon.Debugger;

import io.reactivex.functions.Consumer;

public final class BleEventConsumer implements Consumer {
    public final int switchKind;
    public final ESChatBleManager manager;

    public BleEventConsumer(ESChatBleManager manager, int switchKind) {
        this.switchKind = switchKind;
        this.manager = manager;
    }

    @Override
    public final void accept(Object value) {
        switch (this.switchKind) {
            case 0: {
                ESChatBleManager manager = this.manager;
                RxBleClient.State state = (RxBleClient.State) value;
                Debugger.i("ESCBLE", "rxBleClientState " + state.name());
                // The state is always logged but is only forwarded when a stateListener is set.
                if (manager.stateListener != null) {
                    manager.handler.post(new ClickActionTask(manager, state, 2));
                }
                return;
            }
            case 1: {
                ESChatBleManager manager = this.manager;
                ScanResult result = (ScanResult) value;
                if (result.getBleDevice() != null) {
                    // seenAddresses only limits logging to the first sighting of each address; the
                    // checks below run on every result, repeats included.
                    if (!manager.seenAddresses.contains(result.getBleDevice().getMacAddress())) {
                        Debugger.i("ESCBLE", "scan result: " + result.getBleDevice().getName());
                        manager.seenAddresses.add(result.getBleDevice().getMacAddress());
                    }
                    // The check runs on every result, so connect is called for each scan result
                    // from the preferred address. If getPreferredButton returns null, equals gives
                    // false and nothing connects.
                    if (result.getBleDevice().getMacAddress().equals(manager.getPreferredButton())) {
                        Debugger.i("ESCBLE", "scan result matches preferred");
                        manager.connect(result.getBleDevice());
                    }
                    if (manager.stateListener != null) {
                        manager.handler.post(new ActionRunnable(manager, result, 2));
                    }
                }
                return;
            }
            default:
                // Any other switchKind treats the value as an error, as with the notification
                // subscriptions in BleConnectionConsumer, which pass kind 2.
                this.manager.reportError((Throwable) value, ESChatBleManagerError.Type.EventNotifications);
                return;
        }
    }
}
