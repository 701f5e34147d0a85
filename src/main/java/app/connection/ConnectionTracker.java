/*
 * Binds and unbinds Android services, and remembers each bound ServiceConnection in a concurrent
 * map so that unbinding can find it and drop it. bindTracked first refuses an explicit target
 * whose package is stopped. It then registers the connection before binding, and removes it again
 * when the bind returns false or throws. unbindService drops the entry whether or not the platform
 * unbind succeeds. Connections of type UntrackedServiceConnection skip the map on both paths, and
 * both methods swallow the platform's unbind exceptions.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import app.common.UntrackedServiceConnection;
import app.instantapps.PackageManagerWrapper;

public final class ConnectionTracker {
    /**
     * Static lock and instance slot for a shared tracker; instance is volatile, so a write to it
     * is visible to other threads.
     */
    public static final Object lock = new Object();
    @Nullable
    public static volatile ConnectionTracker instance = null;
    /**
     * Each tracked connection is stored as both key and value; the value is what gets passed to
     * unbindService.
     */
    public ConcurrentHashMap<ServiceConnection, ServiceConnection> connections;

    public ConnectionTracker() {
        this.connections = new ConcurrentHashMap<>();
    }

    /**
     * Uses the executor overload only on API 29 or higher with a non-null executor; in every other
     * case the plain overload is used.
     */
    public static final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection,
                                            int bindFlags, @Nullable Executor executor) {
        boolean hasExecutor = Build.VERSION.SDK_INT >= 29 ? true : false;

        if (hasExecutor && executor != null) {
            return context.bindService(intent, bindFlags, executor, serviceConnection);
        }
        return context.bindService(intent, serviceConnection, bindFlags);
    }

    public final void unbindService(Context context, ServiceConnection serviceConnection) {
        if (!(serviceConnection instanceof UntrackedServiceConnection) && this.connections.containsKey(serviceConnection)) {
            try {
                ServiceConnection connection = this.connections.get(serviceConnection);
                try {
                    context.unbindService(connection);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                    // Ignored
                } finally {
                    // Removal sits in finally, so the entry goes away even when the unbind throws
                    // one of the ignored exceptions.
                    this.connections.remove(serviceConnection);
                }
            } catch (Throwable th) {
                this.connections.remove(serviceConnection);
                throw th;
            }
        } else {
            // Untracked connections, and connections not in the map, are still unbound, with the
            // same exceptions ignored.
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                // Ignored
            }
        }
    }

    public final boolean bindTracked(Context context, String callerName, Intent intent,
                                     ServiceConnection serviceConnection, int bindFlags,
                                     @Nullable Executor executor) {
        boolean bindResult = false;
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();

            // The result of this comparison is not used
            "com.google.android.gms".equals(packageName);

            try {
                Context wrappedContext = PackageManagerWrapper.of(context).context;
                PackageManager packageManager = wrappedContext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                int flags = applicationInfo.flags;
                // A stopped package makes the method return false without attempting the bind; a
                // package that cannot be found falls through and is bound anyway.
                if ((flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return bindResult;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Unknown package: try to bind anyway
            }
        }

        if (!(serviceConnection instanceof UntrackedServiceConnection)) {
            // A warning is logged only when a different but equal connection is already present;
            // registering the same object again logs nothing.
            ServiceConnection connection = this.connections.putIfAbsent(serviceConnection, serviceConnection);
            if (connection != null && serviceConnection != connection) {
                Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, callerName, intent.getAction()));
            }
            boolean bound;
            try {
                bound = bindService(context, intent, serviceConnection, bindFlags, executor);
            } catch (Throwable th) {
                // The two-argument remove deletes the mapping only if it still holds this
                // connection as its value.
                this.connections.remove(serviceConnection, serviceConnection);
                throw th;
            }
            if (bound) {
                bindResult = true;
            } else {
                this.connections.remove(serviceConnection, serviceConnection);
            }
            return bindResult;
        }
        return bindService(context, intent, serviceConnection, bindFlags, executor);
    }
}
