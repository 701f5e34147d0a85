/*
 * Shared base for Bluetooth LE buttons that turns decoded button data into PTT press and release
 * callbacks. Subclasses name the characteristic, services and device name, decode raw bytes in
 * onDataReceived, and then call pressPtt or releasePtt. The PTT, emergency, BLE, infinite and
 * sequential queries are true only when the instance is an ESChatBleButton. Each register method
 * keeps one listener and replaces the previous one. pressPtt drops presses that arrive within 250
 * ms of the last accepted one, while releasePtt always reaches the listener.
 */
package app.privaren;

import com.milalia.eptt.android.common.ESChatBleButton;
import com.milalia.eptt.jcommon.Debugger;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class BleButtonBase
        implements KeyEventRegistry, ChannelKeySource {

    public final HashSet serviceUuids = new HashSet<UUID>();

    /**
     * Don't allow spamming the button: set 250 ms delay between events
     */
    protected static final int TIME_BETWEEN_BUTTON_PRESS = 250;

    public PttListener pttListener;
    public EmergencyListener emergencyListener;

    public ChannelKeyListener channelKeyListener;

    /**
     * pressed records whether the last forwarded event was a press. lastPressTime starts at 0, so
     * the first press always passes the lockout.
     */
    public boolean pressed = false;
    public boolean ready = false;
    public long lastPressTime;

    @Override
    public boolean debounceEvents() { return false; }
    @Override
    public boolean hasPttButton() { return this instanceof ESChatBleButton; }
    @Override
    public boolean hasEmergencyButton() { return this instanceof ESChatBleButton; }
    @Override
    public boolean hasEmergencyAction() { return false; }
    @Override
    public boolean hasOtherEvents() { return false; }
    public boolean isBleButton() { return this instanceof ESChatBleButton; }
    @Override
    public boolean isManufacturerMatch() { return false; }

    @Override
    public int getChannel() {
        return -1;
    }

    @Override
    public boolean isInfinite() {
        return this instanceof ESChatBleButton;
    }

    @Override
    public boolean isSequential() {
        return this instanceof ESChatBleButton;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    public UUID getEmergencyUuid() {
        return null;
    }

    public abstract UUID getCharacteristicUuid();

    public abstract Set<UUID> getServiceUuids();

    public abstract String getDeviceName();

    public abstract void onDataReceived(byte[] data);

    @Override
    public void registerPttListener(final PttListener callback) {
        this.pttListener = callback;
    }

    @Override
    public void registerChannelKeyListener(final ChannelKeyListener callback) {
        this.channelKeyListener = callback;
    }

    @Override
    public void registerEmergencyListener(final EmergencyListener callback) {
        this.emergencyListener = callback;
    }

    @Override
    public void registerEmergencyActionListener(final EmergencyActionListener callback) { }

    @Override
    public void registerOtherEventListener(final OtherEventListener callback) { }

    /**
     * Example: an accepted press at 1000 ms sets lastPressTime to 1000. A press at 1200 fails the
     * test 1200 > 1250 and is only logged, while one at 1300 goes through. Without a PTT listener
     * nothing happens, and lastPressTime is not updated.
     */
    public final void pressPtt() {
        if (pttListener != null) {
            Debugger.i("GBLE", "PTT pressed");
            final long currentTime = System.currentTimeMillis();
            if (currentTime > lastPressTime + TIME_BETWEEN_BUTTON_PRESS) {
                pressed = true;
                lastPressTime = currentTime;
                pttListener.onPress();
            } else {
                Debugger.w("GBLE", "Button locked out " + currentTime + " > " + lastPressTime + " + " + TIME_BETWEEN_BUTTON_PRESS);
            }
        }
    }

    /**
     * Release is not rate limited, so a release that follows a locked-out press still calls
     * onRelease.
     */
    public final void releasePtt() {
        if (pttListener != null) {
            Debugger.i("GBLE", "PTT released");

            pressed = false;
            pttListener.onRelease();
        }
    }
}
