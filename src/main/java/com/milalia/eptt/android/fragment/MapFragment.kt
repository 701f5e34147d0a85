package com.milalia.eptt.android.fragment

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.MapFragmentBinding
import app.fragment.observers.MapCancelListener
import app.fragment.observers.MapFragmentEventObserver
import app.fragment.observers.MapFragmentStateObserver
import app.fragment.observers.MapLocationObserver
import app.googlemap.cluster.PinClusterManager
import app.googlemap.cluster.PinClusterRenderer
import app.map2.LocationTracker
import app.map3.ClusterMarkerController
import app.map3.MapPinController
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.googlemap.domain.LocationUseCase
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.android.googlemap.domain.MapView
import com.milalia.eptt.android.googlemap.domain.TrackingUseCase
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.core.common.LocationInfo
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlin.jvm.internal.Ref
import map.state.MapConfigStateEvent

/**
 * The Map tab: a Google map in map_container showing the pins of the active map context, clustered
 * with maps-utils through [clusterManagerController] and drawn by [clusterRenderer], plus the user's
 * own pin and location through [locationTracker]. The drawing steps are the extension functions
 * beside this file (drawOnMap, showContextPins, showPinAndDraw, showParticipantPin, addSelfPin,
 * deleteMarkers, setGeoButtonState).
 */
class MapFragment : BaseFragment(ViewState.MapViewState.INSTANCE), OnMapReadyCallback, MapViewModel.Listener {

    companion object {
        private const val TAG = "MF"

        private const val REQUEST_PLAY_SERVICES = 9000

        /** Padding in pixels around the pins when all of them are brought on screen. */
        private const val SHOW_ALL_PADDING = 100
    }

    lateinit var binding: MapFragmentBinding

    lateinit var mapViewModel: MapViewModel

    var googleMap: GoogleMap? = null

    var clusterRenderer: PinClusterRenderer? = null

    lateinit var clusterManagerController: PinClusterManager

    /** The cluster markers on the map (null until the map is ready). */
    val clusterMarkers: Collection<Marker>?
        get() = if (googleMap == null) null else clusterManagerController.clusterAlgorithm.clusterMarkerCollection.markers

    /** Feeds the user's own fixes to the map's my-location layer. */
    val locationTracker = LocationTracker()

    /** Track-me: where the map last centred on the user, so it follows only real moves. */
    lateinit var trackingUseCase: TrackingUseCase

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MapFragmentBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[MapViewModel::class.java]
        mapViewModel.listener = this
        trackingUseCase = TrackingUseCase(mapViewModel.commonUseCase)

