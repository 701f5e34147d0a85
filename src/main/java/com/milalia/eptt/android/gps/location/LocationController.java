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
import app.log.LogHelper;
import app.util.CommonUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.milalia.eptt.jcommon.Debugger;

import f4.k_2;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

import y4.c_2;
import y4.e_2;
import y4.f_2;
import y4.i;
import y4.l_2;

/**
 * Location tracker on a Google Play services client; updates arrive as broadcasts to
 * LocationUpdatesBroadcastReceiver through one PendingIntent, and this object listens to the
 * client tasks and the receiver.
 */
public final class LocationController extends LocationTracker implements y4.b_2<Void>, y4.a_2, c_2, LocationUpdatesBroadcastReceiver.Listener {
    public s4.a_2 client;
    public LocationRequest locationRequest;
    public PendingIntent pendingIntent;
    public LocationUpdatesBroadcastReceiver receiver;

    /**
     * True from issuing a request until removeLocationUpdates; it stops a second request from
     * being sent.
     */
    public boolean updatesRequested;

    /**
     * Static: the last code seen by isGooglePlayServicesInstalled, shared by every instance.
     */
    public static int connectionResultCode;
    /**
     * Set when a request fails for missing fine-location permission; onLocationTimeout retries
     * only while it is set.
     */
    public boolean awaitingPermission;

