/*
 * Wraps one CoreListener callback as a Runnable so it can be posted and run later. The action
 * number picks the callback: 0 calls onStart, 1 calls onRefresh.
 */
package app.audio3;

public final class ActionRunnable implements Runnable {
    public final int action;
    public final CoreListener target;

    public ActionRunnable(CoreListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        final CoreListener t = target;
        switch (action) {
            case 0:
                t.onStart();
                break;
            case 1:
                t.onRefresh();
                break;
            // Any action other than 0 or 1, negatives included, ends here and calls onReady.
            default:
                t.onReady();
                break;
        }
    }
}
