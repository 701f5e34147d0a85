package app.ble.scan;

import androidx.recyclerview.widget.k_2;

import app.util.CommonUtils;

/**
 * Compares two device arrays. b matches items by MAC address alone. a compares name and connection
 * state. The headset flag is compared by neither.
 */
public final class DeviceDiffCallback extends k_2.b_2 {
    public final BleDeviceAdapter.BleDevice[] oldList;
    public final BleDeviceAdapter.BleDevice[] newList;

    public DeviceDiffCallback(BleDeviceAdapter.BleDevice[] oldList, BleDeviceAdapter.BleDevice[] newList) {
        CommonUtils.checkNotNullParam(oldList, "oldList");
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final boolean a(int oldItemPosition, int newItemPosition) {

        // Both positions must lie within their arrays, or the lookup throws.
        final BleDeviceAdapter.BleDevice oldDevice = oldList[oldItemPosition];
        final BleDeviceAdapter.BleDevice newDevice = newList[newItemPosition];

        return CommonUtils.areEqual(oldDevice.name, newDevice.name)
                && oldDevice.connectionState == newDevice.connectionState;
    }

    @Override
    public final int d() {
        return oldList.length;
    }

    @Override
    public final int c() {
        return newList.length;
    }

    @Override
    public final boolean b(int oldItemPosition, int newItemPosition) {

        final BleDeviceAdapter.BleDevice oldDevice = oldList[oldItemPosition];
        final BleDeviceAdapter.BleDevice newDevice = newList[newItemPosition];

        return CommonUtils.areEqual(oldDevice.macAddress, newDevice.macAddress);
    }
}
