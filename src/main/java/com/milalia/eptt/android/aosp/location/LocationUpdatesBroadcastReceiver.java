/*
 * Receives broadcasts from the location system and forwards them to a single tracker held in a
 * static field. A tracker registers itself through registerListener. Broadcasts with
 * ACTION_PROCESS_UPDATES are then split by extra: a provider-enabled flag restarts updates and
 * refreshes service state, and a location extra stops the tracker's location-change timer and
 * hands over the fix. Provider-change broadcasts are only logged.
 */
package com.milalia.eptt.android.aosp.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Receives location updates and provider changes delivered through a
 * {@link android.app.PendingIntent} and passes them on to the registered listener.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AOSPLR";
    /**
     * RealLocation sets this action on its PendingIntent; only intents carrying it reach the
     * tracker.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "com.milalia.eptt.android.backgroundlocationupdates.action.PROCESS_UPDATES";
    public static final String EXTRA_PROVIDER_NAME = "android.location.extra.PROVIDER_NAME";

    /**
     * Static so that whichever receiver instance gets a broadcast sees the tracker registered
     * through another instance.
     */
    private static LocationUpdateListener listener;

    /**
     * Declares no methods; onReceive casts the listener to RealLocation, so only that class works
     * as a listener here.
     */
    public interface LocationUpdateListener {
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null makes onReceive
     * drop every broadcast.
     */
    public static final void registerListener(LocationUpdateListener listener) {
        Log.w(TAG, "registerListener: " + listener);
        LocationUpdatesBroadcastReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debugger.w(TAG, new StringBuilder("onReceive: ")
                .append(listener)
                .append(", ")
                .append(intent != null ? intent.getAction() : null)
                .toString());

        // Broadcasts that arrive before a listener is registered are dropped, not queued.
        if (intent == null || listener == null)
            return;

        String intentAction = intent.getAction();
        if (ACTION_PROCESS_UPDATES.equals(intentAction)) {
            // The two extras are checked separately, so an intent carrying both runs both blocks.
            if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
                Log.i(TAG, "onReceive: KEY_PROVIDER_ENABLED");
                RealLocation realLocation = (RealLocation) listener;
                boolean locationAvailable = intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false);
                Debugger.i("AOSPL", "onLocationAvailability: " + locationAvailable);
                if (realLocation.locationManager != null)
                    Debugger.i("AOSPL", "onLocationAvailability: gps="
                            + realLocation.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            + ", net=" + realLocation.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                // Updates are re-requested only when the provider became enabled, but the service
                // state is refreshed either way.
                if (locationAvailable)
                    realLocation.startLocationUpdates();
                realLocation.updateServiceState();
            }

            if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
                Log.i(TAG, "onReceive: KEY_LOCATION_CHANGED");
                RealLocation realLocation = (RealLocation) listener;
                Location location = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
                Debugger.s("AOSPL", "onLocationChanged: "
                        + location.getLatitude() + " x "
                        + location.getLongitude() + ": "
                        + location.getAccuracy());
                // The timer is stopped before the new fix is used.
                realLocation.stopLocChangeTimer();
                realLocation.useNewLocation(location);
            }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intentAction)) {
            Log.i(TAG, "onReceive: KEY_PROVIDER_ENABLED");
            final String providerName;
            if (intent.hasExtra(LocationManager.EXTRA_PROVIDER_NAME))
                providerName = intent.getStringExtra(EXTRA_PROVIDER_NAME);
            else
                providerName = null;
            Debugger.i("AOSPL", "onProvidersChanged: " + providerName);
        }
    }
}