    /**
     * @param looper the timer looper for all LocationTrackers
     */
    public LocationController(Context context, TimerTypes timers, Looper looper) {
        super(context, timers, looper);

        // 2000 ms is the lowest interval this class uses.
        currentInterval = 2000L;
        idleSampleTime = 2000L;
        setDefaultLocSampleTime();
        // Log the running services until CoreService is found
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            // Logging only: up to 50 services are listed, stopping at CoreService, and no state
            // changes.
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
            Object lock = d4.c_2.b;
            Set<e4.c_2> clients = e4.c_2.a;
            connectionResultCode = d4.c_2.c.d(context);
            // Only code 0 counts as installed; any other code or an exception returns false.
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
        Object lock = d4.c_2.b;
        // A local variable: this does not update the static connectionResultCode, and exceptions
        // are not caught.
        int connectionResultCode = d4.c_2.c.d(context);
        if (connectionResultCode != 0)
            LogHelper.logValue("isLocationAvailable = ", connectionResultCode, "GPSL");
        return connectionResultCode == 0;
    }
    /**
     * Return the PendingIntent to use to request location updates.
     */
    public final PendingIntent getPendingIntent() {
        // Created once and reused, so removal names the same PendingIntent the request used; this
        // also registers this object with the receiver.
        if (pendingIntent == null) {
            receiver = new LocationUpdatesBroadcastReceiver();
            LocationUpdatesBroadcastReceiver.registerListener(this);
            Intent intent = new Intent(context, receiver.getClass());
            intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
            // From API 31 on, Android requires an explicit mutability flag, and FLAG_MUTABLE lets
            // the location result be added to the intent's extras.
            pendingIntent =PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT > 30 ? PendingIntent.FLAG_MUTABLE : 0));
        }
        return pendingIntent;
    }
    /**
     * Acts only if updates were requested. The flags are cleared before the removal call, so the
     * next applyLocationRequest builds a new request.
     */
    public final synchronized void removeLocationUpdates() {
        awaitingPermission = false;
        try {
            if (updatesRequested) {
                Debugger.i("GPSL", "removeLocationUpdates: " + client);
                dumpAll();
                updatesRequested = false;
                locationRequest = null;
                // The client is rebuilt if releaseResources dropped it.
                if(client == null) {
                    client = new s4.a_2(context);
                }
                if(client != null) {
                    PendingIntent intent = getPendingIntent();
                    k_2.a_2 callBuilder = new k_2.a_2<>();
                    callBuilder.a = new q3.b_2(intent);
                    callBuilder.d = 2418;
                    l_2 removeLocationUpdatesTask = client.b(1, callBuilder.a());
                    removeLocationUpdatesTask.a(this);
                    removeLocationUpdatesTask.b.a(new f_2<>(e_2.a, this));
                    removeLocationUpdatesTask.e();
                    removeLocationUpdatesTask.b.a(new i<>(e_2.a, this));
                    removeLocationUpdatesTask.e();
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
        // Only fine location counts; coarse alone is logged but returns false.
        return AppUtils.checkAppOpPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    @SuppressLint("MissingPermission")
    public final synchronized boolean applyLocationRequest() {
        // An existing request with a different interval is removed and rebuilt; one with the same
        // interval returns true without changes.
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
        // currentInterval never falls below 2000 ms: 500 gives 2000 and 5000 gives 5000, while the
        // request itself uses sampleTime.
        currentInterval = (sampleTime > 2000L) ? sampleTime : 2000L;
        // Create a high accuracy location request
        LocationRequest locationRequest_ = new LocationRequest();

        locationRequest_.n = true;
        LocationRequest.k(sampleTime);
        locationRequest_.g = sampleTime;
        if (!locationRequest_.i) {
            locationRequest_.h = (long) (sampleTime / 6.0);
        }
        LocationRequest.k(2000L);
        locationRequest_.i = true;
        locationRequest_.h = 2000L;
        locationRequest_.f = LocationRequest.PRIORITY_HIGH_ACCURACY;
        locationRequest = locationRequest_;

        boolean ret = false;
        try {
            // Without permission, all request state is cleared and awaitingPermission is set so
            // the timeout retries.
            if (isLocationPermissionGranted()) {
                awaitingPermission = false;
                // If updates were already requested, the new request object is stored but not
                // sent.
                if(!updatesRequested) {
                    Debugger.i("GPSL", "requestLocationUpdates: " + client);
                    dumpAll();
                    if(client == null) {
                        client = new s4.a_2(context);
                    }
                    if(client != null) {
                        l_2 requestLocationUpdatesTask = client.c(locationRequest, getPendingIntent());
                        requestLocationUpdatesTask.a(this);
                        requestLocationUpdatesTask.b.a(new f_2<>(e_2.a, this));
                        requestLocationUpdatesTask.e();
                        requestLocationUpdatesTask.b.a(new i<>(e_2.a, this));
                        requestLocationUpdatesTask.e();
                        // Set once the task is issued, before it is known to succeed.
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
                awaitingPermission = true;
                updatesRequested = false;
                locationRequest = null;
            }

        } catch (IllegalStateException e) {
            // On IllegalStateException no request is recorded, so the next call tries again from
            // scratch.
            Debugger.w("GPSL", "Fail requestLocationUpdates: " + e);
            DebugLog.exception(e);
            ret = false;
            updatesRequested = false;
            locationRequest = null;
        }
        return ret;
    }

    // Failure callback of the location tasks
    public final void E(Exception e) {
        // Failure callback: it only logs and changes no flag.
        Debugger.i("GPSL", "onFailure");
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            Debugger.w("GPSL", AppUtils.newBuilder("onFailure: ").append(e.getMessage()).append("(StatusCode: ").append(apiException.f.g)
                    .append(")").toString());
        } else {
            Debugger.w("GPSL", AppUtils.newBuilder("onFailure: ").append(e.getMessage()).toString());
        }
        dumpAll();
    }
    /**
     * Completion callback: logs only, and canceled is always logged as false.
     */
    @Override
    public final void a(l_2 task) {
        StringBuilder builder = AppUtils.newBuilder("onComplete: success=").append(task.c()).append(", completed=");
        boolean completed;
        synchronized (task.a) {
            completed = task.c;
        }
        Debugger.i("GPSL", builder.append(completed).append(", canceled=").append(false).append(", e=").append(task.b()).toString());
        dumpAll();
    }

    /**
     * Returns applyLocationRequest's result, which is also true when the same request is already
     * active.
     */
    @Override
    public final boolean changeLocationUpdating() {
        boolean ret;
        synchronized (this) {
            Debugger.i("GPSL", AppUtils.newBuilder("changeLocationUpdating: ").append(currentInterval).toString());
            cancelTimer();
            // Locking this again while holding it is reentrant in Java and cannot deadlock.
            synchronized (this) {
                ret = applyLocationRequest();
            }
            scheduleTimer();
        }
        return ret;
    }

    @Override
    public final void startUpdates() {
        synchronized (this) {
            Debugger.i("GPSL", "connectLocClient: " + client);
            synchronized (this) {
                // activatedAt is stamped before the request, even when the request then fails.
                activatedAt = System.currentTimeMillis();
                applyLocationRequest();
            }
        }
    }
    @Override
    public final void stopUpdates() {
        synchronized (this) {
            Debugger.i("GPSL", "createLocClient: " + client);
            // stopped is changed only when there is no client; otherwise this does nothing.
            if (client == null) {
                stopped = false;
            }
        }
    }
    @Override
    public final void releaseResources() {
        synchronized (this) {
            Debugger.i("GPSL", "disconnectLocClient: " + client + ", " + updatesRequested);
            removeLocationUpdates();
            // The client is dropped after removal, so the next request creates a new one.
            client = null;
        }
    }
    @Override
    public final void onLocationTimeout() {
        StringBuilder builder = AppUtils.newBuilder("reconnect: client=").append(client).append(", locDesired=");
        CommonUtils.appendAndLog(AppUtils.newBuilder("isLocDesired: ").append(coreRequested).append(", ").append(coreActive).append(", "), uiActive, "RL");
        CommonUtils.appendAndLog(builder.append(coreRequested || coreActive || uiActive).append(", resolving=").append(false)
                .append(", awaitPerm="), awaitingPermission, "GPSL");
        // Only a missing permission leads to a retry; other timeouts only log.
        if (awaitingPermission)
            applyLocationRequest();
    }
    @Override
    public final void onStateChanged() {
        Debugger.i("GPSL", AppUtils.newBuilder("restartLocClient: ").append(client).toString());
        synchronized (this) {
            applyLocationRequest();
        }
    }

    // Use default location sampling rate
    @Override
    public final void setDefaultLocSampleTime() {
        // activeSampleTime is static, so this resets it for every LocationTracker.
        LocationTracker.activeSampleTime = 2000L;
        idleSampleTime = 2000L;
        Debugger.i("GPSL", AppUtils.newBuilder("setDefaultLocSampleTime: ").append(LocationTracker.activeSampleTime).toString());
    }

    @Override
    public final void startSensors() {
        Debugger.i("GPSL", AppUtils.newBuilder("startLocClient: ").append(client).append(", ").append(currentInterval).toString());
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
        // Runs only when the debug filter has bit value 8 set; otherwise nothing is printed.
        if((DebugLog.getFilter() & 8) == 8) {
            PrintWriter pw = new PrintWriter(System.out, true);
            String logPrefix = LogcatObserver.logTag + " GPSL dumpAll: ";
            String logPrefix2 = logPrefix + "  ";
            FileDescriptor fd =FileDescriptor.out;
            int clientCount = 0;
            Set<e4.c_2> mClients = e4.c_2.a;
            // The set is locked while it is iterated, so other code synchronizing on it cannot
            // change it during the dump.
            synchronized (mClients) {
                for (e4.c_2 apiClient : mClients) {
                    pw.append(logPrefix).append("GoogleApiClient#").println(clientCount++);
                    apiClient.a();
                }
            }
        }
    }
}
