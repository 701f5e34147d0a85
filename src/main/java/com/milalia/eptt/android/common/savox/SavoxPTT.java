/*
 * Connects a Bluetooth push-to-talk accessory to the app's key-event listeners. start needs a
 * context from setContext and Bluetooth permissions, then creates a SavoxPTTService once and asks
 * it to connect to the given address. The service's threads post raw byte chunks and the device
 * name to SavoxPttHandler. The handler matches ASCII marker bytes at fixed offsets and turns them
 * into PTT, emergency and numbered other events. Listener fields are read from the handler's
 * thread, and press state is tracked there so duplicate frames do not repeat callbacks.
 */
package com.milalia.eptt.android.common.savox;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.milalia.eptt.jcommon.Debugger;

import app.core.DebugLog;
import app.privaren.ButtonController;
import app.privaren.KeyEventRegistry;
import permission.PermissionUtils;

public class SavoxPTT implements ButtonController {

    private static final String TAG = "SPTT";

    private String mConnectedDeviceName = null;
    private SavoxPTTService mPTTService = null;
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Message codes and bundle keys shared with SavoxPTTService, which posts them to mHandler.
     */
    public static final int MESSAGE_READ = 1;
    public static final int MESSAGE_DEVICE_NAME = 2;
    public static final String DEVICE_NAME = "device_name";
    public static final String MESSAGE_DATA = "mesg_data";
    private final SavoxPttHandler mHandler;
    private Context context = null;
    private KeyEventRegistry.PttListener pttListener = null;
    private KeyEventRegistry.EmergencyListener emergencyListener = null;
    private KeyEventRegistry.OtherEventListener otherEventListener = null;

