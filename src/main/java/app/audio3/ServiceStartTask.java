/*
 * Runnable that always calls createLocation on the core service. For kind 0 it then calls
 * updateCoreServiceStates(false), so the state update runs only after the location step returns.
 */
package app.audio3;

import com.milalia.eptt.android.service.CoreServiceManager;

public final class ServiceStartTask implements Runnable {
    public final int kind;
    public final CoreServiceManager service;

    public ServiceStartTask(CoreServiceManager service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                CoreServiceManager service = this.service;
                service.createLocation();
                service.updateCoreServiceStates(false);
                break;
            }
            default: {
                this.service.createLocation();
                break;
            }
        }
    }
}
