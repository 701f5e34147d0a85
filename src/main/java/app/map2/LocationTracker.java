package app.map2;

import android.location.Location;

public final class LocationTracker implements t4.b_2 {

    /**
     * Set by a() and cleared by deactivate(); null while inactive.
     */
    public t4.b_2.a_2 listener;
    public final Location location;

    @Override
    public final void a(t4.b_2.a_2 listener) {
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
