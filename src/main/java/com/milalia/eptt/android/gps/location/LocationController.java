/*
 * Drives location sampling through the fused location provider, with updates delivered as
 * broadcasts to LocationUpdatesBroadcastReceiver, which calls back into this tracker's timers and
 * useNewLocation. applyLocationRequest builds or reuses the request and issues it, and
 * removeLocationUpdates withdraws it; the LocationTracker hooks route into one of these two. The
 * client, the request, the cached PendingIntent and the updatesRequested and awaitingPermission
 * flags are shared state, guarded by synchronizing on this controller, including inside the task
 * failure callback. Results of each request or removal task arrive later in onComplete and
 * onFailure, which only log them.
 */
package com.milalia.eptt.android.gps.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import app.layout.AppUtils;
import app.core.DebugLog;
import app.core.TimerTypes;
import app.core3.LogcatObserver;
import app.privaren.LocationTracker;
import app.util.CommonUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.milalia.eptt.jcommon.Debugger;

import java.io.FileDescriptor;
import java.io.PrintWriter;


public final class LocationController extends LocationTracker implements OnCompleteListener<Void>, OnFailureListener, LocationUpdatesBroadcastReceiver.Listener {
    /**
     * Created on first request or removal and dropped by releaseResources.
     */
    public FusedLocationProviderClient client;
    /**
     * Non-null while a request is built or outstanding; applyLocationRequest treats it as already
     * requesting.
     */
    public LocationRequest locationRequest;
    /**
     * Cached so that removeLocationUpdates passes the same PendingIntent the request used.
     */
    public PendingIntent pendingIntent;
    public LocationUpdatesBroadcastReceiver receiver;

    /**
     * True from issuing a request until removeLocationUpdates or that request's failure; it
     * stops a second request from being sent.
     */
    public boolean updatesRequested;

    /**
     * Result of the last isGooglePlayServicesInstalled check, shared across instances; 0 means
     * success.
     */
    public static int connectionResultCode;
    /**
     * Set when a request was refused for lack of fine location permission; onLocationTimeout
     * retries only while it is set.
     */
    public boolean awaitingPermission;

