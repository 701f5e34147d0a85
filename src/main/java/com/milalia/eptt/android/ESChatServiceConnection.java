/*
 * Process-wide link to the chat service: it starts and binds the service, then waits until the
 * bound service reports ready before running registered callbacks. onServiceConnected stores the
 * binder and calls checkSdkReady. That call either marks the connection bound and runs Bound
 * callbacks by descending priority, or schedules a CheckSdkReadyTask to retry after 500 ms.
 * Callbacks live in a static CallbackSet that is swapped for a new one on each change.
 * onServiceDisconnected clears the bound flag and the binder and runs UnBound callbacks. The
 * static fields bound, coreManager, callbacks and sdkCheckTimer are the state that all these
 * methods share.
 */
package com.milalia.eptt.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Keep;

import androidx.appcompat.app.AppCompatActivity;
import app.audio3.ServiceBinder;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import app.function.Function0;
import kotlin.Unit;
import app.util.CommonUtils;

import com.milalia.eptt.android.service.ESChatService;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public final class ESChatServiceConnection implements ServiceConnection {

    /**
     * One registered action. type picks the event that runs it, id names the registrant for
     * de-duplication and removal, and priority orders it among callbacks of the same type.
     */
    public static final class Callback {

        @Keep
        public enum Type {
            Bound, UnBound
        }

        public final Type type;
        public final Function0<Unit> block;
        public final int id;
        public final int priority;

        @Override
        public String toString() {
            return "Callback(" +
                    "type=" + type +
                    ", block=" + block +
                    ", id=" + id +
                    ", priority=" + priority +
                    ')';
        }

        public Callback(Type type, Function0<Unit> block, int id, int priority) {
            CommonUtils.checkNotNullParam(type, "type");
            this.type = type;
            this.block = block;
            this.id = id;
            this.priority = priority;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Callback)) {
                return false;
            }
            Callback other = (Callback) o;
            if (type != other.type) {
                return false;
            }
            if (!CommonUtils.equalsNullable(block, other.block)) {
                return false;
            }
            if (id != other.id) {
                return false;
            }
            if (priority != other.priority) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = type.hashCode();
            result = 31 * result + block.hashCode();
            result = 31 * result + id;
            result = 31 * result + priority;
            return result;
        }
    }

    /**
     * Holder for the callback set. The code here never changes set in place; each change builds a
     * new holder through withCallbacks.
     */
    public static final class CallbackSet {
        public final Set<Callback> set;

        @Override
        public String toString() {
            return "CallbackSet(" +
                    "set=" + set +
                    ')';
        }

        public CallbackSet(Set<Callback> callbacks) {
            CommonUtils.checkNotNullParam(callbacks, "set");
            this.set = callbacks;
        }

        /**
         * Ignores this instance's set and wraps the one given, so callers pass the complete new
         * set, for example SetsKt.plus(old, cb), which returns a new set.
         */
        public final CallbackSet withCallbacks(Set<Callback> callbacks) {
            CommonUtils.checkNotNullParam(callbacks, "set");
            return new CallbackSet(callbacks);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CallbackSet)) {
                return false;
            }
            CallbackSet other = (CallbackSet) o;
            if (!CommonUtils.equalsNullable(set, other.set)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return set.hashCode();
        }
    }

    /**
     * Pending retry timer created by checkSdkReady, or null when no retry is scheduled.
     */
    public static Timer sdkCheckTimer;
    public static CallbackSet callbacks = new CallbackSet(new HashSet<>());
    /**
     * Becomes true only once checkSdkReady finds the service ready, not when the binding succeeds;
     * onServiceDisconnected sets it back to false.
     */
    public static boolean bound = false;
    /**
     * Binder received in onServiceConnected; null before the first connection and after a
     * disconnect.
     */
    public static ServiceBinder coreManager = null;

    public static final ESChatServiceConnection INSTANCE = new ESChatServiceConnection();

    /**
     * Does nothing unless ESChatService.canStartService allows a start; in that case bind is
     * ignored too, so activity is used only when a start is allowed.
     */
    public static void startChatService(Context context, boolean bind, AppCompatActivity activity) {
        if (ESChatService.canStartService(context)) {
            Debugger.i("ESC", "startESChatService shouldAutoStart");

            Intent serviceIntent = new Intent(context, ESChatService.class);

            // From Android O a service started from the background must go through
            // startForegroundService, and the service must then promptly call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Debugger.i("ESC", "startESChatService startForegroundService");
                context.startForegroundService(serviceIntent);
            } else {
                Debugger.i("ESC", "startESChatService startService");
                context.startService(serviceIntent);
            }

            if (bind) {
                Debugger.i("ESC", "startESChatService bind");
                bindToService(activity);
            }
        }
    }

    public static void bindToService(AppCompatActivity activity) {
        CommonUtils.checkNotNullParam(activity, "<this>");
        Debugger.i("ESC", "bind: bound=" + bound);

        // Guarded by bound, which turns true only after the readiness check passes, not as soon as
        // bindService returns.
        if (!bound) {
            activity.bindService(new Intent(activity.getApplicationContext(), ESChatService.class), INSTANCE, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Synchronized because it runs both from onServiceConnected and from the Timer's own thread
     * through CheckSdkReadyTask.
     */
    public static synchronized void checkSdkReady() {
        Debugger.w("ESC", CommonUtils.formatString("checkSdkReady bound=", bound));

        // Cancels any pending retry first, so at most one retry timer exists at a time.
        final Timer timer = sdkCheckTimer;
        if (timer != null) {
            timer.cancel();
        }
        sdkCheckTimer = null;

        // Once bound, a call only clears the timer, so Bound callbacks run once per transition to
        // bound.
        if (!bound) {
            ServiceBinder binder = coreManager;
            if (binder != null && binder.service.isReady()) {
                Debugger.w("ESC", "checkSdkReady success");

                bound = true;
                notifyCallbacks(Callback.Type.Bound);
            } else {
                ServiceBinder binder2 = coreManager;
                Debugger.w("ESC", CommonUtils.formatString("checkSdkReady wait coreManager=", binder2 != null ? binder2.service.coreManager : null));
                // the service is not ready yet, check again shortly
                Timer timer1 = new Timer();
                // Retries every 500 ms, each time on a fresh Timer, until coreManager is set and
                // its service reports ready.
                timer1.schedule(new CheckSdkReadyTask(), 500);

                sdkCheckTimer = timer1;
            }
        }
    }

    /**
     * notifyCallbacks. Notifies all callbacks of type.
     *
     * @param type The callback type. See {@link Callback.Type}.
     */
    public static void notifyCallbacks(Callback.Type type) {
        // Picks the callbacks of the given type from the current set, then runs their blocks
        // sorted by descending priority. sortedWith is stable, so callbacks of equal priority run
        // in the set's iteration order, which a HashSet does not fix.
        List<Callback> matching = new ArrayList<>();
        for (Callback callback : callbacks.set) {
            if (callback.type == type) {
                matching.add(callback);
            }
        }
        for (Callback it : CollectionsKt.sortedWith(matching, new CallbackPriorityComparator<Callback>())) {

            it.block.invoke();
        }
    }

    /**
     * If a ready service is already bound, the block runs at once and is still registered below
     * when the id has no Bound callback yet, so it also runs on later Bound notifications.
     */
    public static synchronized void addBoundCallback(final int id, int prio, Function0<Unit> block) {
        if (bound && coreManager != null && coreManager.service.coreManager != null) {
            Debugger.i("ESC", CommonUtils.formatString("Already bound with service, run ", id));
            block.invoke();
        }
        List<Callback> matching = new ArrayList<>();
        for (Callback callback : callbacks.set) {
            if (callback.id == id && callback.type == Callback.Type.Bound) {
                matching.add(callback);
            }
        }
        // Keeps only the first Bound callback for each id: a second add with the same id leaves
        // the original block and priority in place.
        if (matching.isEmpty()) {
            Callback callback = new Callback(Callback.Type.Bound, block, id, prio);
            callbacks = callbacks.withCallbacks(SetsKt.plus(callbacks.set, callback));
        }
    }

    public static void addUnBoundCallback(final int id, Function0<Unit> block) {
        // Runs at once when a binder is held but bound is still false, for example while
        // checkSdkReady is waiting for the service to become ready.
        if (!bound && coreManager != null && coreManager.service.coreManager != null) {
            Debugger.i("ESC", CommonUtils.formatString("Already unbounded from service, run ", id));
            block.invoke();
        }
        List<Callback> matching = new ArrayList<>();
        for (Callback callback : callbacks.set) {
            if (callback.id == id && callback.type == Callback.Type.UnBound) {
                matching.add(callback);
            }
        }
        if (matching.isEmpty()) {
            // UnBound callbacks all get priority 0, so among themselves they run in the set's
            // order.
            Callback callback = new Callback(Callback.Type.UnBound, block, id, 0);
            callbacks = callbacks.withCallbacks(SetsKt.plus(callbacks.set, callback));
        }
    }

    /**
     * removeCallbacks. Removes all callbacks matching the id.
     *
     * @param id The unique callback id.
     */
    public static void removeCallbacks(final int id) {
        // Removes both Bound and UnBound entries for this id. Matches are collected first, so the
        // set being iterated is not replaced during the loop.
        List<Callback> matching = new ArrayList<>();
        for (Callback callback : callbacks.set) {
            if (callback.id == id) {
                matching.add(callback);
            }
        }

        for (Callback it : matching) {
            callbacks = callbacks.withCallbacks(
                    SetsKt.minus(callbacks.set, it)
            );
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Any other binder type is ignored, which leaves coreManager and bound unchanged.
        if (binder instanceof ServiceBinder) {
            Debugger.w("ESC", "onServiceConnected name=" + name + " binder=" + binder);

            coreManager = (ServiceBinder) binder;
            checkSdkReady();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // State is cleared before notifying, so UnBound callbacks see bound as false and no
        // binder.
        bound = false;
        coreManager = null;
        notifyCallbacks(Callback.Type.UnBound);
    }
}