        val owner = viewLifecycleOwner
        mapViewModel.mapDetailsState.observe(owner, MapFragmentObserver(this, 3))
        mapViewModel.participantUpdate.observe(owner, MapFragmentObserver(this, 4))
        mapViewModel.zoomLevel.observe(owner, MapFragmentObserver(this, 5))
        mapViewModel.contextEvent.observe(owner, MapFragmentEventObserver(this, 4))
        mapViewModel.focusContext.observe(owner, MapFragmentEventObserver(this, 5))
        mapViewModel.closedContext.observe(owner, MapFragmentEventObserver(this, 6))
        mapViewModel.zoomValue.observe(owner, MapFragmentStateObserver(this, 4))
        mapViewModel.txCallContext.observe(owner, MapFragmentStateObserver(this, 6))
        mapViewModel.currentContext.observe(owner, MapLocationObserver(this, 3))
        mapViewModel.trackMeButtonState.observe(owner, MapLocationObserver(this, 4))
        mapViewModel.selectedContext.observe(owner, MapLocationObserver(this, 5))
        mapViewModel.messageState.observe(owner, MapLocationObserver(this, 6))
        mapViewModel.geoButtonState.observe(owner) { it?.let { state -> onGeoButtonState(state) } }

        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext())
        if (code != ConnectionResult.SUCCESS) {
            showGooglePlayServicesError(code)
            return
        }
        val mapView = childFragmentManager.findFragmentById(R.id.map_container) as? SupportMapFragment
            ?: SupportMapFragment.newInstance().also {
                childFragmentManager.beginTransaction().replace(R.id.map_container, it).commitNow()
            }
        mapView.getMapAsync(this)
    }

    override fun onResume() {
        super.onResume()
        // The user's own location is followed only while the map is on screen, and the pins of
        // the shown context are asked for again.
        mapViewModel.locationUseCase.startRealTimeTracking()
        mapViewModel.controller.resume()
    }

    override fun onPause() {
        mapViewModel.controller.disableTracking()
        super.onPause()
    }

    override fun onDestroyView() {
        mapViewModel.listener = null
        if (googleMap != null) deleteMarkers()
        googleMap?.setLocationSource(null)
        googleMap = null
        clusterRenderer = null
        binding.unbind()
        super.onDestroyView()
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.setLocationSource(locationTracker)
        val manager = ClusterManager<MapPin>(requireContext(), map)
        val renderer = PinClusterRenderer(requireContext(), map, manager)
        manager.renderer = renderer
        clusterRenderer = renderer
        clusterManagerController = PinClusterManager(manager, renderer)
        map.setOnMarkerClickListener(manager)
        val pinController = MapPinController(this, orientationManager)
        val clusterController = ClusterMarkerController(this, orientationManager)
        manager.setOnClusterItemClickListener(pinController)
        manager.setOnClusterItemInfoWindowClickListener(pinController)
        manager.setOnClusterClickListener(clusterController)
        manager.setOnClusterInfoWindowClickListener(clusterController)
        manager.markerCollection.setInfoWindowAdapter(pinController)
        manager.clusterMarkerCollection.setInfoWindowAdapter(clusterController)
        map.setInfoWindowAdapter(manager.markerManager)
        map.setOnInfoWindowClickListener(manager)
        map.setOnCameraIdleListener {
            renderer.zoom = map.cameraPosition.zoom
            manager.onCameraIdle()
            val context = mapViewModel.controller.getContext()
            mapViewModel.controller.updateCameraPosition(map.cameraPosition, map, context)
        }
        mapViewModel.mapDetailsState.value?.let { applyMapSettings(it) }
        applyMapContext(mapViewModel.controller.getContext())
        refreshMarkers()
        updateZoomButtons()
    }

    fun applyMapSettings(event: MapConfigStateEvent) {
        val map = googleMap ?: return
        map.mapType = when (event.enabledMode) {
            MapView.Mode.SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
            MapView.Mode.TERRAIN -> GoogleMap.MAP_TYPE_TERRAIN
            MapView.Mode.NONE -> GoogleMap.MAP_TYPE_NONE
            else -> GoogleMap.MAP_TYPE_NORMAL
        }
        map.isTrafficEnabled = event.enabledDetails[MapView.Details.TRAFFIC] == true
        map.isBuildingsEnabled = event.enabledDetails[MapView.Details.THREE_D] == true
    }

    /** Moves the camera to the stored view of the context; the initial 10000 means none stored. */
    fun applyMapContext(mapContext: MapContextEnum) {
        val view = mapContext.context.view
        if (view.lat !in -90.0..90.0 || view.lng !in -180.0..180.0) return
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(view.lat, view.lng), view.zoom))
    }

    /** The active context changed: its pins replace the ones on the map. */
    fun onMapContextChanged(mapContext: MapContextEnum) {
        Debugger.i(TAG, "onMapContextChanged $mapContext")
        callViewModel.mapContext = mapContext
        applyMapContext(mapContext)
        refreshMarkers()
    }

    /** Pins of a context changed; only the shown context is redrawn. */
    fun onMapContextUpdated(mapContext: MapContextEnum?) {
        if (mapContext == null || mapContext == mapViewModel.controller.getContext()) refreshMarkers()
    }

    fun refreshMapContext() {
        mapViewModel.controller.refreshState()
    }

    /** Shows the pins of the active context in place of the ones on the map. */
    fun refreshMarkers() {
        googleMap ?: return
        val context = mapViewModel.controller.getContext()
        clusterRenderer?.mapContext = context
        clusterRenderer?.clusterZoomFactor = context.context.view.clusteringZoomPercentage
        drawOnMap(redraw = true) {
            clusterManagerController.reset()
            showContextPins(context)
        }
    }

    /** Adds the pin to the clusters when it has a location; false when it has none. */
    fun addPin(pin: MapPin): Boolean {
        if (!pin.hasValidLocation() || pin.hidden) {
            clusterManagerController.clusterAlgorithm.removeItem(pin)
            return false
        }
        clusterManagerController.addOrUpdatePin(pin)
        return true
    }

    fun removePins(pins: Collection<MapPin>) {
        if (googleMap == null) return
        clusterManagerController.clusterAlgorithm.removeItems(pins)
        pins.forEach { clusterManagerController.pinsByUserId.remove(it.participant.userId) }
    }

    fun hideSelfPin(pin: MapPin) {
        pin.marker?.isVisible = false
    }

    /** A pin geo-select marked or released: its selection and its icon follow. */
    fun updateMarkerState(
        pin: MapPin,
        selected: Boolean,
        onScreen: Boolean,
        icons: HashMap<Int, BitmapDescriptor>?,
        renderer: PinClusterRenderer?
    ) {
        pin.selected = selected && onScreen
        renderer?.getMarker(pin)?.setIcon(icons?.get(pin.participant.state) ?: renderer.getUserIcon(pin))
    }

    /**
     * The geo-select button: SELECTED marks the pins inside the map's visible area (the members a
     * PTT press on the map then calls), NORMAL releases them.
     */
    fun onGeoButtonState(state: MapViewModel.Listener.GeoButtonStateEnum) {
        if (googleMap != null) {
            val bitmaps = Ref.ObjectRef<HashMap<Int, BitmapDescriptor>>()
            bitmaps.element = if (state == MapViewModel.Listener.GeoButtonStateEnum.SELECTED)
                PinClusterRenderer.SPEAKING_ICONS else PinClusterRenderer.NORMAL_ICONS
            setGeoButtonState(state, bitmaps)
        }
        // The PTT press on the map calls the selection: the call view model re-reads it.
        callViewModel.mapContext = mapViewModel.controller.getContext()
    }

    fun updateZoomButtons() {
        googleMap?.uiSettings?.isZoomControlsEnabled = mapViewModel.controller.hasVisiblePins()
    }

    fun applyBorderState(state: MapViewModel.Listener.BorderStateEnum) {
        binding.rootPanel.visibility =
            if (state == MapViewModel.Listener.BorderStateEnum.NONE) View.GONE else View.VISIBLE
    }

    /** Takes the pins of the context off the map. */
    fun clearLocations(mapContext: MapContextEnum, redraw: Boolean) {
        googleMap ?: return
        drawOnMap(redraw) { removePins(mapContext.context.pinsSnapshot.values) }
    }

    fun showNoLocationsMessage() {
        showMessage(getString(R.string.map_no_locations))
    }

    /** The context has no pins to request locations for. */
    fun updateVisibleParticipants(mapContext: MapContextEnum) {
        if (mapContext.context.pins.isEmpty()) showNoLocationsMessage() else refreshMarkers()
    }

    /** Play services is missing or outdated: the map stays covered until the user resolves it. */
    fun showGooglePlayServicesError(code: Int) {
        binding.overlayView.visibility = View.VISIBLE
        val api = GoogleApiAvailability.getInstance()
        if (api.isUserResolvableError(code)) {
            api.getErrorDialog(this, code, REQUEST_PLAY_SERVICES)?.apply {
                setOnCancelListener(MapCancelListener(this@MapFragment, code))
                show()
            }
        }
    }

    fun centerMap(location: Location?) {
        location ?: return
        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
    }

    fun showAllPinsOnScreen(mapContext: MapContextEnum) {
        val located = mapContext.context.pinsSnapshot.values.filter { it.hasValidLocation() }
        if (located.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        located.forEach { bounds.include(it.position) }
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), SHOW_ALL_PADDING))
    }

    override fun onTrackingStartup(showButton: Boolean) {
        if (!showButton) mapViewModel.controller.resetTrackMeButton()
    }

    override fun onTrackingLocation(
        locationInfo: LocationInfo?,
        trackMeButtonState: LocationUseCase.Listener.TrackMeButtonStateEnum
    ) {
        val location = mapViewModel.participantState.value?.androidLocation ?: return
        locationTracker.update(location)
        addSelfPin()
        if (!mapViewModel.controller.hasInitialLocation())
            mapViewModel.controller.storeInitialLocation(location.latitude, location.longitude)
        val position = LatLng(location.latitude, location.longitude)
        if (trackMeButtonState != LocationUseCase.Listener.TrackMeButtonStateEnum.TRACK) {
            trackingUseCase.reset()
        } else if (trackingUseCase.state != TrackingUseCase.State.TRACKING || trackingUseCase.hasMovedBeyondThreshold(position)) {
            centerMap(location)
            trackingUseCase.startTracking(position)
        }
    }

    override fun onTrackingFailure(reason: LocationUseCase.Listener.Failure) {
        showMessage(getString(reason.uiText))
        mapViewModel.controller.resetTrackMeButton()
    }

    override fun onTrackingReconnected() {
        mapViewModel.controller.restartTracking()
    }
}

fun Location?.toLatLng(): LatLng? = this?.let { LatLng(it.latitude, it.longitude) }
