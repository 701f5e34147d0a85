/*
 * A cancelable task that stops a BLE scan on one ESChatBleManager. It disposes any live scan
 * subscription, clears the manager's reference to it, and sets the manager's scan state to Idle.
 */
package app.audio3;

import util.tasks.CancelableTask;

import com.milalia.eptt.android.service.ESChatBleManager;

public final class BleScanStopTask implements CancelableTask {
    public final ESChatBleManager bleManager;

    public BleScanStopTask(ESChatBleManager manager) {
        this.bleManager = manager;
    }

    @Override
    public final void run() {
        ESChatBleManager manager = bleManager;
        if (manager.scanDisposable != null) {
            manager.scanDisposable.dispose();
        }
        manager.scanDisposable = null;
        manager.setState(ESChatBleManager.ScanState.Idle);
    }
}
