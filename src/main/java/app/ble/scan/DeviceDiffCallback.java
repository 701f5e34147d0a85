/*
 * Lets DiffUtil compute the row changes between two snapshots of the device array that
 * BleDeviceAdapter displays. Both sizes come straight from the array lengths, and DiffUtil calls
 * the two comparison methods with indices into the old and new arrays.
 */
package app.ble.scan;

import androidx.recyclerview.widget.DiffUtil;

import app.util.CommonUtils;

/**
 * Compares two device arrays. areItemsTheSame matches items by MAC address alone. areContentsTheSame compares name and connection
 * state. The headset flag is compared by neither.
 */
public final class DeviceDiffCallback extends DiffUtil.Callback {
    public final BleDeviceAdapter.BleDevice[] oldList;
    public final BleDeviceAdapter.BleDevice[] newList;

    public DeviceDiffCallback(BleDeviceAdapter.BleDevice[] oldList, BleDeviceAdapter.BleDevice[] newList) {
        CommonUtils.checkNotNullParam(oldList, "oldList");
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        final BleDeviceAdapter.BleDevice oldDevice = oldList[oldItemPosition];
        final BleDeviceAdapter.BleDevice newDevice = newList[newItemPosition];

        // DiffUtil asks this only for pairs already matched by MAC address. For example, a device
        // moving from CONNECTING to CONNECTED stays the same item but reports changed content, so
        // only its row is rebound.
        return CommonUtils.areEqual(oldDevice.name, newDevice.name)
                && oldDevice.connectionState == newDevice.connectionState;
    }

    @Override
    public final int getOldListSize() {
        return oldList.length;
    }

    @Override
    public final int getNewListSize() {
        return newList.length;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        final BleDeviceAdapter.BleDevice oldDevice = oldList[oldItemPosition];
        final BleDeviceAdapter.BleDevice newDevice = newList[newItemPosition];

        return CommonUtils.areEqual(oldDevice.macAddress, newDevice.macAddress);
    }
}
