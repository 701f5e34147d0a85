/*
 * Wraps one CoreListener callback as a Runnable for later posting. Action 0 calls onDisconnected,
 * 1 calls onRefresh.
 */
package app.audio3;

public final class TalkerActionRunnable implements Runnable {
    public final int action;
    public final CoreListener target;

    public TalkerActionRunnable(CoreListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        final CoreListener t = target;
        switch (action) {
            case 0:
                t.onDisconnected();
                break;
            case 1:
                t.onRefresh();
                break;
            // Every action other than 0 or 1 ends here and calls onStopped.
            default:
                t.onStopped();
                break;
        }
    }
}
