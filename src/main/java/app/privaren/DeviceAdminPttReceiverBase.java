package app.privaren;

/**
 * Base for the PTT receivers the registry loads from genericDeviceAdminButtonReceiver. Unlike
 * PttReceiverBase it keeps the other-event listener, which these receivers fire for their extra
 * keys.
 */
public abstract class DeviceAdminPttReceiverBase extends PttReceiverBase {

    @Override
    public void registerOtherEventListener(final OtherEventListener callback) {
        this.otherEventListener = callback;
    }
}