    /**
     * @param looper the timer looper for all LocationTrackers
     */
    public LocationController(Context context, TimerTypes timers, Looper looper) {
        super(context, timers, looper);

        // Both intervals start at 2000 ms, the same floor that applyLocationRequest keeps.
        currentInterval = 2000L;
        idleSampleTime = 2000L;
        setDefaultLocSampleTime();
        // Log the running services until CoreService is found
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            // Checks at most 50 running services, and the CoreService entry is logged before the
            // loop stops.
            for (ActivityManager.RunningServiceInfo runningService : am.getRunningServices(50)) {
                Debugger.w("GPSL", AppUtils.newBuilder("isServiceInForeground: ").append(runningService.service.getClassName()).append(", ")
                        .append(runningService.foreground).toString());
                if(runningService.service.getClassName().equals("com.milalia.eptt.android.service.CoreService"))
                        break;
            }

        }
    }
    public static boolean isGooglePlayServicesInstalled(Context context) {
        try {
            // The code is kept in the static field so it can be read after the check.
            connectionResultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (connectionResultCode == 0) {
                Debugger.i("GPSL", "GooglePlayServices installed");
                return true;
            }
            Debugger.w("GPSL", "GooglePlayServices unusable ConnectionResult=" + connectionResultCode);
            return false;
        } catch (Exception e) {
            Debugger.w("GPSL", "isGooglePlayServicesInstalled: fail: " + e);
        }
        Debugger.w("GPSL", "GooglePlayServices not installed");
        return false;
    }
    public static boolean isLocationAvailable(Context context) {
        // Same check as above but with a local code, so the static connectionResultCode is left
        // unchanged and only non-zero codes are logged.
        int connectionResultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (connectionResultCode != 0)
            AppUtils.logInt("isLocationAvailable = ", connectionResultCode, "GPSL");
        return connectionResultCode == 0;
    }
    /**
     * Return the PendingIntent to use to request location updates.
     */
    public final PendingIntent getPendingIntent() {
        // Built once. This also creates the receiver and registers this controller as its static
        // listener, which broadcasts need in order to reach useNewLocation.
        if (pendingIntent == null) {
            receiver = new LocationUpdatesBroadcastReceiver();
            LocationUpdatesBroadcastReceiver.registerListener(this);
            Intent intent = new Intent(context, receiver.getClass());
            intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
            // Uses request code 0 with FLAG_UPDATE_CURRENT; FLAG_MUTABLE is added above API 30 so
            // the location service can add result extras to the broadcast.
            pendingIntent =PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT > 30 ? PendingIntent.FLAG_MUTABLE : 0));
        }
        return pendingIntent;
    }
    public final synchronized void removeLocationUpdates() {
        // Cleared even when no updates are outstanding.
        awaitingPermission = false;
        try {
            // Without an outstanding request nothing is sent, so repeated calls send only one
            // removal.
            if (updatesRequested) {
                Debugger.i("GPSL", "removeLocationUpdates: " + client);
                dumpAll();
                // State is cleared before the removal task runs, so a following
                // applyLocationRequest builds a fresh request without waiting for it.
                updatesRequested = false;
                locationRequest = null;
                if(client == null) {
                    client = LocationServices.getFusedLocationProviderClient(context);
                }
                if(client != null) {
                    // Reuses the cached PendingIntent, which must be the one given to
                    // requestLocationUpdates for the removal to match it.
                    PendingIntent intent = getPendingIntent();
                    Task<Void> removeLocationUpdatesTask = client.removeLocationUpdates(intent);
                    removeLocationUpdatesTask.addOnCompleteListener(this);
                    removeLocationUpdatesTask.addOnFailureListener(this);
                }
            }
        } catch (IllegalStateException e) {
            Debugger.w("GPSL", "Fail disconnectLocClient: removeLocationUpdates: " + e);
        }
    }
    @TargetApi(23)
    public final boolean isLocationPermissionGranted() {
        Debugger.i("GPSL", AppUtils.newBuilder("isLocationPermissionGranted: ").append(Build.VERSION.SDK_INT).append(", ")
                .append(AppUtils.checkAppOpPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)).append(", ")
                .append(AppUtils.checkAppOpPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)).toString());
        // Only fine location decides the result; the coarse check is only logged.
        return AppUtils.checkAppOpPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    @SuppressLint("MissingPermission")
    public final synchronized boolean applyLocationRequest() {
        // There are three cases. A request exists with a changed sample time, so it is removed and
        // rebuilt. A request exists with the same time, so true is returned at once. Otherwise no
        // request exists and one is built.
        if(locationRequest != null && currentInterval != currentSampleTime()) {
            Debugger.i("GPSL", "Location interval changed so remove location updates and re-install");
            removeLocationUpdates();
        }
        else if(locationRequest != null) {
            Debugger.i("GPSL", "Already requesting location updates");
            return true;
        }
        long sampleTime = currentSampleTime();
        CommonUtils.appendAndLog(new StringBuilder().append("setLocationRequest: ").append(sampleTime).append(" <- ").append(currentInterval)
                .append(", core=").append(coreRequested).append(", coreActive=").append(coreActive).append(", ui="), uiActive, "GPSL");
        // Keeps at least 2000 ms. For example, a sample time of 5000 gives a currentInterval of
        // 5000 and a request interval of 5000 with a fastest interval of 2000. A later call with
        // the same sample time then takes the early return.
        currentInterval = (sampleTime > 2000L) ? sampleTime : 2000L;
        // Create a high accuracy location request
        LocationRequest locationRequest_ = LocationRequest.create();

        locationRequest_.setWaitForAccurateLocation(true);
        locationRequest_.setInterval(sampleTime);
        locationRequest_.setFastestInterval(2000L);
        locationRequest_.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest = locationRequest_;

        boolean ret = false;
        try {
            if (isLocationPermissionGranted()) {
                awaitingPermission = false;
                // A request that is already outstanding is not sent again, and the method returns
                // false.
                if(!updatesRequested) {
                    Debugger.i("GPSL", "requestLocationUpdates: " + client);
                    dumpAll();
                    if(client == null) {
                        client = LocationServices.getFusedLocationProviderClient(context);
                    }
                    if(client != null) {
                        Task<Void> requestLocationUpdatesTask = client.requestLocationUpdates(locationRequest, getPendingIntent());
                        requestLocationUpdatesTask.addOnCompleteListener(this);
                        requestLocationUpdatesTask.addOnFailureListener(this);
                        // The extra failure listener clears state only if locationRequest is still
                        // this request object, so a late failure of an older request cannot wipe a
                        // newer one.
                        final LocationRequest issuedRequest = locationRequest;
                        requestLocationUpdatesTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                synchronized (LocationController.this) {
                                    if (locationRequest == issuedRequest) {
                                        updatesRequested = false;
                                        locationRequest = null;
                                    }
                                }
                            }
                        });
                        // Set as soon as the task is issued, before it completes, so an
                        // overlapping call skips rather than sending twice.
                        updatesRequested = true;
                        ret = true;
                    }
                }
                else
                    Debugger.w("GPSL", "requestLocationUpdates: pending skip: " + client + ", " + locationRequest);
            }
            else {
                Debugger.w("GPSL", "Fail requestLocationUpdates: awaitPerm=" + awaitingPermission + ", client=" + client + ", locReq=" + locationRequest);
                ret = false;
                // Marks the refusal so that onLocationTimeout keeps retrying until permission is
                // granted.
                awaitingPermission = true;
                updatesRequested = false;
                locationRequest = null;
            }

        } catch (IllegalStateException e) {
            // State is reset so the next call builds and sends a new request.
            Debugger.w("GPSL", "Fail requestLocationUpdates: " + e);
            DebugLog.exception(e);
            ret = false;
            updatesRequested = false;
            locationRequest = null;
        }
        return ret;
    }

    // Failure callback of the location tasks
    @Override
    public final void onFailure(Exception e) {
        Debugger.i("GPSL", "onFailure");
        // An ApiException adds its status code to the log.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            Debugger.w("GPSL", AppUtils.newBuilder("onFailure: ").append(e.getMessage()).append("(StatusCode: ").append(apiException.getStatusCode())
                    .append(")").toString());
        } else {
            Debugger.w("GPSL", AppUtils.newBuilder("onFailure: ").append(e.getMessage()).toString());
        }
        dumpAll();
    }
    @Override
    public final void onComplete(Task<Void> task) {
        StringBuilder builder = AppUtils.newBuilder("onComplete: success=").append(task.isSuccessful()).append(", completed=");
        boolean completed = task.isComplete();
        // The canceled field is logged as a constant false, not read from the task.
        Debugger.i("GPSL", builder.append(completed).append(", canceled=").append(false).append(", e=").append(task.getException()).toString());
        dumpAll();
    }

    @Override
    public final boolean isProviderEnabled() {
        boolean ret;
        synchronized (this) {
            // Stops the location change timer, re-applies the request and restarts the timer.
            // Returns whether a request is already in place or was just issued.
            Debugger.i("GPSL", AppUtils.newBuilder("changeLocationUpdating: ").append(currentInterval).toString());
            stopLocChangeTimer();
            synchronized (this) {
                ret = applyLocationRequest();
            }
            startLocChangeTimer();
        }
        return ret;
    }

    @Override
    public final void startUpdates() {
        synchronized (this) {
            Debugger.i("GPSL", "connectLocClient: " + client);
            synchronized (this) {
                // Records the activation time in milliseconds before issuing the request.
                activatedAt = System.currentTimeMillis();
                applyLocationRequest();
            }
        }
    }
    @Override
    public final void stopUpdates() {
        synchronized (this) {
            Debugger.i("GPSL", "createLocClient: " + client);
            // Resets stopped only when no client exists; outstanding updates are left alone.
            if (client == null) {
                stopped = false;
            }
        }
    }
    @Override
    public final void releaseResources() {
        synchronized (this) {
            Debugger.i("GPSL", "disconnectLocClient: " + client + ", " + updatesRequested);
            // Removes updates while the client still exists, then drops it so the next request
            // obtains a new client.
            removeLocationUpdates();
            client = null;
        }
    }
    @Override
    public final void onLocationTimeout() {
        StringBuilder builder = AppUtils.newBuilder("reconnect: client=").append(client).append(", locDesired=");
        CommonUtils.appendAndLog(AppUtils.newBuilder("isLocDesired: ").append(coreRequested).append(", ").append(coreActive).append(", "), uiActive, "RL");
        CommonUtils.appendAndLog(builder.append(coreRequested || coreActive || uiActive).append(", resolving=").append(false)
                .append(", awaitPerm="), awaitingPermission, "GPSL");
        // Re-applies the request only while waiting for permission; otherwise the timeout is only
        // logged.
        if (awaitingPermission)
            applyLocationRequest();
    }
    @Override
    public final void onStateChanged() {
        Debugger.i("GPSL", AppUtils.newBuilder("restartLocClient: ").append(client).toString());
        synchronized (this) {
            // Re-applies the request, which reinstalls it if the sample time changed since it was
            // issued.
            applyLocationRequest();
        }
    }

    // Use default location sampling rate
    @Override
    public final void setDefaultLocSampleTime() {
        // activeSampleTime is static on LocationTracker, so this sets it for every tracker.
        LocationTracker.activeSampleTime = 2000L;
        idleSampleTime = 2000L;
        Debugger.i("GPSL", AppUtils.newBuilder("setDefaultLocSampleTime: ").append(LocationTracker.activeSampleTime).toString());
    }

    @Override
    public final void startSensors() {
        Debugger.i("GPSL", AppUtils.newBuilder("startLocClient: ").append(client).append(", ").append(currentInterval).toString());
        // stopped is cleared before updates start.
        stopped = false;
        synchronized (this) {
            startUpdates();
        }
    }
    @Override
    public final void stopSensors() {
        synchronized (this) {
            removeLocationUpdates();
        }
    }

    public final void dumpAll() {
        // Dumps only when bit 8 of the debug filter is set, and writes to standard output.
        if((DebugLog.getFilter() & 8) == 8) {
            PrintWriter pw = new PrintWriter(System.out, true);
            String logPrefix = LogcatObserver.logTag + " GPSL dumpAll: ";
            FileDescriptor fd =FileDescriptor.out;
            // Prints each live GoogleApiClient as GoogleApiClient#n and its state.
            GoogleApiClient.dumpAll(logPrefix, fd, pw, new String[0]);
        }
    }
}
