/*
 * Deferred step posted by LocationTracker.getCurrentLocation. With disable set it clears the
 * tracker's core request, then always runs deactivateLocationUpdating so sensors can stop once no
 * demand remains.
 */
package app.privaren;

public final class LocationUpdateTask implements Runnable {
    public final LocationTracker tracker;
    public final boolean disable;
    public LocationUpdateTask(final LocationTracker tracker, final boolean disable) {
        this.tracker = tracker;
        this.disable = disable;
    }
    @Override
    public void run() {
        final LocationTracker locationTracker = tracker;
        if (disable) {
            locationTracker.coreRequested = false;
        }
        locationTracker.deactivateLocationUpdating();
    }
}
