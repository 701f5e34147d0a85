/*
 * Runnable that, when run, calls onMidsDeleted on the stored listener for the stored cid, passing
 * null as the second argument.
 */
package app.audio3;

public final class DelayedCallTask implements Runnable {
    public final MessageListener listener;

    public final long cid;

    public DelayedCallTask(MessageListener l, long cid) {
        this.listener = l;
        this.cid = cid;
    }

    @Override
    public void run() {
        this.listener.onMidsDeleted(this.cid, null);
    }

}
