/*
 * Receives named-location results and errors and passes each on to the registered location
 * listeners through a Handler on the service looper. Results are first put into a map keyed by
 * user id, and errors also set or clear the service's server-error flag. Listeners are copied
 * under the set's lock, and each one gets its own posted runnable, so the callbacks run on the
 * looper thread rather than inside these methods.
 */
package app.audio3;

import android.os.Handler;

import app.listener.NamedLocationListener;
import app.observers.DispatchRunnable;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.NamedLocationInfo;
import com.milalia.eptt.jcommon.Debugger;

import java.util.HashMap;

public final class ServiceListenerRelay implements NamedLocationListener {
    public final CoreServiceManager service;
    public final ListenerSet<app.audio3.NamedLocationListener> listeners = new ListenerSet<app.audio3.NamedLocationListener>();
    public final Handler handler;

    public ServiceListenerRelay(CoreServiceManager service) {
        this.service = service;
        this.handler = new Handler(service.looper);
    }

    @Override
    public void onLocationsReceived(NamedLocationInfo[] locations) {
        Debugger.i("LocMO", "locationResults, count=" + locations.length);
        // Keyed by userId, so when two entries share a user id the later one in the array wins;
        // every listener receives this same map instance.
        HashMap<Object, NamedLocationInfo> map = new HashMap<Object, NamedLocationInfo>(locations.length);
        for (NamedLocationInfo loc : locations) {
            map.put(loc.userId, loc);
        }

        app.audio3.NamedLocationListener[] listeners;
        synchronized (this.listeners) {
            listeners = this.listeners.toList().toArray(new app.audio3.NamedLocationListener[0]);
        }
        for (app.audio3.NamedLocationListener listener : listeners) {
            handler.post(new DispatchRunnable(listener, map, 9));
        }
    }

    @Override
    public void onError(final int code, final String errorName) {
        // These two codes clear the service's server-error flag; every other code sets it.
        if (code == ErrorCode.LOCATION_MANAGEMENT_FAILURE || code == ErrorCode.OPERATION_NOT_ALLOWED) {
            service.setServerError(false);
        } else {
            service.setServerError(true);
        }

        app.audio3.NamedLocationListener[] listeners;
        synchronized (this.listeners) {
            listeners = this.listeners.toList().toArray(new app.audio3.NamedLocationListener[0]);
        }
        // Each posted runnable captures code and errorName, so listeners see the values from this
        // call whenever the looper runs them.
        for (app.audio3.NamedLocationListener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationError(code, errorName);
                }
            });
        }
    }
}
