package app.map2;

import android.location.Location;

import com.google.android.gms.maps.LocationSource;

public final class LocationTracker implements LocationSource {

    /**
     * Set by activate() and cleared by deactivate(); null while inactive.
     */
    public LocationSource.OnLocationChangedListener listener;
    public final Location location;

    @Override
    public final void activate(LocationSource.OnLocationChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void deactivate() {
        listener = null;
    }

    /**
     * Set by start() and cleared by stop(); fixes reach the map's listener only while set.
     */
    public boolean tracking;

    public final void start() {
        tracking = true;
    }

    public final void stop() {
        tracking = false;
    }

    /**
     * Copies the fix into location and hands it to the map while tracking and activated.
     */
    public final void update(Location fix) {
        location.set(fix);
        LocationSource.OnLocationChangedListener current = listener;
        if (tracking && current != null) {
            current.onLocationChanged(location);
        }
    }

    public LocationTracker() {
        // One Location instance, with provider "ptt", is created per tracker.
        location = new Location("ptt");
    }
}
