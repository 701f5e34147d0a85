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

    public LocationTracker() {
        // One Location instance, with provider "ptt", is created per tracker.
        location = new Location("ptt");
    }
}