    public SavoxPTT() {
        // The Handler is created with no explicit Looper, so it binds to the constructing thread's
        // Looper and handleMessage runs on that thread.
        mHandler = new SavoxPttHandler(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, start still creates the service but never asks it to connect.
        if (mBluetoothAdapter == null) {
            Debugger.e(TAG, "Bluetooth is not available");
        }
    }

    @Override
    public boolean hasPttButton() { return true; }

    @Override
    public boolean hasEmergencyButton() { return true; }

    @Override
    public boolean hasEmergencyAction() { return false; }

    @Override
    public boolean hasOtherEvents() { return true; }

    @Override
    public boolean debounceEvents() { return false; }

    @Override
    public void registerPttListener(KeyEventRegistry.PttListener pttListener) {
        this.pttListener = pttListener;
    }

    @Override
    public void registerEmergencyActionListener(KeyEventRegistry.EmergencyActionListener emergencyActionListener) {
        // NOOP
    }

    @Override
    public void registerEmergencyListener(KeyEventRegistry.EmergencyListener emergencyListener) {
        this.emergencyListener = emergencyListener;
    }

    @Override
    public void registerOtherEventListener(KeyEventRegistry.OtherEventListener otherEventListener) {
        this.otherEventListener = otherEventListener;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Ignores the model and accepts every device.
     */
    public boolean isDeviceSupported(String model) {
        return true;
    }

    @Override
    public void start(String address) {
        if (context == null) {
            Debugger.e(TAG, "No context!");
            return;
        }
        boolean permissions = PermissionUtils.hasBluetoothConnectPermission(context);
        // Both checks must pass. On API 31 and later a missing BLUETOOTH_SCAN also blocks start,
        // even when BLUETOOTH_CONNECT is granted.
        if (permissions && android.os.Build.VERSION.SDK_INT > 30) {
            // automatically granted on install for older (< 31) API versions
            permissions = PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN);
        }
        if (!permissions) {
            Debugger.w(TAG, "Skip start: no BLUETOOTH_CONNECT or BLUETOOTH_SCAN permission");
            return;
        }

        // The service is kept across stop and start, so its state machine and handler are reused
        // rather than rebuilt.
        if (mPTTService == null) {
            Debugger.i(TAG, "Create Savox PTT service");
            mPTTService = new SavoxPTTService(mHandler);
        }
        if (mBluetoothAdapter != null) {
            // The service only begins connecting from its disabled state. A second start while it
            // is connecting or connected just replaces the stored address.
            mPTTService.start(address);
        }
    }

    @Override
    public void stop() {
        if (mPTTService != null) {
            Debugger.i(TAG, "Stop Savox PTT Service");
            mPTTService.stop();
        }
    }

    // The Handler that gets information back from the Savox PTTs, by wrapping its parent class
    public static final class SavoxPttHandler extends Handler {
        private final SavoxPTT savoxPtt;
        /**
         * These flags make onPress fire only on the first press frame and onRelease only after a
         * press. Repeated press frames and unmatched release frames are ignored.
         */
        private boolean pttPressed = false;
        private boolean emergencyPressed = false;
        
        public SavoxPttHandler(SavoxPTT savoxPtt) {
            this.savoxPtt = savoxPtt;
        }
        
         @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_READ:
                    // Each MESSAGE_READ carries exactly one socket read and is parsed on its own,
                    // so markers split across two reads do not match.
                    byte[] readBuf = msg.getData().getByteArray(MESSAGE_DATA);
                    if (readBuf != null) {
                        // Logs at most the first 8 bytes; limit is also reused below as the length
                        // check for 8-byte markers.
                        int limit = readBuf.length > 8 ? 8 : readBuf.length;
                        Debugger.i(TAG, "PTT data=" + DebugLog.hexDump(readBuf, 0, limit));
                        if (savoxPtt.pttListener != null && readBuf.length >= 6) {
                            // Two frame shapes are accepted. One has '=' at index 4 and 'P' or 'R'
                            // at index 5. The other has 'S' at index 4 and 'P' or 'R' at index 6,
                            // which needs the extra length check.
                            if ((readBuf[4] == '=' && readBuf[5] == 'P') ||
                                    (readBuf[4] == 'S' && readBuf.length >= 7 && readBuf[6] == 'P')) {
                                if (!pttPressed) {
                                    pttPressed = true;
                                    savoxPtt.pttListener.onPress();
                                }
                            } else if ((readBuf[4] == '=' && readBuf[5] == 'R') ||
                                    (readBuf[4] == 'S' && readBuf.length >= 7 && readBuf[6] == 'R')) {
                                if (pttPressed) {
                                    pttPressed = false;
                                    savoxPtt.pttListener.onRelease();
                                }
                            }
                        }
                        // Index 6 is read in every emergency pattern, so at least 7 bytes are
                        // required.
                        if (savoxPtt.emergencyListener != null && readBuf.length >= 7) {
                            // test for both long and short forms
                            if (((readBuf[4] == 'E' || (readBuf[1] == 'E' && readBuf[5] == '=')) && readBuf[6] == 'P')) {
                                if (!emergencyPressed) {
                                    emergencyPressed = true;
                                    savoxPtt.emergencyListener.onPress();
                                }
                            } else if ((readBuf[4] == 'E' || (readBuf[1] == 'E' && readBuf[5] == '=')) && readBuf[6] == 'R') {
                                if (emergencyPressed) {
                                    emergencyPressed = false;
                                    savoxPtt.emergencyListener.onRelease();
                                }
                            }
                        }
                        if (savoxPtt.otherEventListener != null) {
                            // limit is min(length, 8), so limit >= 8 means the buffer reaches
                            // index 7. For example, bytes 4 to 7 reading "UP=R" or "B2=P" send
                            // event 10, and "DN=R" or "B1=P" send event 11; other events are not
                            // tracked for press state.
                            if (limit >= 8 && (readBuf[4] == 'U' && readBuf[5] == 'P' && readBuf[6] == '=' && readBuf[7] == 'R' ||
                                    readBuf[4] == 'B' && readBuf[5] == '2' && readBuf[6] == '=' && readBuf[7] == 'P')) {
                                savoxPtt.otherEventListener.onOtherEvent(10);
                            } else if (limit >= 8 && (readBuf[4] == 'D' && readBuf[5] == 'N' && readBuf[6] == '=' && readBuf[7] == 'R' ||
                                    readBuf[4] == 'B' && readBuf[5] == '1' && readBuf[6] == '=' && readBuf[7] == 'P')) {
                                savoxPtt.otherEventListener.onOtherEvent(11);
                            }
                        }
                    }
                    break;

                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    savoxPtt.mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    // The stored name is only logged here.
                    Debugger.i(TAG, "Connected to " + savoxPtt.mConnectedDeviceName);
                    break;
            }
        }
    }
}
