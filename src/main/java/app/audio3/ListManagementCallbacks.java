/*
 * Receives list-management results and fans each one out to every registered ListListener through
 * a Handler bound to the service's looper. Each callback copies the listener set under its lock
 * and then posts one task per listener. Listeners added or removed during delivery therefore do
 * not affect the current round, and every listener runs on the looper thread. Failures also set
 * the service's server-error flag before the listeners are told.
 */
package app.audio3;

import android.os.Handler;

import app.privaren.DispatchTask;
import app.listener.ListManagementListener;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.jcommon.Debugger;

public final class ListManagementCallbacks implements ListManagementListener {
    public final CoreServiceManager service;
    public final Handler handler;
    /**
     * Listeners are kept in priority order; when there are none, each callback only logs or
     * updates the server-error flag.
     */
    public final ListenerSet<ListListener> listeners = new ListenerSet();

    public ListManagementCallbacks(CoreServiceManager service) {
        this.service = service;
        // Bound to service.looper, so posted listener calls run on that looper's thread whichever
        // thread the result arrives on.
        this.handler = new Handler(service.looper);
    }

    @Override
    public final void onFailure(int reason, String errorMsg) {
        // reasons 17 and 33 are not treated as server errors
        if (reason != 17 && reason != 33) {
            this.service.setServerError(true);
        } else {
            this.service.setServerError(false);
        }
        ListenerSet<ListListener> listeners = this.listeners;
        ListListener[] snapshot;
        synchronized (listeners) {
            // Copying to an array lets the posts below run outside the lock, so a slow post never
            // blocks add or remove.
            snapshot = listeners.toList().toArray(new ListListener[0]);
        }
        for (ListListener listener : snapshot) {
            // The lambda captures reason and errorMsg, so each posted call reports this failure
            // even if another arrives before it runs.
            this.handler.post(() -> listener.onError(reason, errorMsg));
        }
    }

    @Override
    public final void onCode(int action) {
        Debugger.i("LMO", "listManagementResult");
        ListenerSet<ListListener> listeners = this.listeners;
        ListListener[] snapshot;
        synchronized (listeners) {
            snapshot = listeners.toList().toArray(new ListListener[0]);
        }
        for (ListListener listener : snapshot) {
            this.handler.post(new DispatchTask(listener, action, 2));
        }
    }

    @Override
    public final void onListReceived(int code, int count, ListManagementResponse.LmEntry[] entries) {
        Debugger.i("LMO", "searchResults");
        ListenerSet<ListListener> listeners = this.listeners;
        ListListener[] snapshot;
        synchronized (listeners) {
            snapshot = listeners.toList().toArray(new ListListener[0]);
        }
        for (ListListener listener : snapshot) {
            this.handler.post(new ListenerCallTask(listener, code, count, entries, 1));
        }
    }
}
