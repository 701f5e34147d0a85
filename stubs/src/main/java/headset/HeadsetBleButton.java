package headset;

import app.privaren.BleButtonBase;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * A stand-in for the headset BLE PTT button (a device, not to be had here). Its real GATT service
 * and characteristic are not known, so the stand-in names its UUIDs after itself and reads a
 * report as PrymePttDevice does: bit 0x01 of the first byte is the PTT key.
 */
public final class HeadsetBleButton extends BleButtonBase {
    public static final UUID serviceUuid = UUID.nameUUIDFromBytes("HeadsetBleButton.service".getBytes());
    public static final UUID pttUuid = UUID.nameUUIDFromBytes("HeadsetBleButton.ptt".getBytes());

    @Override
    public UUID getCharacteristicUuid() {
        return serviceUuid;
    }

    @Override
    public Set<UUID> getServiceUuids() {
        return Collections.singleton(pttUuid);
    }

    @Override
    public String getDeviceName() {
        return "Headset";
    }

    @Override
    public boolean hasPttButton() {
        return true;
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (!pressed && (data[0] & 0x01) != 0) {
            pressPtt();
        } else if (pressed && (data[0] & 0x01) == 0) {
            releasePtt();
        }
    }
}
