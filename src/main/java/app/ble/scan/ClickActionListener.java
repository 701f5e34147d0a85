/*
 * Adapts a two-argument function to BleDeviceAdapter.OnDeviceClickListener, so a click handler can
 * be supplied as a function value.
 */
package app.ble.scan;

import app.function.Function2;
import app.kotlin.UnitObject;

public final class ClickActionListener implements BleDeviceAdapter.OnDeviceClickListener {
    public final Function2<BleDeviceAdapter.OnDeviceClickListener, BleDeviceAdapter.BleDevice, UnitObject> action;

    public ClickActionListener(final Function2<? super BleDeviceAdapter.OnDeviceClickListener, ? super BleDeviceAdapter.BleDevice, UnitObject> action) {
        this.action = (Function2<BleDeviceAdapter.OnDeviceClickListener, BleDeviceAdapter.BleDevice, UnitObject>) action;
    }

    @Override
    public void onDeviceClick(final BleDeviceAdapter.OnDeviceClickListener listener, final BleDeviceAdapter.BleDevice device) {
        // Both arguments are passed through unchanged, and the function's UnitObject result is
        // discarded.
        action.invoke(listener, device);
    }
}
