/*
 * Runnable that delivers either a location update to a CallObserver or an error detail to a
 * CoreListener, chosen by the kind given to the constructor.
 */
package app.audio3;

import com.milalia.eptt.core.common.LocationInfo;

public final class LocationNotifyTask implements Runnable {
    public final Object target;
    public final Object arg;

    public final int code;

    public final int kind;

    public LocationNotifyTask(Object l, int code, Object o, int kind) {
        this.kind = kind;
        this.target = l;
        this.code = code;
        this.arg = o;
    }

    @Override
    public void run() {
        // The caller must pair kind with matching types: 0 needs a CallObserver and a
        // LocationInfo, any other value a CoreListener and a String, or run throws
        // ClassCastException.
        switch (this.kind) {
            case 0: {
                CallObserver observer = (CallObserver) this.target;
                LocationInfo location = (LocationInfo) this.arg;
                observer.onLocationUpdate(this.code, location);
                break;
            }
            default: {
                Object targetObject = this.target;
                CoreListener listener = (CoreListener) targetObject;
                Object msg = this.arg;
                String details = (String) msg;
                listener.onErrorDetail(this.code, details);
            }
        }
    }
}
