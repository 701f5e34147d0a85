/*
 * Deferred work item posted to run later on a thread. Kind 0 applies a new location interval to a
 * LocationTracker, kind 1 delivers a floor grant to a CallObserver, and kind 2 passes an event to
 * a ListListener. Any other kind reports a session state to a CoreListener. All three constructor
 * values are fixed at creation and read once in run.
 */
package app.privaren;

import app.audio3.CallObserver;
import app.audio3.CoreListener;
import app.audio3.ListListener;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Runs one of several deferred calls on its target; {@code kind} selects which.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;
    public DispatchTask(final Object target, final int argument, final int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
    @Override
    public void run() {
        switch (kind) {
            // Any kind other than 0, 1 or 2 reports a session state to the CoreListener (its
            // onTimeout carries the state), then a change of connected: registered (4), kept
            // through a re-registration (2, 3). The target must match the cast for its kind, or
            // run throws ClassCastException.
            default: {
                final CoreListener listener = (CoreListener) target;
                listener.onTimeout(argument);
                final boolean connected = argument == 4 || (listener.serverConnected && (argument == 2 || argument == 3));
                if (connected != listener.serverConnected) {
                    listener.serverConnected = connected;
                    listener.onStateChanged(connected);
                }
                break;
            }
            case 1:
                ((CallObserver) target).onFloorGrant(argument);
                break;
            case 2:
                ((ListListener) target).onEvent(argument);
                break;
            // The argument is an interval in seconds, and 255 or more stops tracking. Example:
            // argument 10 with currentInterval 30000 gives newInterval 10000, which is not
            // broadcast-only, so lastLocationTime resets to 0 and the next fix passes the throttle
            // in useNewLocation. Argument 30 with currentInterval 30000 keeps lastLocationTime.
            case 0:
                final LocationTracker locationTracker = (LocationTracker) target;
                final int interval = argument;
                Debugger.i("RL", "startTracking: " + interval + " <- "
                        + (locationTracker.currentInterval / 1000L) + ", core=" + locationTracker.coreRequested
                        + ", coreActive=" + locationTracker.coreActive
                        + ", ui=" + locationTracker.uiActive);
                if (interval < 255) {
                    final long newInterval = interval * 1000L;
                    final boolean broadcastOnly = (locationTracker.currentInterval == newInterval);
                    if (!broadcastOnly) {
                        locationTracker.lastLocationTime = 0L;
                    }
                    locationTracker.idleSampleTime = newInterval;
                    locationTracker.currentInterval = newInterval;
                    // Only the first request turns on core tracking. If sensors already run for
                    // the UI or a core request, a changed interval just calls isProviderEnabled;
                    // otherwise activateLocationUpdating starts them. When core tracking is
                    // already active, only the intervals change.
                    if (!locationTracker.coreActive) {
                        locationTracker.coreActive = true;
                        if (locationTracker.uiActive || locationTracker.coreRequested) {
                            if (!broadcastOnly) {
                                locationTracker.isProviderEnabled();
                            }
                        } else {
                            locationTracker.activateLocationUpdating();
                        }
                    }
                } else {
                    locationTracker.stopTracking();
                }
                break;
        }
    }
}
