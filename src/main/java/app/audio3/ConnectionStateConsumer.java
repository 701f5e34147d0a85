/*
 * Reacts to RxAndroidBle connection-state changes for one device. It clears the manager's
 * previousDevice when that same device disconnects, and it posts an update to the manager's
 * handler when a state listener is set.
 */
package app.audio3;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.jcommon.Debugger;

import app.observers.DispatchRunnable;

import io.reactivex.functions.Consumer;

public final class ConnectionStateConsumer implements Consumer {
    public final ESChatBleManager manager;
    public final RxBleDevice device;

    public ConnectionStateConsumer(ESChatBleManager manager, RxBleDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public final void accept(Object value) {
        RxBleConnection.RxBleConnectionState state = (RxBleConnection.RxBleConnectionState) value;
        Debugger.i("ESCBLE", "connection state change " + state.toString());
        RxBleDevice previousDevice = this.manager.previousDevice;
        // Devices are matched by MAC address, not by identity, so another RxBleDevice instance for
        // the same address also clears it. States other than DISCONNECTED leave it set.
        if (previousDevice != null && previousDevice.getMacAddress().equals(this.device.getMacAddress())
                && state == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
            this.manager.previousDevice = null;
        }

        if (this.manager.stateListener != null) {
            // The posted runnable gets the manager and the device but not the state value received
            // here.
            this.manager.handler.post(new DispatchRunnable(this.manager, this.device, 4));
        }

    }
}
