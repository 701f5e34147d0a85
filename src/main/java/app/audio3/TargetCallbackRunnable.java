/*
 * Delivers one int callback to a listener on whichever thread runs it, choosing the listener type
 * by kind.
 */
package app.audio3;

public final class TargetCallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    @Override
    public final void run() {
        // Kind 0 calls onModeChanged, 1 calls onFloorDenied, and any other value calls onProgress.
        // A target of the wrong type throws ClassCastException.
        switch(kind) {
            case 0:
                ((CallListenerAdapter) this.target).onModeChanged(this.argument);
                break;
            case 1:
                ((CallObserver) this.target).onFloorDenied(argument);
                break;
            default:
                ((CoreListener) this.target).onProgress(this.argument);
                break;
        }
    }

    /**
     * The parameters are ordered target, argument, kind.
     */
    public TargetCallbackRunnable(Object obj, int i, int kind) {
        this.kind = kind;
        this.target = obj;
        this.argument = i;
    }
}
