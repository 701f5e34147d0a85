/*
 * Shared map-state behavior: each instance is fixed to one MapContextEnum and relays map and
 * location events to the MapViewModel returned by getViewModel, which subclasses must override.
 * Most methods post values to the view model's LiveData fields; several also write straight into
 * the MapView held by a MapContextEnum constant, so those writes are seen by every state. The
 * fixed context decides branches in refreshState, setGeoButtonState, setContactsGeoButtonState and
 * onListDataChanged. Subclass constructors replace logTag after this constructor returns.
 */
package app.map;

import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import app.audio3.CallInfo;
import app.audio3.ServiceBinder;
import app.call3.CoreFacade;
import app.privaren.LocationTracker;
import app.map2.MapStateStore;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.googlemap.domain.LocationUseCase;
import com.milalia.eptt.android.googlemap.domain.MapContext;
import com.milalia.eptt.android.googlemap.domain.MapContextEnum;
import com.milalia.eptt.android.googlemap.domain.MapPin;
import com.milalia.eptt.android.googlemap.domain.MapUseCase;
import com.milalia.eptt.android.googlemap.domain.MapView;
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel;
import com.milalia.eptt.android.service.CoreBinder;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.jcommon.Debugger;

import java.util.HashMap;
import java.util.Map;

import map.state.ContextsStateEvent;
import map.state.MapConfigStateEvent;
import com.google.android.gms.maps.GoogleMap;
import app.layout.AppUtils;

/**
 * Callback methods whose base versions only log are meant to be overridden per context; the others
 * are final so every context shares them.
 */
public class BaseMapState implements MapState {

    /**
     * Set once in the constructor; it picks the branches in refreshState and the button-state
     * methods and is the context that hasVisiblePins and setZoomLevel read and write.
     */
    public final MapContextEnum context;
    /**
     * Starts as "BMS" and is overwritten by each subclass constructor, so log lines show which
     * state wrote them.
     */
    public String logTag;

    /**
     * Only the context is kept; each subclass stores the view model in its own field.
     */
    public BaseMapState(MapContextEnum mapContext, final MapViewModel vm, HashMap<MapContextEnum, MapState> stateMap) {
        super();

        this.context = mapContext;

        // Allocated but never kept
        new HashMap<>(MapView.Details.values().length);

        logTag = "BMS";
    }

    /**
     * Called by most methods here; since the base version throws NullPointerException, any state
     * used at runtime must be a subclass that overrides it.
     */
    public MapViewModel getViewModel() {
        // Each concrete state supplies its own view model
        throw null;
    }

    @Override
    public final MapContextEnum getContext() {
        return context;
    }

    /**
     * Changes the config event in place, without posting, then sets the mode on the view of
     * whichever context mapUseCase currently holds, which need not be this.context, and notifies
     * its listener; a listener from this file answers through onViewModeChanged and
     * updateMapDetails.
     */
    @Override
    public final void setMode(final MapView.Mode mode) {
        MapViewModel viewModel = getViewModel();

        MapConfigStateEvent value = viewModel.mapDetailsState.getValue();
        // LiveData.getValue is null until a value has been set, so in that case only the use-case
        // view is changed.
        if (value != null) {
            value.enabledMode = mode;
        }

        MapUseCase mapUseCase = viewModel.mapUseCase;
        MapView view = mapUseCase.getMapContext().getContext().view;
        view.mode = mode;
        MapUseCase.MapListener listener = mapUseCase.getListener();
        if (listener != null) {
            listener.onViewModeChanged(mode);
        }
    }

    @Override
    public final void onViewModeChanged(final MapView.Mode mode) {
        getViewModel().updateMapDetails();
    }

    @Override
    public final void onListDataChanged() {
        // Returns early for the call context, so list changes are never forwarded while that state
        // is active.
        if (context == MapContextEnum.CURRENT_SELECTED_TX_CALL) {
            return;
        }
        getViewModel().onListDataChanged();
    }

