/*
 * Wraps a task so the thread running it first drops to Android's background priority, then runs
 * the task.
 */
package app.thread;

import android.os.Process;

final public class ThreadPriorityRunnable implements Runnable {

    private final Runnable task;

    public ThreadPriorityRunnable(Runnable runnable) {
        this.task = runnable;
    }

    @Override
    final public void run() {
        // Sets the calling thread's priority, and nothing restores it after the task returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }

}
