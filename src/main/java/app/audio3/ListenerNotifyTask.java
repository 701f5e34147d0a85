/*
 * Runnable that delivers either a level update to a CallListenerAdapter or an error to a
 * ListListener, depending on which constructor built it.
 */
package app.audio3;

public final class ListenerNotifyTask implements Runnable {
    public final Object target;
    public final Object arg;

    public final int code;
    public final int kind;

    /**
     * Kind is final and set only by these two constructors, each matching its argument types, so
     * the casts in run always succeed.
     */
    public ListenerNotifyTask(CallListenerAdapter l, int[] levels, int code) {
        this.kind = 0;
        this.target = l;
        this.arg = levels;
        this.code = code;
    }

    public ListenerNotifyTask(ListListener l, int code, String msg) {
        this.kind = 1;
        this.target = l;
        this.code = code;
        this.arg = msg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                CallListenerAdapter r = (CallListenerAdapter) target;
                r.onLevelsChanged((int[]) arg, code);
                break;
            }
            default: {
                ListListener l = (ListListener) target;
                l.onError(code, (String)arg);
                break;
            }
        }
    }
}
