/*
 * Bridges core session callbacks to app listeners by posting work to a Handler on the service's
 * looper, so errors, codes and lists reach listeners on that thread instead of the caller's.
 * notifyListeners copies the shared listener set under its monitor, then posts one task per
 * listener. getPassword is the one callback that runs synchronously on the caller's thread.
 */
package app.audio3;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.jcommon.Debugger;

import app.injection.ClickActionTask;
import app.listener.ChannelCallbacks;

import java.util.ArrayList;

public final class ChannelManager implements ChannelCallbacks {
    public final ListenerSet<CoreListener> listeners;

    @Override
    public void reportError(int code, String details) {
        Debugger.e("MO", "error: " + code + ", details: " + details);
        // The log is written on the caller's thread, while the SessionStateTask carrying the same
        // code and details runs later on the handler thread.
        handler.post(new SessionStateTask(this, code, details));
    }

    public void boostThreadPriority() {
        // This applies only to the calling thread, so it must be invoked from the thread that
        // should run at audio priority; the log reads the value back through myTid.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        Debugger.e("MO", "Core thread priority set to " + Process.getThreadPriority(Process.myTid()));
    }


    public void notifyListeners(int p) {
        ListenerSet<CoreListener> listen = this.listeners;
        CoreListener[] target = new CoreListener[0];

        // snapshot the listeners so callbacks run outside the lock
        synchronized(listen) {
            target = listen.toList().toArray(target);
        }

        CoreListener[] arr = target;
        int i;
        for (i = 0; i < arr.length; i++) {
            CoreListener l = arr[i];
            // Each listener gets its own posted task with kind 2, so the callbacks run after this
            // method returns; an empty set posts nothing.
            handler.post(new TargetCallbackRunnable(l, p, 2));
        }
    }

    public final CoreServiceManager service;
    public final Context context;
    public final Handler handler;

    public final ArrayList<Long> pendingIds;
    public boolean initialized;
    public boolean enabled;

    /**
     * Reads the service's context and looper here, so both must be set on the service before
     * construction.
     */
    public ChannelManager(CoreServiceManager service) {
        this.listeners = new ListenerSet<>();
        this.pendingIds = new ArrayList<Long>(10);
        this.initialized = false;
        this.enabled = true;
        this.service = service;
        this.context = this.service.context;
        this.handler = new Handler(this.service.looper);
    }

    // Falls back from the stored activation code to the configured password, then to the serial number.
    @Override
    public String getPassword() {
        Debugger.i("MO", "getPassword");
        String users_note_moved = this.service.getUsername();
        if (users_note_moved == null) {
            Debugger.e("MO", "activation code was null in shared preferences. try using config.password");
            Configuration configuration = this.service.getConfiguration();
            // A missing configuration is handled like a missing password and leads on to the
            // serial number.
            users_note_moved = configuration != null ? configuration.password : null;
            if (users_note_moved == null) {
                Debugger.w("MO", "could not get password from config. Use serial number");
                users_note_moved = this.service.getSerialNumber();
            }
        }
        return users_note_moved;
    }

    @Override
    public void dispatchCode(int code) {
        handler.post(new SessionEventTask(this, code, 0));
    }

    @Override
    public void dispatchList(List list) {
        handler.post(new ClickActionTask(this, list, 7));
    }
}
