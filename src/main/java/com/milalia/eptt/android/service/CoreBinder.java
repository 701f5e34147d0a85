/*
 * Keeps the service manager together with a ServiceListenerRelay built from it. At construction it
 * points the core session's location client at that relay, so location events from the session
 * reach the manager through the relay.
 */
package com.milalia.eptt.android.service;

import app.audio3.ServiceListenerRelay;
import app.core.LocationListener;
import app.location2.LocationClient;

public final class CoreBinder {
    public final CoreServiceManager manager;
    public final ServiceListenerRelay managerCallbacks;

    public CoreBinder(CoreServiceManager myManager) {
        manager = myManager;
        managerCallbacks = new ServiceListenerRelay(manager);
        // Must run after managerCallbacks is assigned, or the location client would be given the
        // no-op callbacks instead of the relay.
        attachCallbacks();
    }

    public interface CoreBinderListener extends LocationListener.LocationCallback {

        void onAttached();
    }

    /**
     * Needs manager.coreSession to be set; when the session has no location client, nothing is
     * changed.
     */
    public final void attachCallbacks() {
        // route the session's location callbacks to the relay, or to the no-op callbacks without one
        LocationClient lclient = manager.coreSession.locationClient;
        if (lclient != null) {
            if (managerCallbacks != null) {
                lclient.callback = managerCallbacks;
            }
            else {
                lclient.callback = lclient.noOpCallbacks;
            }
        }
    }
}