    /**
     * The focus comes from the controller's current context, posted asynchronously, and the
     * track-me button is then reset to NORMAL.
     */
    @Override
    public final void refreshPinContext() {
        MapViewModel viewModel = getViewModel();

        viewModel.focusContext.postValue(viewModel.getController().getContext());
        resetTrackMeButton();
    }

    /**
     * Logs only; GroupMapState overrides this to forward the selection.
     */
    @Override
    public void onGroupSelected() {
        Debugger.i(logTag, "skip onUpdateGroupContext");
    }

    /**
     * Actions by context: ALL_CONTACTS and CONTACTS start a presence sync and request pin
     * locations; GROUP opens the group whose gid its MapContext holds and requests locations;
     * CURRENT_SELECTED_TX_CALL only requests locations; any other context just logs. For example,
     * GROUP with a gid the group list cannot resolve skips openGroup but still requests locations.
     */
    @Override
    public final void refreshState() {
        boolean refreshPresence = false;
        GroupList.Entry refreshEntry = null;
        boolean refreshLocations = true;

        switch (context) {
            case ALL_CONTACTS:
            case CONTACTS:
                refreshPresence = true;
                break;

            case GROUP:
                refreshEntry = getGroupEntry(context.getContext().gid);
                break;

            case CURRENT_SELECTED_TX_CALL:
                break;
            default:
                refreshLocations = false;
                break;
        }

        // The session state is read before any action, so the log shows the state the refresh
        // started from.
        Debugger.s(logTag,
                "refresh mapContext=" + context +
                        " sessionState=" + CoreFacade.sessionState(getViewModel().commonUseCase) +
                        " pres=" + refreshPresence +
                        " group=" + refreshEntry +
                        " loc=" + refreshLocations);

        if (refreshPresence) {
            getViewModel().commonUseCase.startSync();
        }

        if (refreshEntry != null) {
            getViewModel().groupMemberUseCase.openGroup(refreshEntry);
        }

        // A location request is always followed by a track-me reset to NORMAL.
        if (refreshLocations) {
            getViewModel().mapUseCase.requestPinLocations(context);
            resetTrackMeButton();
        }
    }

    /**
     * Writes lat and lng into the view of every MapContextEnum constant, then re-stores the camera
     * for each context already in store.states with the new target but that context's saved zoom,
     * and zero tilt and bearing. For example, a stored GROUP zoom of 12 becomes
     * CameraPosition((lat,lng), 12, 0, 0). Contexts missing from store.states get only the view
     * update.
     */
    @Override
    public final void storeInitialLocation(double lat, double lng) {
        MapStateStore store = getViewModel().mapPreferences;
        Debugger.s("MP", "storeInitialLocation (" + lat + "," + lng + ")");

        for (MapContextEnum mapContext : MapContextEnum.values()) {
            mapContext.getContext().view.lat = lat;
            mapContext.getContext().view.lng = lng;
        }

        for (Map.Entry<MapContextEnum, MapStateStore.MapState> entry : store.states.entrySet()) {
            LatLng target = new LatLng(lat, lng);
            float zoom = entry.getValue().zoom;
            store.store(new CameraPosition(target, zoom, 0.0F, 0.0F), null, entry.getKey());
        }

        // apply updates the in-memory preferences at once, so a later hasInitialLocation call
        // returns true even before the disk write finishes.
        SharedPreferences.Editor editor = AppUtils.getPrefs(store.context).edit();
        editor.putBoolean("hasInitialLocation", true);
        editor.apply();
    }

    /**
     * resume requests pin locations again; pause resets the pin flags first and then reports the
     * context as left.
     */
    @Override
    public final void resume() {
        getViewModel().mapUseCase.requestPinLocations(context);
    }

    @Override
    public final void pause() {
        getViewModel().mapUseCase.resetPinFlags(context);
        getViewModel().onContextLeft(context);
    }

