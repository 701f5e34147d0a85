/*
 * Connects map screens to the core service's location tracking and reports the outcome to a single
 * Listener. registerListener installs this object as the location callback on the service's
 * manager and on its tracker; after that, onLocation and onAttached forward events to the
 * listener. startRealTimeTracking switches the tracker into UI mode. Both methods reach the
 * service through the static ESChatServiceConnection fields and return null if the service is
 * unbound or any object along the way is null.
 */
package com.milalia.eptt.android.googlemap.domain;

import androidx.annotation.Keep;

import app.audio3.ServiceBinder;
import app.call3.CoreFacade;
import app.layout.AppUtils;
import app.privaren.LocationTracker;
import app.kotlin.UnitObject;
import app.util.CommonUtils;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.LocationInfo;
import com.syscom.eptt.android.R;

public final class LocationUseCase implements com.milalia.eptt.android.service.CoreBinder.CoreBinderListener {

  public final CoreFacade commonUseCase;
  /**
   * May be null. Each callback checks it before use, and when it is null startRealTimeTracking
   * returns null.
   */
  public Listener listener;

  public LocationUseCase(CoreFacade commonUseCase) {
    CommonUtils.checkNotNullParam(commonUseCase, "commonUseCase");
    this.commonUseCase = commonUseCase;
  }

  /**
   * Returns UnitObject.INSTANCE only when the listener has been told something. It returns null
   * when the service is unbound, an object along the way is null, or no listener is set. With the
   * map disabled, the listener gets FK_REPORT_LOCATION_DISABLED. Otherwise it gets
   * onTrackingStartup, with true only if the tracker exists and has a UI callback.
   */
  public final UnitObject startRealTimeTracking() {
    boolean isBound = ESChatServiceConnection.bound;
    UnitObject result = null;
    if (isBound) {
      ServiceBinder manager = ESChatServiceConnection.coreManager;
      if (manager == null) return result;
      CoreServiceManager serviceManager = manager.service.coreManager;
      if (serviceManager == null) return result;

      if (!commonUseCase.isMapEnabled()) {
        Listener listener = this.listener;
        if (listener != null) {
          listener.onTrackingFailure(LocationUseCase.Listener.Failure.FK_REPORT_LOCATION_DISABLED);
          result = UnitObject.INSTANCE;
        }

      } else {
        Listener listener = this.listener;
        if (listener != null) {
          CoreBinder connectionManager = serviceManager.connectionManager;
          boolean isOk = false;
          if (connectionManager != null) {
            LocationTracker tracker = connectionManager.manager.locationService;
            if (tracker != null) {
              StringBuilder sb = AppUtils.newStringBuilder("startRealTimeTracking: ");
              sb.append(tracker.uiLocationCallback).append(", ");
              CommonUtils.logWithFlag(sb, tracker.uiActive, "RL");
              // uiLocationCallback is the field registerListener sets. Without it, startup is
              // reported as false and the tracker is left untouched.
              if (tracker.uiLocationCallback == null) {
                isOk = false;
              } else {
                // If the tracker is already in UI mode nothing changes, but startup is still
                // reported as allowed.
                if (!tracker.uiActive) {
                  // Records whether the interval was already the UI interval before the next line
                  // overwrites it.
                  boolean isVisible = tracker.currentInterval == LocationTracker.UI_UPDATE_INTERVAL;
                  tracker.currentInterval = LocationTracker.UI_UPDATE_INTERVAL;
                  tracker.uiActive = true;
                  // If core-side updating is already requested or active, it is not restarted, and
                  // the provider check runs only when the interval actually changed. Otherwise
                  // nothing is running yet, so updating is activated.
                  if (tracker.coreRequested || tracker.coreActive) {
                    if (!isVisible) {
                      tracker.isProviderEnabled();
                    }
                  } else {
                    tracker.activateLocationUpdating();
                  }
                }
                isOk = true;
              }
            }
          }
          listener.onTrackingStartup(isOk);
          result = UnitObject.INSTANCE;
        }
      }
    }

    return result;
  }

  @Override
  public void onAttached() {
    Listener listener = this.listener;
    if (listener != null) {
      listener.onTrackingReconnected();
    }
  }

  @Override
  public void onLocation(LocationInfo locationInfo) {
    // Both the longitude and latitude bits must be set in the valid mask. For example, a fix with
    // only the latitude bit set is reported as INVALID_LAT_LON rather than as a location.
    final boolean isLongitudeValid = (locationInfo.valid & LocationInfo.IS_VALID_LONGITUDE)
      == LocationInfo.IS_VALID_LONGITUDE;
    final boolean isLatitudeValid = (locationInfo.valid & LocationInfo.IS_VALID_LATITUDE)
      == LocationInfo.IS_VALID_LATITUDE;
    final boolean isLatLngValid = isLongitudeValid && isLatitudeValid;
    if (isLatLngValid) {
      Listener listener = this.listener;
      if (listener != null) {
        // Valid locations are always forwarded with the NORMAL button state.
        listener.onTrackingLocation(locationInfo, LocationUseCase.Listener.TrackMeButtonStateEnum.NORMAL);
      }
    } else {
      Listener listener = this.listener;
      if (listener != null) {
        listener.onTrackingFailure(LocationUseCase.Listener.Failure.INVALID_LAT_LON);
      }
    }
  }

  /**
   * Returns null when the service is unbound or an object along the way is null. Returns false
   * when the manager callback was set but there is no tracker, and true when both callbacks point
   * at this object. The manager callback is set in both the false and the true case.
   */
  public final Boolean registerListener() {
    boolean isBound = ESChatServiceConnection.bound;
    if (isBound) {
      ServiceBinder manager = ESChatServiceConnection.coreManager;
      if (manager == null) return null;
      CoreServiceManager serviceManager = manager.service.coreManager;
      if (serviceManager == null) return null;

      CoreBinder connectionManager = serviceManager.connectionManager;
      if (connectionManager == null) return null;

      // Register for location updates
      connectionManager.manager.locationCallback = this;
      LocationTracker locationService = connectionManager.manager.locationService;
      boolean result = false;
      if (locationService != null) {
        locationService.uiLocationCallback = this;
        result = true;
      }
      return result;
    }

    return null;
  }

  /**
   * Receives tracking events; this class calls all four of its methods.
   */
  public interface Listener {
    @Keep
    enum Failure {
      INVALID_LAT_LON(R.string.invalid_lat_lon),
      FK_REPORT_LOCATION_DISABLED(R.string.fk_location_disabled),
      OS_LOCATION_DISABLED(R.string.os_location_disabled);

      /**
       * String resource id of the user-facing text for this failure.
       */
      private final int uiText;

      Failure(int uiText) {
        this.uiText = uiText;
      }

      public final int getUiText() {
        return this.uiText;
      }
    }

    @Keep
    enum TrackMeButtonStateEnum {
      NORMAL,
      CENTER,
      TRACK
    }

    void onTrackingReconnected();
    void onTrackingFailure(Failure failure);
    void onTrackingStartup(boolean isAllowed);
    void onTrackingLocation(LocationInfo locationInfo, TrackMeButtonStateEnum trackMeButtonStateEnum);
  }

}
