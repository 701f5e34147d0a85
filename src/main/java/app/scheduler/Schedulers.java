/*
 * Exposes one scheduler bound to the main Looper, built in a nested holder class. The static
 * initializer rejects a null instance and rethrows any failure through
 * ExceptionHelper.wrapOrThrow, so a setup error surfaces as soon as the class is initialized.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.internal.util.ExceptionHelper;

public final class Schedulers {

    public static final HandlerScheduler mainThread;

    static {
        HandlerScheduler scheduler;
        try {
            scheduler = MainHolder.instance;
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
        mainThread = scheduler;
    }

    public static final class MainHolder {

        public static final HandlerScheduler instance;

        static {
            HandlerScheduler scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()));
            instance = scheduler;
        }
    }
}