    /**
     * Only the two contacts contexts forward the requested state; every other context posts
     * DISABLED whatever s is.
     */
    @Override
    public final void setGeoButtonState(final MapViewModel.Listener.GeoButtonStateEnum s) {
        switch (context) {
            case CONTACTS:
            case ALL_CONTACTS:
                getViewModel().geoButtonState.postValue(s);
                break;
            default:
                getViewModel().geoButtonState.postValue(MapViewModel.Listener.GeoButtonStateEnum.DISABLED);
                break;
        }
    }

    @Override
    public final void setShowAllButtonState(MapViewModel.Listener.ShowAllButtonStateEnum s) {
        getViewModel().showAllButtonState.postValue(s);
    }

    /**
     * Only the contacts contexts post to geoButtonOverride, falling through to the default break;
     * other contexts ignore the call.
     */
    @Override
    public final void setContactsGeoButtonState(final MapViewModel.Listener.GeoButtonStateEnum s) {
        switch (context) {
            case CONTACTS:
            case ALL_CONTACTS:
                getViewModel().geoButtonOverride.postValue(s);
            default:
                break;
        }
    }

    /**
     * Changes the current ContextsStateEvent in place, then reposts that same object so observers
     * run; when no value exists yet, null is posted.
     */
    @Override
    public final void updateSelectedState() {
        MapViewModel viewModel = getViewModel();

        viewModel.borderVisible.postValue(true);

        MutableLiveData<ContextsStateEvent> data = viewModel.mapButtonState;
        ContextsStateEvent value = data.getValue();
        if (value != null) {
            value.applyContext(viewModel.getController().getContext());
        }
        data.postValue(value);

        viewModel.updateMapDetails();
    }

    /**
     * showProgress and hideProgress only toggle callBorderVisible, separately from borderVisible,
     * which updateSelectedState sets and hideTracking clears.
     */
    @Override
    public final void showProgress() {
        getViewModel().callBorderVisible.postValue(true);
    }

    @Override
    public final void hideProgress() {
        getViewModel().callBorderVisible.postValue(false);
    }

    /**
     * The context parameter hides the field. When the position, context, MapContext and stored
     * view all exist, target and zoom are copied into that context's stored view, and its
     * clustering value is kept. The preferences store is called even when any of those checks
     * fail.
     */
    @Override
    public final void updateCameraPosition(CameraPosition cameraPosition, GoogleMap googleMapWrapper, MapContextEnum context) {
        MapViewModel viewModel = getViewModel();

        if (cameraPosition != null && context != null) {
            MapContext mapContext = context.getContext();
            if (mapContext != null) {
                MapView storedView = mapContext.view;
                if (storedView != null) {
                    MapView view = new MapView();
                    LatLng target = cameraPosition.target;
                    view.lat = target.latitude;
                    view.lng = target.longitude;
                    view.zoom = cameraPosition.zoom;
                    // Read from the same stored view it is written back to, so the clustering
                    // value stays as it was.
                    float clustering = view.clusteringZoomPercentage = context.getContext().view.clusteringZoomPercentage;
                    storedView.lat = view.lat;
                    storedView.lng = view.lng;
                    storedView.zoom = view.zoom;
                    storedView.clusteringZoomPercentage = clustering;
                }
            }
        }

        viewModel.mapPreferences.store(cameraPosition, googleMapWrapper, context);
    }

    @Override
    public final void onError(int status, String s) {
        getViewModel().onError(status, s);
    }

    /**
     * Empties the call context's pins whichever state calls it; the size is logged first so the
     * log shows what was cleared.
     */
    public final void clearCall() {
        Debugger.i(logTag, "clearCall pins.size=" + MapContextEnum.CURRENT_SELECTED_TX_CALL.getContext().pins.size());

        MapContextEnum.CURRENT_SELECTED_TX_CALL.getContext().setPins(null);
    }

    /**
     * Call, channel and channel-state events all clear the call pins before forwarding, so the
     * view model handles them with an empty call context.
     */
    @Override
    public void onCallUpdated(CallInfo call) {
        clearCall();

        getViewModel().onCallUpdated(call);
    }

