/*
 * Provider that builds a new LocationTracker on every get() call, with one shared factory instance
 * held in InstanceHolder.
 */
package app.map2;

public final class LocationTrackerFactory implements javax.inject.Provider {

    @Override
    public final Object get() {
        return new LocationTracker();
    }

    public LocationTrackerFactory() {
    }

    public static final class InstanceHolder {
        public static final LocationTrackerFactory instance = new LocationTrackerFactory();
    }
}
