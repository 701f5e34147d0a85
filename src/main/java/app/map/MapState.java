/*
 * Contract for a per-context map state: it inherits the callbacks of MapUseCase.MapListener and
 * LocationUseCase.Listener and adds the commands the map screen issues, such as lifecycle, button
 * states, camera storage, tracking control and pin visibility. In this document BaseMapState
 * implements it, and its subclasses bind it to the ALL_CONTACTS, CONTACTS, GROUP and
 * CURRENT_SELECTED_TX_CALL contexts.
 */
package app.map;

import app.audio3.CallInfo;

import com.google.android.gms.maps.model.CameraPosition;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.domain.MapUseCase;
import com.milalia.eptt.android.googlemap.domain.MapView;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.core.common.GroupList;

import java.util.Map;

import com.google.android.gms.maps.GoogleMap;

public interface MapState extends MapUseCase.MapListener, LocationUseCase.Listener {

    void resume();
    void pause();

    void setGeoButtonState(MapViewModel.Listener.GeoButtonStateEnum s);
    void setContactsGeoButtonState(MapViewModel.Listener.GeoButtonStateEnum s);
    void setShowAllButtonState(MapViewModel.Listener.ShowAllButtonStateEnum s);
    void updateSelectedState();
    void showProgress();
    void hideProgress();
    void updateCameraPosition(CameraPosition cameraPosition, GoogleMap googleMapWrapper, MapContextEnum context);
    void setDetails(final Map<MapView.Details, Boolean> map);
    void resetTrackMeButton();
    /**
     * TrackMeButtonStateEnum resolves without qualification because it is a member type of the
     * inherited LocationUseCase.Listener.
     */
    void setTrackMeButtonState(TrackMeButtonStateEnum s);
    void disableTracking();
    void hideTracking();
    void storeInitialLocation(double lat, double lng);
    /**
     * Reports whether storeInitialLocation has ever recorded a location.
     */
    boolean hasInitialLocation();
    void restartTracking();
    void refreshPinContext();
    /**
     * In BaseMapState the answer lags one call behind: it reflects the flag before any located pin
     * was found.
     */
    boolean hasVisiblePins();

    void setMode(MapView.Mode mode);

    void setZoomLevel(float zoomLevel);

    MapContextEnum getContext();

    GroupList.Entry getGroupEntry(int gid);

    void refreshState();

    void showMap();

    void clearMapData();

    /**
     * May be null; only the call-context state keeps a call.
     */
    CallInfo getCurrentCall();
}