    @Override
    public void onTalkerUpdated(MapPin mapPin, boolean isLocal) {
        Debugger.s(logTag, "skip onCallTalker " + mapPin + ", isSelf=" + isLocal);
    }

    @Override
    public void onChannelChanged(boolean hasActiveCall, int channelId) {
        clearCall();

        getViewModel().onChannelChanged(hasActiveCall, channelId);
    }

    @Override
    public void onChannelStateChanged(boolean unused, int active, Boolean hasPin) {
        clearCall();

        getViewModel().onChannelStateChanged(unused, active, hasPin);
    }

    /**
     * Replaces the contents of two maps in place: the config event's enabledDetails, when present,
     * and the details of the use case's current view. For example, a map holding one entry leaves
     * both holding exactly that entry; the listener then receives the view's map.
     */
    @Override
    public final void setDetails(final Map<MapView.Details, Boolean> map) {
        MapViewModel viewModel = getViewModel();

        MapConfigStateEvent value = viewModel.mapDetailsState.getValue();
        if (value != null) {
            Map<MapView.Details, Boolean> details = value.enabledDetails;
            if (details != null) {
                details.clear();
                details.putAll(map);
            }
        }

        MapUseCase mapUseCase = viewModel.mapUseCase;
        MapView view = mapUseCase.getMapContext().getContext().view;
        view.details.clear();
        view.details.putAll(map);
        MapUseCase.MapListener listener = mapUseCase.getListener();
        if (listener != null) {
            listener.onDetailsChanged(mapUseCase.getMapContext().getContext().view.details);
        }
    }

    @Override
    public final void onDetailsChanged(Map<MapView.Details, Boolean> details) {
        getViewModel().updateMapDetails();
    }

    @Override
    public void onPinsRefreshed() {
        Debugger.i(logTag, "skip onCallUpdateParticipants");
    }

    @Override
    public void onPinUpdated(final MapPin pin) {
        Debugger.s(logTag, "skip onCallParticipantLocation " + pin);
    }

    /**
     * The parameter hides the field. Entering another context clears that context's pins; only
     * entering this state's own context reaches the view model. For example, ContactsMapState
     * receiving GROUP sets the GROUP pins to null.
     */
    @Override
    public final void onContextEntered(final MapContextEnum context) {
        if (context != this.context) {
            context.getContext().setPins(null);
        } else {
            getViewModel().onContextEntered(context);
        }
    }

    @Override
    public final void onContextLeft(final MapContextEnum mapContext) {
        getViewModel().onContextLeft(mapContext);
    }

    /**
     * Pin flags are reset before the view model hears of the clear, the same order pause uses.
     */
    @Override
    public final void onContextCleared(final MapContextEnum context) {
        getViewModel().mapUseCase.resetPinFlags(context);
        getViewModel().onContextCleared(context);
    }

    @Override
    public final void onGroupCleared(final MapContextEnum context) {
        getViewModel().onGroupCleared(context);
    }

    @Override
    public final void onTrackingFailure(LocationUseCase.Listener.Failure status) {
        getViewModel().onTrackingFailure(status);
    }

    @Override
    public final void onTrackingStartup(boolean enabled) {
        getViewModel().onTrackingStartup(enabled);
    }

    @Override
    public final void onTrackingReconnected() {
        getViewModel().onTrackingReconnected();
    }

    @Override
    public final void showMap() {
        Debugger.i(logTag, "skip show");
    }

    @Override
    public final void disableTracking() {
        deactivateLocationTracking();
    }

