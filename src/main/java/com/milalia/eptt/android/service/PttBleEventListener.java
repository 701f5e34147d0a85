/*
 * Callbacks for Bluetooth LE PTT accessories: adapter state, scan state and results, device
 * connections and disconnections, and a not-ready signal.
 */
package com.milalia.eptt.android.service;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanResult;

public interface PttBleEventListener {

    void onBleStateChanged(RxBleClient.State state);

    void onScanStateChanged(ESChatBleManager.ScanState state);

    void onScanResultReceived(ScanResult result);

    void onDeviceConnected(RxBleDevice device);

    void onDeviceDisconnected(RxBleDevice device);

    void onBluetoothNotReady();
}
