/*
 * Receives fused location broadcasts and forwards them to the registered controller. onReceive
 * handles only ACTION_PROCESS_UPDATES. Within one broadcast it first handles a location
 * availability extra, restarting the controller's location change timer when location is
 * unavailable. It then handles a location result extra, passing the newest fix to useNewLocation
 * between stopping and restarting that timer. The listener lives in a static field, so any
 * receiver instance created for a broadcast reaches the controller registered by
 * LocationController.getPendingIntent; until one is registered, broadcasts are only logged.
 */
package com.milalia.eptt.android.gps.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.milalia.eptt.jcommon.Debugger;

import java.util.List;

import app.layout.AppUtils;
import app.privaren.LocationTracker;
import app.util.CommonUtils;

/**
 * Receiver for Location updates
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GPSL26R";
    /**
     * Must match the action that LocationController.getPendingIntent puts on its intent, or
     * onReceive ignores the broadcast.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "com.milalia.eptt.android.backgroundlocationupdates" + ".action.PROCESS_UPDATES";
    private static Listener listener;

    public LocationUpdatesBroadcastReceiver() {
    }

    // Hook to receive results from LocationController
    public interface Listener {
    }
    /**
     * Stores the listener in the static field, replacing any previous one. The listener must be a
     * LocationController, since onReceive casts it to reach its tracker state.
     */
    public static void registerListener(Listener listener_) {
        Debugger.v(TAG, "registerListener: " + listener_);
        listener = listener_;

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder builder = AppUtils.newBuilder("onReceive: ").append(listener).append(", ");
        Location location = null;
        Debugger.v(TAG, builder.append(intent != null ? intent.getAction() : null).toString());
        if (intent != null) {
            String action = intent.getAction();
            // Other actions and a null intent are only logged.
            if (ACTION_PROCESS_UPDATES.equals(action)) {
                if(listener != null) {
                    if (intent.hasExtra("com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY")) {
                        Debugger.v(TAG, "onReceive: hasLocationAvailability");
                        Listener current = listener;
                        LocationAvailability availability;
                        if (intent.hasExtra("com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY")) {
                            try {
                                Bundle extras = intent.getExtras();
                                if (extras != null) {
                                    // A missing bundle or a value of another type yields null
                                    // availability.
                                    availability = (LocationAvailability) extras.getParcelable("com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY");
                                } else {
                                    availability = null;
                                }
                            } catch (ClassCastException e) {
                                availability = null;
                            }
                        } else {
                            availability = null;
                        }
                        // A listener of any class other than LocationController fails here with
                        // ClassCastException.
                        LocationTracker tracker = (LocationController) current;
                        boolean available = availability.isLocationAvailable();
                        CommonUtils.appendAndLog(AppUtils.newBuilder("onLocationAvailability: avail=").append(available).append(", core=").append(tracker.coreRequested)
                                .append(", coreActive=").append(tracker.coreActive).append(", ui="), tracker.uiActive, "GPSL");
                        // When location is unavailable, the timer is stopped and started again;
                        // when it is available, nothing changes here.
                        if (!available) {
                            tracker.stopLocChangeTimer();
                            tracker.startLocChangeTimer();
                        }
                    }
                }
                if(listener != null) {
                    Parcelable.Creator<LocationResult> creator = LocationResult.CREATOR;
                    // A broadcast may carry both extras, and the result is handled after
                    // availability.
                    if (intent.hasExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT")) {
                        Debugger.v(TAG, "onReceive: hasResult");
                        Listener current = listener;
                        LocationResult result;
                        if (!intent.hasExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT")) {
                            result = null;
                        } else {
                            result = (LocationResult) intent.getParcelableExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT");
                        }
                        LocationTracker tracker = (LocationController) current;
                        Debugger.v("GPSL", AppUtils.newBuilder("onLocationResult: core=").append(tracker.coreRequested)
                                .append(", coreActive=").append(tracker.coreActive).append(", ui=").append(tracker.uiActive).toString());
                        // The timer is stopped while the result is processed and started again
                        // after useNewLocation.
                        tracker.stopLocChangeTimer();
                        int size = result.getLocations().size();
                        // An empty location list passes null to useNewLocation.
                        if (size != 0) {
                            // The newest location is the last one
                            List<Location> locations = result.getLocations();
                            // For example, with three locations, index 2 is used.
                            location = locations.get(size - 1);
                        }
                        tracker.useNewLocation(location);
                        tracker.startLocChangeTimer();
                    }
                }
            }
        }
    }
}