    /**
     * Follows the static connection down to the location tracker; if the service is not bound or
     * any link is null, nothing happens. uiActive is cleared before updates are deactivated.
     */
    private void deactivateLocationTracking() {
        if (ESChatServiceConnection.bound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager core = binder.service.coreManager;
                if (core != null) {
                    CoreBinder coreBinder = core.connectionManager;
                    if (coreBinder != null) {
                        LocationTracker tracker = coreBinder.manager.locationService;
                        if (tracker != null) {
                            tracker.uiActive = false;
                            tracker.deactivateLocationUpdating();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deactivates through the service chain before real-time tracking starts again, so a restart
     * does not begin on top of updates that are still active.
     */
    @Override
    public final void restartTracking() {
        MapViewModel viewModel = getViewModel();
        deactivateLocationTracking();
        viewModel.locationUseCase.startRealTimeTracking();
    }

    @Override
    public final void onRequestPins() {
        getViewModel().onRequestPins();
    }

    /**
     * Clears the border that updateSelectedState shows.
     */
    @Override
    public final void hideTracking() {
        getViewModel().borderVisible.postValue(false);
    }

    @Override
    public final void clearMapData() {
        getViewModel().mapUseCase.stopPinRefresh();
    }

    @Override
    public final void onSdkRegistered() {
        getViewModel().onSdkRegistered();
    }

    @Override
    public void onSdkStateChanged(boolean loggedIn) {
        Debugger.i(logTag, "skip onCallManagerHasActiveCall " + loggedIn);
    }

    /**
     * Posts NORMAL asynchronously and also passes it to updateTrackMeState at once;
     * setTrackMeButtonState does the same with a given state.
     */
    @Override
    public final void resetTrackMeButton() {
        MapViewModel viewModel = getViewModel();
        LocationUseCase.Listener.TrackMeButtonStateEnum state = LocationUseCase.Listener.TrackMeButtonStateEnum.NORMAL;

        viewModel.trackMeButtonState.postValue(state);
        viewModel.updateTrackMeState(state);
    }

    @Override
    public final void setTrackMeButtonState(LocationUseCase.Listener.TrackMeButtonStateEnum trackMeButtonStateEnum) {
        getViewModel().trackMeButtonState.postValue(trackMeButtonStateEnum);
        getViewModel().updateTrackMeState(trackMeButtonStateEnum);
    }

    /**
     * The zoom level is kept in this context's clusteringZoomPercentage field, the field
     * updateCameraPosition carries over, and is also posted to zoomValue.
     */
    @Override
    public final void setZoomLevel(float zoomLevel) {
        context.getContext().view.clusteringZoomPercentage = zoomLevel;

        getViewModel().zoomValue.postValue(zoomLevel);
    }

    /**
     * Reads the flag that storeInitialLocation sets and returns false until it has run.
     */
    @Override
    public final boolean hasInitialLocation() {
        return AppUtils.getPrefs(getViewModel().mapPreferences.context).getBoolean("hasInitialLocation", false);
    }

    @Override
    public final void onLocationsUpdated(final MapContextEnum context, int dataVersion) {
        getViewModel().onLocationsUpdated(context, dataVersion);
    }

    @Override
    public final void onTrackingLocation(LocationInfo info, LocationUseCase.Listener.TrackMeButtonStateEnum s) {
        getViewModel().onTrackingLocation(info, s);
    }

    /**
     * Example: with no valid pin every call returns false; once a pin has a valid location, the
     * first call still returns false and sets the flag, and later calls return true.
     */
    @Override
    public final boolean hasVisiblePins() {
        // Reports the flag as it was before this call; it is only set once a located pin exists
        boolean displayedBefore = context.getContext().displayedBefore;
        if (!context.getContext().displayedBefore) {
            MapPin foundPin = context.getContext().pins.values().stream()
                    .filter(mapPin -> mapPin.hasValidLocation()).findFirst().orElse(null);
            if (foundPin != null) {
                context.getContext().displayedBefore = true;
            }
            return displayedBefore;
        } else {
            return displayedBefore;
        }
    }

    @Override
    public final GroupList.Entry getGroupEntry(int gid) {
        return getViewModel().groupListUseCase.getGroupByGid(gid);
    }

    /**
     * Returns null here; only TxCallMapState tracks a call.
     */
    @Override
    public CallInfo getCurrentCall() {
        return null;
    }
}
