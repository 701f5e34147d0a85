/*
 * Calls the isConnected and removeBond methods of a Bluetooth device through reflection. Both
 * methods follow one pattern: look up a no-argument method by name, invoke it and unbox the
 * Boolean result. Any exception is logged and returned as false.
 */
package app.audio3;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import app.layout.AppUtils;

import com.milalia.eptt.jcommon.Debugger;

public final class BluetoothDeviceHelper {
    private static final String TAG = "BDH";

    public final boolean isConnected(BluetoothDevice bluetoothDevice) {
        try {
            // A null device, a missing method, a null result or a non-Boolean result all end up in
            // the catch block, so the caller sees false.
            return ((Boolean) bluetoothDevice.getClass().getMethod("isConnected", new Class[0]).invoke(bluetoothDevice, new Object[0])).booleanValue();
        } catch (Exception e) {
            Debugger.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    public final boolean removeBond(BluetoothDevice bluetoothDevice) {
        StringBuilder newStringBuilder = AppUtils.newStringBuilder("removeBond ");
        newStringBuilder.append(bluetoothDevice.getName());
        Debugger.i(TAG, newStringBuilder.toString());
        // The address goes only to Debugger.s, while the name above goes to the info log.
        Debugger.s(TAG, "removeBond " + bluetoothDevice.getAddress());
        try {
            return ((Boolean) bluetoothDevice.getClass().getMethod("removeBond", new Class[0]).invoke(bluetoothDevice, new Object[0])).booleanValue();
        } catch (Exception e) {
            Debugger.e(TAG, e.getMessage(), e);
            return false;
        }
    }
}
