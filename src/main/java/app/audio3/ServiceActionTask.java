/*
 * Runnable that calls onPress on a CallObserver when kind is 0 and onRelease for every other kind,
 * so any nonzero value means release.
 */
package app.audio3;

public final class ServiceActionTask implements Runnable {
    public final CallObserver observer;
    public final int kind;

    public ServiceActionTask(CallObserver o, int kind) {
        this.observer = o;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.observer.onPress();
                break;
            default:
                this.observer.onRelease();
                break;
        }
    }
}
