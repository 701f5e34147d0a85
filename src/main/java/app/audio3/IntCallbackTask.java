/*
 * Delivers one int to a listener when run. Kind 0 calls onSessionState on a GroupEventListener,
 * and any other kind calls onCode on a CoreListener. The target must match the kind, or the cast
 * throws.
 */
package app.audio3;

public final class IntCallbackTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    public IntCallbackTask(Object target, int argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((GroupEventListener) this.target).onSessionState(this.argument);
                return;
            default:
                ((CoreListener) this.target).onCode(this.argument);
                return;
        }
    }
}
