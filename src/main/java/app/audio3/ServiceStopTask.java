/*
 * Runnable that calls stopAll on a CallObserver when kind is 0 and stopCall for any other kind
 * value.
 */
package app.audio3;

public final class ServiceStopTask implements Runnable {
    public final CallObserver observer;

    public final int kind;

    public ServiceStopTask(CallObserver o, int kind) {
        this.kind = kind;
        this.observer = o;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                this.observer.stopAll();
                break;
            default:
                this.observer.stopCall();
                break;
        }
    }
}
