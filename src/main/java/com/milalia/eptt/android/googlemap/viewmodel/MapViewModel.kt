/*
 * Holds the map screen's state as LiveData and routes map and location callbacks through a state
 * object chosen per map context. At construction it builds the user's own pin and restores each
 * context's camera and map settings from the default shared preferences. It then picks the
 * starting context, preferring a pending one from MapUseCase over the stored one, creates the
 * Controller, sets the first button states and registers the Controller with both use cases. The
 * Controller keeps one MapState per MapContextEnum and forwards every callback to the active one,
 * while the view model's own overrides turn events into posted LiveData values and context
 * switches.
 */
package com.milalia.eptt.android.googlemap.viewmodel

import android.location.Location

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.milalia.eptt.android.googlemap.domain.LocationUseCase
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.domain.MapUseCase
import com.milalia.eptt.android.googlemap.domain.MapView
import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.LocationInfo
import com.milalia.eptt.core.common.NamedLocationInfo
import com.milalia.eptt.jcommon.Debugger

import app.callevent.ErrorEvent
import app.audio3.CallInfo
import com.google.android.gms.maps.GoogleMap
import app.map.GroupMapState
import app.map.MapState
import app.map.ContactsMapState
import app.map.AllContactsMapState
import app.map.TxCallMapState
import app.map2.MapStateStore
import app.call3.GroupListController
import app.call3.CoreFacade
import app.groups.GroupActions
import map.state.ButtonsStateEvent
import map.state.ContextsStateEvent
import map.state.MapConfigStateEvent

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.layout.AppUtils

/**
 * Most updates use postValue, so they reach observers later on the main thread. The construction
 * path assigns values directly and so has to run on the main thread. As a CoroutineScope, the
 * class runs the tracking callbacks on the main dispatcher.
 */
