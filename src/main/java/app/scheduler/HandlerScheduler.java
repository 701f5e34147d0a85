/*
 * Adapts an Android Handler to an RxJava Scheduler, so scheduled work runs on that Handler's
 * thread after a delay. Each task is wrapped in a HandlerRunnable and posted as a Message whose
 * callback is that wrapper, and the wrapper is also returned as the Disposable, so disposing it
 * removes the post. Workers tag their messages with themselves, which lets one dispose call clear
 * all their pending work. Throwables from a task are passed to RxErrorHandler.reportError and do
 * not reach the Looper.
 */
package app.scheduler;

import io.reactivex.Scheduler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxErrorHandler;

public final class HandlerScheduler extends Scheduler {

    public final Handler handler;

    public HandlerScheduler(Handler handler) {

        this.handler = handler;
    }

    public static final class HandlerRunnable implements Runnable, Disposable {

        public final Handler handler;

        public final Runnable task;

        /**
         * Set only by dispose; run never reads it, so a task that is already running is not
         * stopped.
         */
        public volatile boolean disposed;

        public HandlerRunnable(Handler handler2, Runnable runnable) {

            this.handler = handler2;
            this.task = runnable;
        }

        /**
         * Removes any pending post of this wrapper from the Handler; a task already taken off the
         * queue still runs.
         */
        @Override
        public final void dispose() {

            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override
        public final void run() {

            try {
                this.task.run();
            } catch (Throwable throwable) {
                RxErrorHandler.reportError(throwable);
            }
        }

        @Override
        public final boolean isDisposed() {

            return this.disposed;
        }
    }

    public static final class HandlerWorker extends Worker {

        public final Handler handler;

        /**
         * When true, posted messages are marked asynchronous so synchronization barriers in the
         * Looper do not hold them back; createWorker always passes false.
         */
        public final boolean async;

        public volatile boolean disposed;

        public HandlerWorker(Handler handler, boolean async) {

            this.handler = handler;
            this.async = async;
        }

        /**
         * Checks disposed both before and after posting, so if dispose runs in between, the new
         * task is removed and an empty disposable is returned. The delay is converted to
         * milliseconds, so under 1 ms in a finer unit becomes 0.
         */
        @Override
        @SuppressLint({"NewApi"})
        public final Disposable schedule(Runnable runnable, long units, TimeUnit unit) {

            EmptyDisposable emptyDisposable = EmptyDisposable.INSTANCE;
            Objects.requireNonNull(runnable, "run == null");
            Objects.requireNonNull(unit, "unit == null");
            if (this.disposed) {
                return emptyDisposable;
            }
            HandlerRunnable task
                    = new HandlerRunnable(this.handler, runnable);
            Message message
                    = Message.obtain(this.handler, task);
            // Using the worker as the message token is what lets dispose remove all of this
            // worker's pending messages at once.
            message.obj = this;
            if (this.async) {
                message.setAsynchronous(true);
            }
            this.handler.sendMessageDelayed(message, unit.toMillis(units));
            if (this.disposed) {
                this.handler.removeCallbacks(task);
                return emptyDisposable;
            }
            return task;
        }

        /**
         * Sets the flag before clearing the queue, so a concurrent schedule call either sees it up
         * front or removes its own post afterward.
         */
        @Override
        public final void dispose() {

            this.disposed = true;
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override
        public final boolean isDisposed() {

            return this.disposed;
        }
    }

    /**
     * Unlike worker scheduling, this sets no token and checks no disposed flag; the returned
     * wrapper cancels only this one task.
     */
    @Override
    @SuppressLint({"NewApi"})
    public final Disposable scheduleDirect(Runnable task, long delay, TimeUnit unit) {

        Objects.requireNonNull(task, "run == null");
        Objects.requireNonNull(unit, "unit == null");
        HandlerRunnable runnable
                = new HandlerRunnable(this.handler, task);
        Message message
                = Message.obtain(this.handler, runnable);
        this.handler.sendMessageDelayed(message, unit.toMillis(delay));
        return runnable;
    }

    @Override
    public final Worker createWorker() {

        return new HandlerWorker(this.handler, false);
    }
}
