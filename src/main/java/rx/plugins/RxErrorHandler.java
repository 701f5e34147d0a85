package rx.plugins;

import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.concurrent.Callable;

/**
 * Global fallback for errors that no Observer or Subscriber can take.
 */
public final class RxErrorHandler {

	public static volatile Consumer<? super Throwable> errorHandler;

	/**
	 * Calls the given callable and returns the scheduler it creates.
	 * @param scheduler  the callable to call
	 * @return the value returned by the callable
	 */
	public static Scheduler callScheduler(Callable<Scheduler> scheduler) {
		try {
			Scheduler ret = scheduler.call();
			if (ret == null) {
				throw new NullPointerException("Scheduler Callable result can't be null");
			}

			return ret;
		} catch (Throwable ex) {
			// Errors are rethrown as they are, runtime exceptions pass through, and checked
			// exceptions are wrapped in a RuntimeException.
			throw ExceptionHelper.wrapOrThrow(ex);
		}
	}

	/**
	 * Report an exception that can't be delivered to an Observer or Subscriber.
	 * Goes to the installed error handler if there is one, otherwise to the
	 * current thread's uncaught exception handler.
	 * @param error the exception to report
	 */
	public static void reportError(Throwable error) {
		// The volatile handler is read once, so a concurrent change cannot swap it between the
		// check and the call.
		Consumer<? super Throwable> f = errorHandler;
		// A null error is replaced, so handlers never receive null.
		if (error == null) {
			error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
		} else {
			// these types are passed on as they are, all others get wrapped
			if (!(error instanceof OnErrorNotImplementedException
					|| error instanceof MissingBackpressureException
					|| error instanceof IllegalStateException
					|| error instanceof NullPointerException
					|| error instanceof IllegalArgumentException
					|| error instanceof CompositeException)) {
				error = new UndeliverableException(error);
			}
		}
		if (f != null) {
			try {
				f.accept(error);
				return;
			} catch (Throwable e) {
				e.printStackTrace(); // NOPMD
				Thread current = Thread.currentThread();
				current.getUncaughtExceptionHandler().uncaughtException(current, e);
			}
		}
		error.printStackTrace(); // NOPMD
		Thread current = Thread.currentThread();
		current.getUncaughtExceptionHandler().uncaughtException(current, error);
	}
}
