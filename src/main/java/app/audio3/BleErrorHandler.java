/*
 * Forwards an error object to the BLE manager as a Throwable, with an error type chosen from the
 * errorKind fixed at construction.
 */
package app.audio3;

import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.service.ESChatBleManagerError;

import tasks.ErrorConsumer;

public final class BleErrorHandler implements ErrorConsumer {

    public final int errorKind;
    public final ESChatBleManager bleManager;

    public BleErrorHandler(ESChatBleManager bleManager, int errorKind) {
        this.errorKind = errorKind;
        this.bleManager = bleManager;
    }

    @Override
    public final void accept(Object obj) {
        // Kind 0 maps to BleClientState, 1 to Scan, and 2 or any other value to Connect; a
        // non-Throwable argument fails the cast with ClassCastException.
        switch (errorKind) {
            case 0:
                bleManager.reportError((Throwable)obj, ESChatBleManagerError.Type.BleClientState);
                break;
            case 1:
                bleManager.reportError((Throwable)obj, ESChatBleManagerError.Type.Scan);
                break;
            case 2:
                bleManager.reportError((Throwable)obj, ESChatBleManagerError.Type.Connect);
                break;
            default:
                bleManager.reportError((Throwable)obj, ESChatBleManagerError.Type.Connect);
                break;
        }
    }
}
