/*
 * Runnable that logs the owner's in-call flag and then removes the call notification, type 1, but
 * only if the owner is no longer in a call.
 */
package app.notification;

import com.milalia.eptt.jcommon.Debugger;

public final class EndCallCancelTask implements Runnable {

    public final ExtDisplayNotifier owner;

    public EndCallCancelTask(final ExtDisplayNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
      Debugger.i("SFS", "Cancel End PTT call notification, incall=" + owner.inCall);
      if (!owner.inCall) {
        ExtDisplayNotifier.cancelNotification(owner, 1);
      }
    }
}