class MapViewModel(
    @JvmField val locationUseCase: LocationUseCase,
    @JvmField val mapUseCase: MapUseCase,
    @JvmField val mapPreferences: MapStateStore,
    @JvmField val commonUseCase: CoreFacade,
    @JvmField val groupListUseCase: GroupListController,
    @JvmField val groupMemberUseCase: GroupActions
) : ViewModel(),
    MapUseCase.MapListener,
    LocationUseCase.Listener,
    CoroutineScope
{
    // Callbacks for the screen hosting the map, set through the listener property. The tracking
    // callbacks are invoked from coroutines launched by the view model's own tracking overrides.
    interface Listener {

        fun onTrackingStartup(showButton: Boolean)

        fun onTrackingLocation(
            locationInfo: LocationInfo?,
            trackMeButtonState: LocationUseCase.Listener.TrackMeButtonStateEnum
        )

        fun onTrackingFailure(reason: LocationUseCase.Listener.Failure)

        fun onTrackingReconnected()

        @Keep
        enum class GeoButtonStateEnum {
            DISABLED,
            NORMAL,
            SELECTED
        }

        @Keep
        enum class ShowAllButtonStateEnum {
            /**
             * SHOW_ALL is the value that resetButtons and updateTrackMeState always use.
             */
            DISABLED,
            SHOW_ALL,
            SHOW_ALL_TALKER
        }

        @Keep
        enum class BorderStateEnum {
            NONE,
            CALL,
            TALKING
        }
    }

    // Cleared in onCleared. Every call site uses a null-safe call, so events that arrive without a
    // listener are dropped.
    var listener: Listener? = null
    // Written only by litContext, together with currentContext.
    private val contextLiveData = MutableLiveData<MapContextEnum>()
    // Given its value synchronously in restorePreferences before the Controller exists, because
    // the Controller's init reads it to pick the first active state. Later changes are posted.
    @JvmField val currentContext = MutableLiveData<MapContextEnum>()

    @JvmField val contextEvent = MutableLiveData<MapContextEnum>()

    // Carries the status argument of onLocationsUpdated as it is.
    @JvmField val zoomLevel = MutableLiveData<Int>()

    // Holds the user's own pin. It is built in init and then changed in place by the tracking,
    // talker, call and channel callbacks. After each change the same instance is posted again so
    // observers are notified.
    @JvmField val participantState = MutableLiveData<MapPin>()

    // Posted with the context that is being left, both from onContextLeft and when a call moves
    // the map into the tx call context.
    @JvmField val txCallContext = MutableLiveData<MapContextEnum>()

    // Posted from onContextEntered for every context, whether or not that context is active.
    @JvmField val closedContext = MutableLiveData<MapContextEnum>()

    // Posted with the active context whenever onRequestPins is called.
    @JvmField val selectedContext = MutableLiveData<MapContextEnum>()

    @JvmField val messageState = MutableLiveData<ErrorEvent>()

    // Written by both resetButtons and updateTrackMeState. The posted value from
    // updateTrackMeState arrives after the value that resetButtons sets directly.
    @JvmField val buttonStates = MutableLiveData<ButtonsStateEvent>()

    @JvmField val geoButtonState = MutableLiveData<Listener.GeoButtonStateEnum>()

    @JvmField val geoButtonOverride = MutableLiveData<Listener.GeoButtonStateEnum>()

    @JvmField val trackMeButtonState = MutableLiveData<LocationUseCase.Listener.TrackMeButtonStateEnum>()

    @JvmField val showAllButtonState = MutableLiveData<Listener.ShowAllButtonStateEnum>()

    @JvmField val focusContext = MutableLiveData<MapContextEnum>()

    // The event is changed in place through applyContext and then posted again as the same
    // instance, which makes observers redraw the buttons.
    @JvmField val mapButtonState = MutableLiveData<ContextsStateEvent>()

    // Created in resetButtons. After that, updateMapDetails refreshes it in place and posts it
    // again.
    @JvmField val mapDetailsState = MutableLiveData<MapConfigStateEvent>()

    @JvmField val zoomValue = MutableLiveData<Float>()

    @JvmField val borderVisible = MutableLiveData<Boolean>()

    @JvmField val callBorderVisible = MutableLiveData<Boolean>()

    @JvmField val participantUpdate = MutableLiveData<MapPin>()

    /** The user's own last fix, as set by onTrackingLocation. */
    @JvmField val lastLocation = MutableLiveData<Location>()

    private val borderState = MutableLiveData<Listener.BorderStateEnum>()

    // Overwritten only in onCallUpdated, when the tx call context is entered without FK_SHOW_CHANNELS.
    private var previousContext: MapContextEnum = MapContextEnum.ALL_CONTACTS

    /**
     * Routes all map callbacks to the state of the active map context.
     */
    inner class Controller : MapState, MapUseCase.MapListener {

        private val txSelectedCallState: TxCallMapState

        private val allContactsState: AllContactsMapState

        private val contactsState: ContactsMapState

        private val groupState: GroupMapState

        /**
         * The same map is passed to all four states. Its four entries are complete by the end of
         * init.
         */
        private val statesByContext = HashMap<MapContextEnum, MapState>(4)

        private lateinit var activeState: MapState

        /**
         * Any state whose context is missing from statesByContext would never become active. If
         * currentContext is null or has no matching entry, the all-contacts state starts as
         * active.
         */
        init {
            allContactsState = AllContactsMapState(this@MapViewModel, statesByContext)
            contactsState = ContactsMapState(this@MapViewModel, statesByContext)
            groupState = GroupMapState(this@MapViewModel, statesByContext)
            txSelectedCallState = TxCallMapState(this@MapViewModel, statesByContext)
            statesByContext[MapContextEnum.ALL_CONTACTS] = allContactsState
            statesByContext[MapContextEnum.CONTACTS] = contactsState
            statesByContext[MapContextEnum.GROUP] = groupState
            statesByContext[MapContextEnum.CURRENT_SELECTED_TX_CALL] = txSelectedCallState
            activeState = currentContext.value?.let { statesByContext[it] }
                ?: allContactsState
        }

        /**
         * Tells the active state about the context, resumes it and shows its map.
         */
        fun activate(mapContext: MapContextEnum) {
            // Calls the state's own onContextCleared before resume and showMap, so the state knows
            // its context before it is resumed and drawn.
            activeState.onContextCleared(mapContext)
            activeState.resume()
            activeState.showMap()
        }

        /**
         * Same as onContextCleared. The view model uses it to move the map to ALL_CONTACTS or back
         * to previousContext.
         */
        fun switchContext(context: MapContextEnum) {
            onContextCleared(context)
        }

        /**
         * Switches the active state to the given context
         */
        override fun onContextCleared(context: MapContextEnum) {
            Debugger.i(
                TAG,
                "onContextChanged ${activeState.getContext()} (${currentContext.value}) -> $context"
            )
            // The old state is paused in every case. A context other than the tx call context is
            // always activated afterwards, even when it was already active, so that state is
            // paused and then resumed. Example: GROUP is active and CONTACTS is requested. GROUP
            // is paused, CONTACTS becomes active, mapUseCase.mapContext becomes CONTACTS, and then
            // CONTACTS is activated. If no state exists for the context, the old state stays
            // active but is still activated with the new context.
            activeState.pause()
            if (context != activeState.getContext()) {
                statesByContext[context]?.let {
                    activeState = it

                    // Keep the use case's context in step with the active state
                    mapUseCase.mapContext = context
                }

                // The tx call state is activated only here, on the call that switches to it.
                if (context == MapContextEnum.CURRENT_SELECTED_TX_CALL) {
                    activate(context)
                }

            }
            if (context != MapContextEnum.CURRENT_SELECTED_TX_CALL) {
                activate(context)
            }
        }

        /**
         * Each override from here on forwards to whichever state is active when it is called.
         * Behavior therefore follows the current context, including for callbacks from both use
         * cases.
         */
        override fun showProgress() {
            activeState.showProgress()
        }

        /**
         * Does nothing, because activate calls showMap on the state directly.
         */
        override fun showMap() {
        }

        override fun clearMapData() {
            activeState.clearMapData()
        }

        override fun onContextLeft(context: MapContextEnum) {
            activeState.onContextLeft(context)
        }

        override fun onContextEntered(context: MapContextEnum) {
            activeState.onContextEntered(context)
        }

        // LocationUseCase callbacks
        override fun onTrackingStartup(status: Boolean) {
            activeState.onTrackingStartup(status)
        }

        override fun onTrackingFailure(failure: LocationUseCase.Listener.Failure) {
            activeState.onTrackingFailure(failure)
        }

        override fun onTrackingReconnected() {
            activeState.onTrackingReconnected()
        }

        override fun onTrackingLocation(
            locationInfo: LocationInfo?,
            trackMeState: LocationUseCase.Listener.TrackMeButtonStateEnum
        ) {
            activeState.onTrackingLocation(locationInfo, trackMeState)
        }

        override fun refreshState() {
            activeState.refreshState()
        }

        override fun onRequestPins() {
            activeState.onRequestPins()
        }

        override fun setGeoButtonState(state: Listener.GeoButtonStateEnum) {
            activeState.setGeoButtonState(state)
        }

        override fun setContactsGeoButtonState(state: Listener.GeoButtonStateEnum) {
            activeState.setContactsGeoButtonState(state)
        }

        override fun setTrackMeButtonState(state: LocationUseCase.Listener.TrackMeButtonStateEnum) {
            activeState.setTrackMeButtonState(state)
        }

        override fun setShowAllButtonState(state: Listener.ShowAllButtonStateEnum?) {
            activeState.setShowAllButtonState(state)
        }

        override fun onPinUpdated(pin: MapPin?) {
            activeState.onPinUpdated(pin)
        }

        // --- MapUseCase callbacks
        override fun onError(messageId: Int, pttId: String?) {
            activeState.onError(messageId, pttId)
        }

        override fun onPinsRefreshed() {
            activeState.onPinsRefreshed()
        }

        override fun onTalkerUpdated(pin: MapPin?, didTalkChange: Boolean) {
            activeState.onTalkerUpdated(pin, didTalkChange)
        }

        override fun onListDataChanged() {
            activeState.onListDataChanged()
        }

        override fun onLocationsUpdated(mapContext: MapContextEnum, status: Int){
            activeState.onLocationsUpdated(mapContext, status)
        }

        override fun disableTracking() {
            activeState.disableTracking()
        }

        override fun onDetailsChanged(enabledDetails: Map<MapView.Details, Boolean>) {
            activeState.onDetailsChanged(enabledDetails)
        }

        override fun onViewModeChanged(mode: MapView.Mode) {
            activeState.onViewModeChanged(mode)
        }

        override fun onSdkRegistered() {
            activeState.onSdkRegistered()
        }

        override fun onSdkStateChanged(initialised: Boolean) {
            activeState.onSdkStateChanged(initialised)
        }

        override fun storeInitialLocation(latitude: Double, longitude: Double) {
            activeState.storeInitialLocation(latitude, longitude)
        }

        override fun onChannelChanged(changed: Boolean, channelId: Int) {
            activeState.onChannelChanged(changed, channelId)
        }

        override fun onChannelStateChanged(power: Boolean, channelId: Int, isTxing: Boolean?) {
            activeState.onChannelStateChanged(power, channelId, isTxing)
        }

        override fun onCallUpdated(info: CallInfo) {
            activeState.onCallUpdated(info)
        }

        override fun onGroupCleared(context: MapContextEnum) {
            activeState.onGroupCleared(context)
        }

        override fun onGroupSelected() {
            activeState.onGroupSelected()
        }

        override fun setMode(mode: MapView.Mode) {
            activeState.setMode(mode)
        }

        override fun hasVisiblePins(): Boolean {
            return activeState.hasVisiblePins()
        }

        override fun hasInitialLocation(): Boolean {
            return activeState.hasInitialLocation()
        }

        override fun updateSelectedState() {
            activeState.updateSelectedState()
        }

        override fun hideProgress() {
            activeState.hideProgress()
        }

        override fun resetTrackMeButton() {
            activeState.resetTrackMeButton()
        }

        override fun hideTracking() {
            activeState.hideTracking()
        }

        override fun restartTracking() {
            activeState.restartTracking()
        }

        override fun refreshPinContext() {
            activeState.refreshPinContext()
        }

        override fun getContext(): MapContextEnum {
            return activeState.getContext()
        }

        override fun updateCameraPosition(
            position: CameraPosition?,
            map: GoogleMap?,
            context: MapContextEnum?
        ) {
            activeState.updateCameraPosition(position, map, context)
        }

        override fun getGroupEntry(index: Int): GroupList.Entry? {
            return activeState.getGroupEntry(index)
        }

        override fun getCurrentCall(): CallInfo? {
            return activeState.getCurrentCall()
        }

        override fun setDetails(details: Map<MapView.Details, Boolean>?) {
            activeState.setDetails(details)
        }

        override fun setZoomLevel(zoom: Float) {
            activeState.setZoomLevel(zoom)
        }

        /**
         * Does nothing, because onContextCleared pauses the active state directly.
         */
        override fun pause() {
        }

        override fun resume() {
            activeState.resume()
        }

    }

    // Assigned in init after restorePreferences. resetButtons and every callback that reaches
    // getContext depend on it being set.
    lateinit var controller: Controller

    init {
        // userId and names are filled in only when a configuration exists. Otherwise the pin keeps
        // MapPin's defaults.
        val pin = MapPin()
        commonUseCase.getConfiguration()?.let { configuration: Configuration ->
            with(pin.participant) {
                userId = commonUseCase.getUserId()
                name = configuration.username
                firstName = configuration.firstname
                lastName = configuration.lastname
            }
        }

        // Set directly rather than posted, so the pin is present immediately for the rest of
        // construction.
        participantState.setValue(pin)

        // Read before pending is reset below. A pending context from the use case takes precedence
        // over the one stored in preferences.
        val pendingContext = if (mapUseCase.pending) mapUseCase.mapContext else null

        restorePreferences(pendingContext)

        // Reset the use case's registration state
        mapUseCase.pending = false

        Debugger.i(TAG, "restorePreferences context is ${currentContext.value}")

        // Built only after currentContext holds its restored value, because the Controller's init
        // picks the first state from it. resetButtons needs the controller. attachController runs
        // last, so use-case callbacks start only after the buttons have their first values.
        controller = Controller()
        resetButtons()
        attachController()
    }

    /**
     * Applies the restored map state of every context to its map view and
     * returns the stored map context.
     */
    private fun apply(): MapContextEnum {
        // Runs after restore, which has already filled cameraPosition for each context that has a
        // state. The latitude and longitude fallbacks therefore apply only where cameraPosition is
        // still null.
        Debugger.i(PREFERENCES_TAG, "apply")
        for (context in MapContextEnum.values()) {
            val mapState = mapPreferences.states[context] ?: continue

            // For example, ordinal 2 gives the prefix "mapContext2.". Here it is used only in the
            // log line.
            val prefKey = "mapContext" + context.ordinal + '.'
            Debugger.s(PREFERENCES_TAG, "apply mapContext=$context($prefKey) lat=${mapState.cameraPosition?.target?.latitude} lng=${mapState.cameraPosition?.target?.longitude} zoom=${mapState.zoom} ")
            context.context.view.zoom = mapState.zoom
            context.context.view.lat = mapState.cameraPosition?.target?.latitude ?: LAST_CAMERA_LATITUDE_INITIAL
            context.context.view.lng = mapState.cameraPosition?.target?.longitude ?: LAST_CAMERA_LONGITUDE_INITIAL
            applyMapConfig(context)
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(mapPreferences.context)
        // Reads the "mapContext" ordinal, which defaults to ALL_CONTACTS. A stored ordinal outside
        // MapContextEnum.values() throws an index exception.
        return MapContextEnum.values()[prefs.getInt("mapContext", MapContextEnum.ALL_CONTACTS.ordinal)]
    }

    private fun applyMapConfig(context: MapContextEnum) {
        // A context with no restored state keeps whatever its map view already held.
        val mapState = mapPreferences.states[context] ?: return

        val prefKey = "mapContext" + context.ordinal + '.'
        Debugger.i(PREFERENCES_TAG, "applyMapConfig: mapContext=$context($prefKey) clusterZoom=${mapState.clusterZoom}, type=${mapState.mode}, traffic=${mapState.trafficEnabled}, buildings=${mapState.buildingsEnabled}, indoor=${mapState.indoorEnabled}")
        val mapView = context.context.view
        mapView.mode = mapState.mode
        mapView.details[MapView.Details.TRAFFIC] = mapState.trafficEnabled
        // The buildings flag sets the THREE_D detail. Mode, traffic and cluster zoom are copied
        // directly.
        mapView.details[MapView.Details.THREE_D] = mapState.buildingsEnabled
        mapView.clusteringZoomPercentage = mapState.clusterZoom
    }

    /**
     * Restores the map states from the shared preferences and selects the current context
     */
    private fun restorePreferences(pendingContext: MapContextEnum?) {
        // restore has to run first so that apply copies the values just read into each context's
        // map view.
        restore()
        val previouslyStoredContext = apply()

        Debugger.i(
            TAG,
            "restorePreferences context was ${currentContext.value} pendingContext=$pendingContext previouslyStoredContext=$previouslyStoredContext"
        )

        /* Update the consumers */
        currentContext.value = pendingContext ?: previouslyStoredContext
    }

    /**
     * Reads the camera position and map configuration of every context from the
     * shared preferences and returns the stored map context.
     */
    private fun restore(): MapContextEnum {
        Debugger.i(PREFERENCES_TAG, "restore")
        for (context in MapContextEnum.values()) {
            val mapState = mapPreferences.states[context] ?: continue

            // The prefix ends with a dot and every suffix starts with one, so ordinal 1 reads keys
            // such as "mapContext1..latitude". Anything that writes these keys has to use the same
            // form.
            val prefKey = "mapContext" + context.ordinal + '.'
            val prefs = PreferenceManager.getDefaultSharedPreferences(mapPreferences.context)
            Debugger.i(PREFERENCES_TAG, "restore mapContext=$context($prefKey)")

            // Zoom, latitude, longitude and cluster zoom are stored as the raw bits of a double
            // inside a long. They are read with getLong and converted back. The default 16.0 is
            // encoded the same way, so zoom becomes 16f when nothing is stored.
            mapState.zoom = java.lang.Double.longBitsToDouble(
                prefs.getLong(prefKey + ".desiredZoom", java.lang.Double.doubleToLongBits(LAST_CAMERA_DESIRED_ZOOM_DEFAULT))
            ).toFloat()

            val latitude = java.lang.Double.longBitsToDouble(
                prefs.getLong(prefKey + ".latitude", java.lang.Double.doubleToLongBits(LAST_CAMERA_LATITUDE_INITIAL))
            )
            val longitude = java.lang.Double.longBitsToDouble(
                prefs.getLong(prefKey + ".longitude", java.lang.Double.doubleToLongBits(LAST_CAMERA_LONGITUDE_INITIAL))
            )
            // Bearing and tilt are stored as plain floats and default to 0.
            val bearing = prefs.getFloat(prefKey + ".bearing", LAST_CAMERA_BEARING_DEFAULT)
            val tilt = prefs.getFloat(prefKey + ".tilt", LAST_CAMERA_TILT_DEFAULT)
            // LatLng clamps latitude to -90..90 and wraps longitude into -180..180. The 10000.0
            // defaults therefore come back from cameraPosition.target as 90 and -80.
            mapState.cameraPosition = CameraPosition(LatLng(latitude, longitude), mapState.zoom, tilt, bearing)

            Debugger.s(PREFERENCES_TAG, "restoreCameraPosition: $context ${mapState.cameraPosition}")

            restoreMapConfig(context)
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(mapPreferences.context)
        return MapContextEnum.values()[prefs.getInt("mapContext", MapContextEnum.ALL_CONTACTS.ordinal)]
    }

    private fun restoreMapConfig(context: MapContextEnum) {
        val mapState = mapPreferences.states[context] ?: return

        val prefKey = "mapContext" + context.ordinal + '.'
        val prefs = PreferenceManager.getDefaultSharedPreferences(mapPreferences.context)
        // With nothing stored the mode is STANDARD. A stored ordinal outside MapView.Mode.values()
        // throws an index exception.
        val mode = MapView.Mode.values()[prefs.getInt(
            prefKey + ".mapType",
            MapView.Mode.STANDARD.ordinal
        )]
        mapState.mode = mode

        mapState.trafficEnabled = prefs.getBoolean(
            prefKey + ".isTrafficEnabled",
            false
        )
        mapState.buildingsEnabled = prefs.getBoolean(
            prefKey + ".isBuildingsEnabled",
            false
        )
        mapState.indoorEnabled = prefs.getBoolean(
            prefKey + ".isIndoorEnabled",
            false
        )
        // The 0.8f default is widened to double for storage and narrowed back on reading, which
        // yields exactly 0.8f again.
        mapState.clusterZoom = java.lang.Double.longBitsToDouble(
            prefs.getLong(prefKey + ".clusterZoom", java.lang.Double.doubleToLongBits(CLUSTERING_ZOOM_DEFAULT.toDouble()))
        ).toFloat()

        Debugger.i(PREFERENCES_TAG, "restoreMapConfig: mapContext=$context($prefKey) zoom=${mapState.zoom} clusterZoom=${mapState.clusterZoom}, type=${mapState.mode}, traffic=${mapState.trafficEnabled}, buildings=${mapState.buildingsEnabled}, indoor=${mapState.indoorEnabled}")
    }

    private fun resetButtons() {
        // Sets the baseline directly: geo NORMAL, show-all SHOW_ALL and track-me NORMAL.
        val geoButtonState = Listener.GeoButtonStateEnum.NORMAL
        val showAllButtonState = Listener.ShowAllButtonStateEnum.SHOW_ALL
        val trackMeButtonState = LocationUseCase.Listener.TrackMeButtonStateEnum.NORMAL
        this.buttonStates.value = ButtonsStateEvent(
            geoButtonState,
            showAllButtonState,
            trackMeButtonState
        )

        // Starts with one ENABLED entry and three DISABLED entries, and lets applyContext adjust
        // them for the controller's current context.
        mapButtonState.value = ContextsStateEvent(
            ButtonStateEnum.ENABLED,
            ButtonStateEnum.DISABLED,
            ButtonStateEnum.DISABLED,
            ButtonStateEnum.DISABLED
        ).apply {
            this.applyContext(controller.getContext())
        }

        val mapView = controller.getContext().context.view
        // TRAFFIC or THREE_D entries missing from the view's details count as false.
        mapDetailsState.value = MapConfigStateEvent(
            mapView.mode,
            mutableMapOf(
                MapView.Details.TRAFFIC to (mapView.details[MapView.Details.TRAFFIC]
                    ?: false),
                MapView.Details.THREE_D to (mapView.details[MapView.Details.THREE_D]
                    ?: false)
            )
        )

        // Force the live data to update
        this.geoButtonState.value = geoButtonState
        this.showAllButtonState.value = showAllButtonState
        this.trackMeButtonState.value = trackMeButtonState
        // Posts a second ButtonsStateEvent with the same values, which arrives after the one set
        // above.
        updateTrackMeState()

        // Push through a context change to set the button states
        mapButtonState.value?.applyContext(controller.getContext())

        // Redraw buttons
        mapButtonState.postValue(mapButtonState.value)

        updateMapDetails()
    }

    // The geo and show-all parts are always reset to NORMAL and SHOW_ALL. Only the track-me part
    // changes, and it is NORMAL when no argument is given.
    fun updateTrackMeState(
        trackMeState: LocationUseCase.Listener.TrackMeButtonStateEnum = LocationUseCase.Listener.TrackMeButtonStateEnum.NORMAL
    ) {
        this.buttonStates.postValue(
            ButtonsStateEvent(
                Listener.GeoButtonStateEnum.NORMAL,
                Listener.ShowAllButtonStateEnum.SHOW_ALL,
                trackMeState
            )
        )
    }

    fun updateMapDetails() {
        // Copies the active context's map view into the existing event in place. The details map
        // is cleared and refilled, so entries the view lacks disappear. The same instance is then
        // posted to notify observers, and if no event exists, null is posted.
        mapDetailsState.value?.let {
            val mapView = controller.getContext().context.view
            it.enabledMode = mapView.mode
            it.enabledDetails.clear()
            it.enabledDetails.putAll(mapView.details)
        }
        mapDetailsState.postValue(mapDetailsState.value)
    }

    /*
     Make the controller establish its link with the use case
     */
    private fun attachController() {
        // The controller becomes the listener of both use cases, not the view model. Their
        // callbacks therefore reach the active state, whose own code decides what reaches the view
        // model.
        mapUseCase.listener = controller
        locationUseCase.listener = controller
        locationUseCase.registerListener()
    }

    override fun onListDataChanged() {
        // Posts the active context to contextEvent. onPinsRefreshed below does the same.
        contextEvent.postValue(controller.getContext())
    }

    override fun onPinsRefreshed() {
        contextEvent.postValue(controller.getContext())
    }

    override fun onViewModeChanged(mode: MapView.Mode) {
        updateMapDetails()
    }

    // Updates the screen for a new context. The buttons are re-applied and re-posted, the map
    // details are refreshed and the context is posted through litContext. A pin refresh starts for
    // every context except the tx call context.
    override fun onContextCleared(context: MapContextEnum) {
        mapButtonState.value?.applyContext(context)

        // Force redraw the buttons
        mapButtonState.postValue(mapButtonState.value)

        updateMapDetails()
        litContext(context)

        if (context != MapContextEnum.CURRENT_SELECTED_TX_CALL) {
            mapUseCase.startPinRefresh()
        }
    }

    private fun litContext(context: MapContextEnum) {
        // Posts the same context to both the private and the public context LiveData.
        contextLiveData.postValue(context)
        currentContext.postValue(context)
    }
    // --- TrackMe Callbacks

    override fun onTrackingLocation(
        locationInfo: LocationInfo?,
        trackMeState: LocationUseCase.Listener.TrackMeButtonStateEnum
    ) {
        // Runs on Dispatchers.Main, so the pin is read and changed on the main thread.
        launch {
            participantState.value?.apply {
                this.locationInfo = MapPin.companion.copyInfo(locationInfo)
            }

            participantState.value?.apply {
                // The Location's provider name is "username:userId" for a NamedLocationInfo and
                // "self" for any other LocationInfo. A null locationInfo sets androidLocation to
                // null.
                this.androidLocation = locationInfo?.let { loc ->
                    val id = when(loc) {
                        is NamedLocationInfo -> loc.username + ":" + loc.userId
                        else -> "self"
                    }
                    Location(id).also { location ->
                        AppUtils.copyLocationInfo(location, loc)
                        // Set after copyLocationInfo so that the current time replaces anything written to
                        // the time there.
                        location.time = System.currentTimeMillis()
                    }
                }
            }

            participantState.postValue(participantState.value)
            lastLocation.postValue(participantState.value?.androidLocation)
            // A track-me state already held in trackMeButtonState takes priority over the one
            // passed in. The argument is used only while that LiveData is empty.
            listener?.onTrackingLocation(locationInfo, trackMeButtonState.value ?: trackMeState)
        }
    }

    override fun onTrackingFailure(failure: LocationUseCase.Listener.Failure) {
        launch {
            // Zeroes the stored fix in place and resets the Android Location on the same pin
            // object. The listener is told about the failure afterwards.
            participantState.value?.let {
                it.locationInfo?.let { info ->
                    with (info) {
                        valid = 0
                        latitude = 0
                        longitude = 0
                        altitude = 0
                        heading = 0
                        speed = 0
                        accuracy = 0
                        timestamp = 0
                    }
                }

                it.androidLocation?.reset()
            }

            listener?.onTrackingFailure(failure)
        }
    }

    override fun onTrackingReconnected() {
        launch {
            listener?.onTrackingReconnected()
        }
    }

    override fun onTrackingStartup(status: Boolean) {
        launch {
            listener?.onTrackingStartup(status)
        }
    }

    override fun onSdkRegistered() {
        // Refreshes only the display names, not userId, and posts the pin only when a
        // configuration exists. The active context is posted in every case.
        participantState.value?.let { pin ->
            commonUseCase.getConfiguration()?.let { configuration: Configuration ->
                with(pin.participant) {
                    name = configuration.username
                    firstName = configuration.firstname
                    lastName = configuration.lastname
                }

                participantState.postValue(participantState.value)
            }
        }

        currentContext.postValue(controller.getContext())
    }

    override fun onChannelStateChanged(power: Boolean, channelId: Int, isTxing: Boolean?) {
        // Acts only while the tx call context is active. In that case it clears the own pin's
        // talking flag and posts the pin.
        if (controller.getContext() == MapContextEnum.CURRENT_SELECTED_TX_CALL) {
            participantState.value?.talking = false
            participantState.postValue(participantState.value)

            // The active state is told the context was entered before any switch away from it.
            controller.onContextEntered(controller.getContext())

            // Leave the tx call context for the previous one
            if (!commonUseCase.canShowChannels()) {
                // Example: a call arrived while GROUP was active and channels could not be shown.
                // previousContext is then GROUP, and the map returns there. When channels can be
                // shown, the tx call context stays and only the border is cleared.
                controller.switchContext(previousContext)
            } else {
                currentContext.postValue(controller.getContext())
                borderState.postValue(Listener.BorderStateEnum.NONE)
            }
        }
    }

    override fun onChannelChanged(changed: Boolean, channelId: Int) {
        // Treated as a channel state change with power and isTxing both false, so the same tx-call
        // exit logic runs.
        this.onChannelStateChanged(false, channelId, false)
    }

    override fun onCallUpdated(info: CallInfo) {
        // ctx stays CURRENT_SELECTED_TX_CALL when that context is already active, so a repeated
        // update re-enters it. When another context is active and canShowChannels() is true, ctx
        // becomes null and no switch happens.
        var ctx: MapContextEnum? = MapContextEnum.CURRENT_SELECTED_TX_CALL

        if (controller.getContext() != MapContextEnum.CURRENT_SELECTED_TX_CALL) {
            if (!commonUseCase.canShowChannels()) {
                // Remembers the context being left and resets its pin flags before the switch, so
                // that onChannelStateChanged can return to it later.
                val context = controller.getContext()
                previousContext = context
                mapUseCase.resetPinFlags(context)
                txCallContext.postValue(context)
            } else {
                ctx = null
            }
        }

        ctx?.let {
            participantState.value?.talking = false
            participantState.postValue(participantState.value)
            // Controller.onContextCleared pauses the current state and, when it switches,
            // activates the tx call state. The border is then set to CALL.
            controller.onContextCleared(it)
            borderState.postValue(Listener.BorderStateEnum.CALL)
        }
    }

    override fun onGroupSelected() {
        contextEvent.postValue(controller.getContext())
    }

    override fun onGroupCleared(context: MapContextEnum) {
        // Calls the view model's own onContextEntered. That method hides the borders only when the
        // cleared context is the active one, and always posts closedContext.
        onContextEntered(context)
        // Always return the focus to ALL_CONTACTS
        if (controller.getContext() != MapContextEnum.ALL_CONTACTS) {
            controller.switchContext(MapContextEnum.ALL_CONTACTS)
        }
    }

    override fun onSdkStateChanged(initialised: Boolean) {
        // Not implemented
    }

    override fun onContextLeft(context: MapContextEnum) {
        txCallContext.postValue(context)
    }

    override fun onContextEntered(context: MapContextEnum) {
        // Both borders are hidden only when the given context is the active one.
        if (context == controller.getContext()) {
            borderVisible.postValue(false)
            callBorderVisible.postValue(false)
        }
        closedContext.postValue(context)
    }

    override fun onRequestPins() {
        selectedContext.postValue(controller.getContext())
    }

    override fun onError(messageId: Int, pttId: String?) {
        messageState.postValue(ErrorEvent(messageId, pttId))
    }

    override fun onPinUpdated(pin: MapPin?) {
        participantUpdate.postValue(pin)
    }

    override fun onTalkerUpdated(pin: MapPin?, didTalkChange: Boolean) {
        // The own pin's talking flag takes the value of didTalkChange. Then the pin and the active
        // context are posted.
        participantState.value?.talking = didTalkChange
        participantState.postValue(participantState.value)

        contextEvent.postValue(controller.getContext())
    }

    override fun onDetailsChanged(enabledDetails: Map<MapView.Details, Boolean>) {
        updateMapDetails()
    }

    // Each access builds a new Job, so each launch runs under its own Job on the main dispatcher.
    override val coroutineContext: CoroutineContext
        get() =
            Job() + Dispatchers.Main
    override fun onLocationsUpdated(context: MapContextEnum, status: Int) {
        // status goes into zoomLevel unchanged, and the updated context goes into contextEvent.
        zoomLevel.postValue(status)
        contextEvent.postValue(context)
    }

    // Called by the framework when the ViewModel's owner is finished for good. It drops the screen
    // listener and detaches the controller from both use cases.
    public override fun onCleared() {
        // Release the listeners
        listener = null
        mapUseCase.listener = null
        locationUseCase.listener = null
    }

    companion object {
        /**
         * Logging tags and the preference defaults used by restore, restoreMapConfig and apply.
         */
        private const val TAG = "MVM"

        private const val PREFERENCES_TAG = "MP"

        private const val LAST_CAMERA_DESIRED_ZOOM_DEFAULT = 16.0

        /**
         * Used both as the stored-value default in restore and as the fallback in apply when a
         * cameraPosition is null. The same holds for the longitude constant below.
         */
        private const val LAST_CAMERA_LATITUDE_INITIAL = 10000.0

        private const val LAST_CAMERA_LONGITUDE_INITIAL = 10000.0

        private const val LAST_CAMERA_BEARING_DEFAULT: Float = 0.0f

        /**
         * The cluster zoom default, stored and read as the bits of a double.
         */
        private const val CLUSTERING_ZOOM_DEFAULT = 0.8f

        private const val LAST_CAMERA_TILT_DEFAULT: Float = 0.0f


    }
}
