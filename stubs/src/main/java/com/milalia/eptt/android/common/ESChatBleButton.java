package com.milalia.eptt.android.common;

import app.privaren.BleButtonBase;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * A stand-in for the app's own BLE PTT button (a device, not to be had here). Its real GATT
 * service and characteristics are not known, so the stand-in names its UUIDs after itself and
 * reads a report as PrymePttDevice does: bit 0x01 of the first byte is the PTT key, bit 0x02 the
 * emergency key.
 */
public final class ESChatBleButton extends BleButtonBase {
    public static final UUID serviceUuid = UUID.nameUUIDFromBytes("ESChatBleButton.service".getBytes());
    public static final UUID pttUuid = UUID.nameUUIDFromBytes("ESChatBleButton.ptt".getBytes());
    public static final UUID emergencyUuid = UUID.nameUUIDFromBytes("ESChatBleButton.emergency".getBytes());

    private boolean emergencyPressed = false;

    @Override
    public UUID getCharacteristicUuid() {
        return serviceUuid;
    }

    @Override
    public UUID getEmergencyUuid() {
        return emergencyUuid;
    }

    @Override
    public Set<UUID> getServiceUuids() {
        return Collections.singleton(pttUuid);
    }

    @Override
    public String getDeviceName() {
        return "ESChat";
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (!pressed && (data[0] & 0x01) != 0) {
            pressPtt();
        } else if (pressed && (data[0] & 0x01) == 0) {
            releasePtt();
        }
        boolean emergency = (data[0] & 0x02) != 0;
        if (emergencyListener != null && emergency != emergencyPressed) {
            emergencyPressed = emergency;
            if (emergency) {
                emergencyListener.onPress();
            } else {
                emergencyListener.onRelease();
            }
        }
    }
}
