/*
 * Runs one of two deferred actions on two untyped payloads, and switchId decides how first and
 * second are cast. A value of 0 treats them as a scanned BLE device and the core service manager,
 * and toggles that device's connection. Any other value treats them as the email support fragment
 * and a text field, and asks the input method manager to show the soft keyboard on that field.
 * Payloads of the wrong types for the chosen switchId fail with ClassCastException when run()
 * casts them.
 */
package app.fragment.observers;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.milalia.eptt.android.fragment.EmailSupportFragment;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.jcommon.Debugger;

import app.ble.scan.BleDeviceAdapter;
import app.util.CommonUtils;

public final class DeferredActionRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int switchId;

    public DeferredActionRunnable(Object first, Object second, int switchId) {
        this.switchId = switchId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {

        switch (switchId) {
            case 0: {
                final BleDeviceAdapter.BleDevice device = (BleDeviceAdapter.BleDevice) first;
                final CoreServiceManager coreManager = (CoreServiceManager) second;
                final RxBleConnection.RxBleConnectionState connectionState = device.connectionState;
                // A device with no known connection state is left alone; switching on a null enum
                // would throw.
                if (connectionState != null) {
                    switch (connectionState) {
                        // Connecting and connected devices are disconnected, while a disconnected
                        // device is connected below, so the same action works as a toggle. States
                        // other than these three fall to default and do nothing.
                        case CONNECTING:
                        case CONNECTED: {
                            ESChatBleManager bleManager = coreManager.bleManager;
                            if (bleManager != null) {
                                bleManager.disconnect();
                            }
                            break;
                        }
                        case DISCONNECTED: {
                            ESChatBleManager bleManager = coreManager.bleManager;
                            if (bleManager != null) {
                                String macAddress = device.macAddress;
                                // The device is looked up again by MAC address through the BLE
                                // client. Whether it was found is passed to appendField under the
                                // ESCBLE tag, and connect is skipped when the lookup returns
                                // nothing.
                                RxBleDevice bleDevice = bleManager.bleClient.getBleDevice(macAddress);
                                CommonUtils.appendField(new StringBuilder("connect "), bleDevice != null, "ESCBLE");
                                if (bleDevice != null) {
                                    bleManager.connect(bleDevice);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            default: {
                final EmailSupportFragment this_ = (EmailSupportFragment) first;
                final TextInputEditText v = (TextInputEditText) second;
                Context context = this_.getActivity();
                Object service;
                if (context == null) {
                    service = null;
                } else {
                    // "input_method" is the system service name for InputMethodManager. The
                    // instanceof check below turns a missing service, or any other kind, into
                    // null.
                    service = context.getSystemService("input_method");
                }
                InputMethodManager imm;
                if (service instanceof InputMethodManager) {
                    imm = (InputMethodManager) service;
                } else {
                    imm = null;
                }
                // shown is null only when no InputMethodManager was obtained, which includes the
                // case of a detached fragment. The boolean returned by showSoftInput is not
                // checked, so a refused request logs nothing.
                Boolean shown = imm != null ? Boolean.valueOf(imm.showSoftInput(v, 1)) : null;
                if (shown == null) {
                    Debugger.w("ESF", "showKeyBoardOn skip");
                }
                return;
            }
        }
    }
}
