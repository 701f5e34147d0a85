/*
 * Defers one of two listener callbacks onto whatever thread runs it, holding the target, two int
 * arguments and an untyped payload.
 */
package app.audio3;

import com.milalia.eptt.core.common.ListManagementResponse;

public final class ListenerCallTask implements Runnable {
    public final Object target;
    public final int kind;

    public final int arg1;
    public final int arg2;
    public final Object payload;

    public ListenerCallTask(Object target, int arg1, int arg2, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Kind 0 expects a CallListenerAdapter and a String payload; any other kind expects a
        // ListListener and an LmEntry array, and a mismatch throws ClassCastException when run.
        switch (kind) {
            case 0: {
                CallListenerAdapter adapter = (CallListenerAdapter) target;
                adapter.onErrorReported(arg1, arg2, (String) payload);
                break;
            }
            default: {
                ListListener l = (ListListener) target;
                l.onListUpdate(arg1, arg2, (ListManagementResponse.LmEntry[]) payload);
                break;
            }
        }
    }
}
