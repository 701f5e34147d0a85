/*
 * Tracks device location for a core consumer and a UI consumer, decides which incoming fixes to
 * keep, and forwards them to the matching callbacks. Subclasses supply the sensors and provider
 * updates, and this class drives them. activateLocationUpdating takes a partial wake lock, starts
 * sensors and arms a recheck timer. Each fix passes through useNewLocation, which ends in
 * deactivateLocationUpdating; that stops sensors and releases the wake lock once no consumer needs
 * location and 20 s have passed since activation. The demand flags, shared with DispatchTask and
 * LocationUpdateTask, pick the sample rate, and after forceStop the stop logic only cancels the
 * timer until start runs.
 */
package app.privaren;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import app.audio2.DeferredTask;
import app.core.LocationListener;
import app.core.TimerTypes;
import app.core3.AlarmTimerManager;

import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Date;

public abstract class LocationTracker implements LocationListener {
    /**
     * These are the values for serviceState. It starts at STATE_ERROR, so the first check that
     * finds location on reports a change to the listener.
     */
    private static final int STATE_ERROR = 0;
    private static final int STATE_STARTED = 1;
    private static final long WAKE_LOCK_DEACTIVETE = 20000L;
    /**
     * The wake lock releases itself after this many ms, 10 minutes, even if it is never released
     * explicitly.
     */
    private static final long WAKE_LOCK_TIMEOUT = 600000L;
    private static final long LOCATION_RECHECK_INTERVAL = 5000L;
    /**
     * This field is static, so every tracker shares it, and setDefaultLocSampleTime resets it to
     * 2000 for all of them.
     */
    public static long activeSampleTime = 2000L;
    /**
     * Sample interval while the map shows the user's own location; the same 2000 ms as the active
     * rate.
     */
    public static final long UI_UPDATE_INTERVAL = 2000L;
    public final Context context;

    public final PowerManager powerManager;
    public final Handler handler;

    public final TimerTypes locationProvider;
    public LocationTrackerListener listener = null;
    public PowerManager.WakeLock wakeLock;

    public Location lastLocation = null;
    public TimerTypes.TimerTask2 changeTimer;
    /**
     * Interval in ms last applied by DispatchTask, computed as seconds times 1000. It is compared
     * with currentSampleTime to detect a change in sample rate.
     */
    public long currentInterval;
    public long idleSampleTime;
    /**
     * Fix time of the last fix forwarded to locationCallback, used as the base for throttling. A
     * value of 0 lets the next fix through.
     */
    public long lastLocationTime;

    /**
     * While any of these demand flags is set, deactivateLocationUpdating keeps the sensors
     * running. Only coreRequested and uiActive select the active sample rate.
     */
    public boolean coreRequested = false;
    public boolean coreActive = false;
    public boolean uiActive = false;

    public int serviceState = STATE_ERROR;

    public long activatedAt = 0L;
    public boolean stopped = false;
    /**
     * While set, fixes still reach the UI callback but not the core one.
     */
    public boolean suspended = false;
    public LocationCallback locationCallback = null;
    public LocationCallback uiLocationCallback = null;

    public LocationTracker(final Context context,
                           final TimerTypes locationProvider,
                           final Looper looper) {
        this.context = context;
        this.locationProvider = locationProvider;
        this.powerManager = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);

