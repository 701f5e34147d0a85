/*
 * Carries a BLE failure to the error listener: the kind of failure, plus the throwable and device
 * when known. Bond timeouts carry only a type; Rx errors carry the throwable, and the device too
 * when one is being connected.
 */
package com.milalia.eptt.android.service;

import com.polidea.rxandroidble2.RxBleDevice;

public final class ESChatBleManagerError {
    public enum Type {
        BleClientState, Scan, Connect, ConnectionState,
        Disconnect, EventNotifications, Bonding
    }

    public Throwable throwable;
    public Type type;
    public RxBleDevice device;

    /**
     * Used for the bond timeout, where no exception exists; throwable and device stay null.
     */
    public ESChatBleManagerError(Type type) {
        this.type = type;
    }

    public ESChatBleManagerError(Throwable throwable, Type type) {
        this.throwable = throwable;
        this.type = type;
    }

    public ESChatBleManagerError(Throwable throwable, Type type, RxBleDevice device) {
        this.throwable = throwable;
        this.type = type;
        this.device = device;
    }

    /**
     * Null members appear as "null", so the string is safe to log for every constructor.
     */
    @Override
    public final String toString() {
        return "ESChatBleManagerError{" +
                "throwable=" + throwable +
                ", type=" + type +
                ", device=" + device +
                '}';
    }
}
