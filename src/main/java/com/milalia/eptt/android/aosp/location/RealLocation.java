/*
 * Tracks device location by asking LocationManager for updates from the best enabled provider,
 * delivered as broadcasts to LocationUpdatesBroadcastReceiver, which calls back into this tracker.
 * initLocation must run before startLocationUpdates because it obtains the manager. startSensors
 * and onStateChanged both run them in that order, and onStateChanged first calls stopSensors to
 * drop the manager and remove updates. A missing fine-location permission sets awaitingPermission,
 * and onLocationTimeout uses that flag to retry. A single lazily built PendingIntent serves both
 * requesting and removing updates.
 */
package com.milalia.eptt.android.aosp.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.milalia.eptt.jcommon.Debugger;

import app.core.TimerTypes;
import app.privaren.LocationTracker;
import app.layout.AppUtils;

public final class RealLocation extends LocationTracker implements LocationUpdatesBroadcastReceiver.LocationUpdateListener {

    /**
     * Null until initLocation fetches it, and null again after stopSensors; requests need it to be
     * non-null.
     */
    public LocationManager locationManager = null;
    /**
     * Created once and reused, so removeUpdates targets the same PendingIntent that
     * requestLocationUpdates used.
     */
    public PendingIntent pendingIntent;
    public LocationUpdatesBroadcastReceiver receiver;
    /**
     * True only after a check found fine-location permission missing; onLocationTimeout retries
     * only while it is set.
     */
    public boolean awaitingPermission;

    public RealLocation(Context context, TimerTypes timerTypes, Looper looper) {
        super(context, timerTypes, looper);
        Debugger.i("AOSPL", "RealLocation init");
    }

    @Override
    public final boolean isProviderEnabled() {
        return true;
    }

    @Override
    public final void startUpdates() {
        stopped = false;
    }

    @Override
    public final void stopUpdates() {
        stopped = false;
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        boolean isPermOk = isLocationPermissionGranted();
        // A null manager with permission granted leaves awaitingPermission false, so the timeout
        // does not retry that case.
        if (locationManager != null && isPermOk) {
            awaitingPermission = false;
            try {
                final String provider = findBestProvider();
                if (provider != null) {
                    Debugger.i("AOSPL", "requestLocationUpdates: provider=" + provider);
                    // Zero minimum time and zero minimum distance ask for every update the
                    // provider delivers; results arrive as broadcasts, not listener callbacks.
                    locationManager.requestLocationUpdates(provider,
                            0L,
                            0.0f,
                            getPendingIntent());
                } else {
                    Debugger.e("AOSPL", "Fail requestLocationUpdates: provider null");
                }
            } catch (Exception e) {
                Debugger.e("AOSPL", "Fail requestLocationUpdates: requestLocationUpdates: ", e);
            }
        } else {
            awaitingPermission = !isPermOk;
            Debugger.e("AOSPL", "Fail requestLocationUpdates: mgr=" + locationManager + ", awaitPerm=" + awaitingPermission);
        }
    }

    @Override
    public final void releaseResources() {
    }

    public final boolean isLocationPermissionGranted() {
        Debugger.i("AOSPL", "isLocationPermissionGranted: " + Build.VERSION.SDK_INT
                + ", " + AppUtils.checkAppOpPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                + ", " + AppUtils.checkAppOpPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        // Coarse permission is logged but does not count, so a coarse-only grant returns false.
        return AppUtils.checkAppOpPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void stopSensors() {
        awaitingPermission = false;
        if (locationManager != null) {
            // getPendingIntent creates and registers an intent if none exists yet. Nulling the
            // manager makes the next initLocation fetch it again.
            locationManager.removeUpdates(getPendingIntent());
            locationManager = null;
        }
    }


    @Override
    public final void startSensors() {
        Debugger.i("AOSPL", "activateLocationUpdating");
        stopped = false;
        updateServiceState();
        // initLocation must come before startLocationUpdates, which fails while the manager is
        // null.
        initLocation();
        startLocationUpdates();
    }


    public final String findBestProvider() {
        String ret = null;
        if (locationManager != null) {
            Criteria crta = new Criteria();
            crta.setAccuracy(Criteria.NO_REQUIREMENT);
            crta.setPowerRequirement(Criteria.NO_REQUIREMENT);
            // With enabledOnly set to true this returns null when no provider is enabled; callers
            // then log and skip the request.
            ret = locationManager.getBestProvider(crta, true);
        }
        return ret;
    }

    @Override
    public final void onStateChanged() {
        // Removing updates and dropping the manager first means the sequence below requests
        // updates afresh.
        stopSensors();
        Debugger.i("AOSPL", "activateLocationUpdating");
        stopped = false;
        updateServiceState();
        initLocation();
        startLocationUpdates();
    }

    public final PendingIntent getPendingIntent() {
        if (pendingIntent == null) {
            receiver = new LocationUpdatesBroadcastReceiver();
            LocationUpdatesBroadcastReceiver.registerListener(this);
            Intent intent = new Intent(context, receiver.getClass());
            intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
            int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            // API levels above 30 require an explicit mutability flag; a mutable intent lets the
            // system add location extras when it sends the broadcast.
            if (Build.VERSION.SDK_INT > 30)
                // FLAG_MUTABLE
                pendingIntentFlag |= 0x02000000;
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlag);
        }
        return pendingIntent;
    }

    @SuppressLint("MissingPermission")
    public final void initLocation() {
        boolean isPermOk = isLocationPermissionGranted();
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // An existing lastLocation is kept. getLastKnownLocation runs only while no location is
        // stored, and it may itself return null.
        if (locationManager != null && lastLocation == null && isPermOk) {
            awaitingPermission = false;
            final String provider = findBestProvider();
            try {
                if (provider != null)
                    lastLocation = locationManager.getLastKnownLocation(provider);
                else
                    Debugger.e("AOSPL", "Fail initManagerAndLocation provider null");
            } catch (Exception e) {
                Debugger.e("AOSPL", "Fail initManagerAndLocation pro=" + provider + ", e=", e);
            }
        } else {
            // This branch is also reached when a last location already exists; then only the
            // permission flag is refreshed and the log line written.
            awaitingPermission = !isPermOk;
            Debugger.e("AOSPL", "Fail initManagerAndLocation: mgr=" + locationManager + ", curLoc=" + lastLocation + ", awaitPerm=" + awaitingPermission);
        }
    }

    @Override
    public final void onLocationTimeout() {
        Debugger.i("AOSPL", "reconnect: awaitPerm=" + awaitingPermission);
        // Retries only after a permission failure; other failures wait for the next startSensors
        // or onStateChanged.
        if (awaitingPermission) {
            initLocation();
            startLocationUpdates();
        }
    }
}