        this.handler = new Handler(looper);
        setDefaultLocSampleTime();
    }

    /**
     * Reads the secure location mode. A missing setting leaves 0, which is LOCATION_MODE_OFF, so
     * the method then returns false.
     */
    public static boolean isLocationEnabled(final Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(
                    context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (final Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        Debugger.i("RL", "isLocationEnabled: " + Build.VERSION.SDK_INT
                + ": locationMode<" + locationMode + ">");
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Packs a fix into integer fields. Latitude and longitude become millionths of a degree
     * truncated toward zero, so 51.5074 gives 51507400 and -0.1278 gives -127800. Speed becomes
     * quarter metres per second (2.5 m/s gives 10), and time becomes whole seconds. Each optional
     * field sets its valid bit only when present, and a null location yields valid 0 with no data.
     */
    public final LocationInfo toLocationInfo(final Location location) {
        final LocationInfo locationInfo = new LocationInfo();
        locationInfo.valid = 0;

        if (location == null) {
            // return empty location info
            return locationInfo;
        }

        locationInfo.valid = LocationInfo.IS_VALID_LATITUDE | LocationInfo.IS_VALID_LONGITUDE;

        locationInfo.latitude = (int) (location.getLatitude() * 1000000);
        locationInfo.longitude = (int) (location.getLongitude() * 1000000);
        if (location.hasAccuracy()) {
            locationInfo.accuracy = (int) location.getAccuracy();
            locationInfo.valid |= LocationInfo.IS_VALID_ACCURACY;
        }
        if (location.hasSpeed()) {
            locationInfo.speed = (int) (location.getSpeed() * 4F);
            locationInfo.valid |= LocationInfo.IS_VALID_SPEED;
        }
        if (location.hasAltitude()) {
            locationInfo.altitude = (int) location.getAltitude();
            locationInfo.valid |= LocationInfo.IS_VALID_ALTITUDE;
        }
        if (location.hasBearing()) {
            locationInfo.heading = (int) location.getBearing();
            locationInfo.valid |= LocationInfo.IS_VALID_HEADING;
        }
        locationInfo.timestamp = (int) (location.getTime() / 1000);
        return locationInfo;
    }

    public abstract void onStateChanged();

    public abstract void onLocationTimeout();

    public void setDefaultLocSampleTime() {
        idleSampleTime = activeSampleTime = 2000;
        Debugger.i("RL", "setDefaultLocSampleTime: " + activeSampleTime);
    }

    public abstract boolean isProviderEnabled();

    public abstract void startSensors();

    public abstract void stopSensors();

    public abstract void startUpdates();

    public abstract void stopUpdates();

    public abstract void releaseResources();

    /**
     * Arms a single recheck timer that posts onLocationTimeout to the handler; at the default rate
     * the timeout is 2000 + 5000 = 7000. A timer that is already set is left alone. The field also
     * stays set after the timer expires, so stopLocChangeTimer must run before a new timer can be
     * armed.
     */
    public final void startLocChangeTimer() {
        final long timeout = currentSampleTime() + LOCATION_RECHECK_INTERVAL;
        Debugger.v("RL", "startLocChangeTimer: " + changeTimer + ", " + timeout);
        if (changeTimer == null) {
            changeTimer = new TimerTypes.TimerTask2() {
                @Override
                public void expired() {
                    handler.post(LocationTracker.this::onLocationTimeout);
                }
            };
            ((AlarmTimerManager) locationProvider).setTimer(changeTimer, timeout);
        }
    }

    public final void stopLocChangeTimer() {
        Debugger.v("RL", "stopLocChangeTimer: " + changeTimer);
        if (changeTimer != null) {
            ((AlarmTimerManager) locationProvider).cancelTimer(changeTimer);
            changeTimer = null;
        }
    }

    /**
     * Counterpart of forceStop: clears the stop and takes the current location setting as the
     * starting service state, so later changes are reported as transitions.
     */
    public final synchronized void start() {
        Debugger.i("RL", "start");
        stopped = false;
        updateServiceState();
    }

    public final void setSuspended(final boolean suspended) {
        Debugger.i("RL", "setSuspended: " + suspended);
        this.suspended = suspended;
    }

    /**
     * Cancels the timer and clears every demand flag, then releases subclass resources before
     * stopping sensors.
     */
    public final synchronized void forceStop() {
        Debugger.i("RL", "realStop");
        stopLocChangeTimer();

        stopped = true;

        uiActive = false;
        coreRequested = false;
        coreActive = false;

        releaseResources();

        stopSensors();
    }

    /**
     * Creates the wake lock on first use and acquires it only when it is not held, so the single
     * release in deactivateLocationUpdating balances it. Clearing lastLocation means the first fix
     * after activation is accepted whatever its quality. activatedAt starts the 20 s grace period.
     * The old timer is stopped before sensors start so that a fresh one gets armed.
     */
    public final synchronized void activateLocationUpdating() {
        Debugger.i("RL", "activateLocationUpdating: core=" + coreRequested
                + ", coreActive=" + coreActive + ", ui=" + uiActive);

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RL:LocationWakeLock");
        }

        synchronized (wakeLock) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(WAKE_LOCK_TIMEOUT);
                Debugger.i("RL", "Acquire wakeLock " + wakeLock);
            }
        }
        lastLocation = null;
        activatedAt = System.currentTimeMillis();

        updateServiceState();
        stopLocChangeTimer();
        startSensors();
        startLocChangeTimer();
    }

    /**
     * Notifies the listener only on a transition between on and off, and turning off also forgets
     * the last fix. The listener must implement CoreServiceManager.LocationServiceListener, or the
     * cast throws ClassCastException.
     */
    public final void updateServiceState() {
        final boolean newState = isLocationEnabled(context);
        Debugger.i("RL", "updateServiceState"
                + " locationEnabled=: " + newState);
        if (newState) {
            if (serviceState != STATE_STARTED) {
                serviceState = STATE_STARTED;
                if (listener != null) {
                    Debugger.i("RL", "notify listener location service is on");
                    ((CoreServiceManager.LocationServiceListener) listener).onLocationServiceChanged(true);
                }
            }
        } else {
            lastLocation = null;
            if (serviceState != STATE_ERROR) {
                serviceState = STATE_ERROR;
                if (listener != null) {
                    Debugger.i("RL", "notify listener location service is off");
                    ((CoreServiceManager.LocationServiceListener) listener).onLocationServiceChanged(false);
                }
            }
        }
    }

    /**
     * Always cancels the recheck timer first. Example: with activation at t and no demand left, a
     * fix at t + 5 s gives a diff of 5000, which is not over 20000, so sensors keep running. A fix
     * at t + 25 s stops them and releases the wake lock. If demand remains and currentInterval
     * differs from currentSampleTime, isProviderEnabled is called instead.
     */
    public final synchronized void deactivateLocationUpdating() {
        stopLocChangeTimer();

        if (!stopped) {
            final long timeDiff = System.currentTimeMillis() - activatedAt;

            Debugger.i("RL", "deactivateLocationUpdating?"
                    + " core=" + coreRequested
                    + ", coreActive=" + coreActive
                    + ", ui=" + uiActive + ", diff=" + timeDiff);

            if (!coreRequested && !coreActive && !uiActive && timeDiff > WAKE_LOCK_DEACTIVETE) {
                stopSensors();

                if (wakeLock != null) {
                    synchronized (wakeLock) {
                        if (wakeLock.isHeld()) {
                            Debugger.i("RL", "Release wakeLock " + wakeLock);
                            wakeLock.release();
                        }
                    }
                }
            } else {
                if (coreRequested || coreActive || uiActive) {
                    final boolean sampleRateChanged = currentInterval != currentSampleTime();
                    if (sampleRateChanged) {
                        isProviderEnabled();
                    }
                }
            }
        }
    }

    /**
     * Keeps the new fix when there is no previous one, when it is over two minutes newer, or when
     * its accuracy radius is smaller. A fix over two minutes older is dropped. Otherwise a newer
     * fix is kept unless it is less accurate, but a radius up to 200 m worse is still kept from
     * the same provider. Example: last fix 10 m and a newer fix 150 m from the same provider give
     * accDiff 140, so it is kept. A 250 m fix gives 240 and is dropped, and a 150 m fix from a
     * different provider is also dropped.
     */
    public final void useNewLocation(final Location newLocation) {
        boolean updateLocation = false;
        if (lastLocation == null) {
            updateLocation = true;
        } else {
            /* time diff */
            final long timeDiff = newLocation.getTime() - lastLocation.getTime();
            final boolean unbelievableNewer = timeDiff > 1000L * 60 * 2;
            final boolean unbelievableOlder = timeDiff < -(1000L * 60 * 2);
            final boolean isNewer = timeDiff > 0;
            if (unbelievableNewer) {
                updateLocation = true;
            } else if (unbelievableOlder) {
                updateLocation = false;
            } else {
                /* accuracy diff */
                final int accDiff = (int) (newLocation.getAccuracy() - lastLocation.getAccuracy());
                final boolean lessAccurate = accDiff > 0;
                final boolean moreAccurate = accDiff < 0;
                final boolean extremlyNotAccurate = accDiff > 200;
                if (moreAccurate) {
                    updateLocation = true;
                } else {
                    if (isNewer) {
                        /* provider diff */

                        String provider;
                        String lastProvider;

                        provider = newLocation.getProvider();
                        lastProvider = lastLocation.getProvider();

                        boolean sameProvider;

                        if (provider == null) {
                            sameProvider = (lastProvider == null);
                        } else {
                            sameProvider = provider.equals(lastProvider);
                        }

                        if (!lessAccurate || (!extremlyNotAccurate && sameProvider)) {
                            updateLocation = true;
                        }
                    }
                }
            }
        }

        if (updateLocation) {
            lastLocation = newLocation;
            Debugger.s("RL", "newLocation set"
                    + ": " + (lastLocation != null
                    ? new Date(lastLocation.getTime()) + " " : "")
                    + (lastLocation != null
                    ? lastLocation.toString() : "null"));

            final LocationInfo locationInfo = toLocationInfo(lastLocation);

            // throttle updates to roughly the current sample interval
            if (locationCallback != null && !suspended) {
                if (lastLocation.getTime() >= lastLocationTime
                        + 9 * idleSampleTime / 10) {
                    lastLocationTime = lastLocation.getTime();
                    locationCallback.onLocation(locationInfo);
                } else {
                    Debugger.i("RL", "useNewLocation: Skip location update too early: "
                            + lastLocation.getTime() + " > " + lastLocationTime
                            + " + " + (9 * idleSampleTime / 10));
                }
            }

            // The UI callback receives every kept fix while the UI is active, with no throttling
            // and no suspension check.
            if (uiActive && (uiLocationCallback != null)) {
                uiLocationCallback.onLocation(locationInfo);
            }
        } else {
            Debugger.i("RL", "newLocation: keep old one");
        }

        deactivateLocationUpdating();
    }

    /**
     * Returns the idle rate unless the core requested location or the UI is active. coreActive on
     * its own does not select the active rate.
     */
    public final long currentSampleTime() {
        return (!coreRequested && !uiActive)
                ? idleSampleTime
                : activeSampleTime;
    }

    public final void notifyStateChanged() {
        handler.post(this::onStateChanged);
    }

    /**
     * Returns the last kept fix at once, with valid 0 if there is none. It also posts a
     * LocationUpdateTask that, when forceStop is true, clears coreRequested before
     * deactivateLocationUpdating runs on the handler's looper.
     */
    public final LocationInfo getCurrentLocation(final boolean forceStop) {
        Debugger.i("RL", "getCurrentLocation: disable=" + forceStop + ", ui=" + uiActive);
        handler.post(new LocationUpdateTask(this, forceStop));
        return toLocationInfo(lastLocation);
    }

    /**
     * Only posts a DeferredTask with code 4 to the handler; the actual work happens later on its
     * looper.
     */
    public final void stopTracking() {
        Debugger.i("RL", "stopTracking: core=" + coreRequested
                + ", coreActive=" + coreActive + ", ui=" + uiActive);
        handler.post(new DeferredTask(this, 4));
    }

    public interface LocationTrackerListener {
    }
}
