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
import app.map2.LocationTracker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.clustering.ClusterManager
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.googlemap.domain.LocationUseCase
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.android.googlemap.domain.MapView
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.core.common.LocationInfo
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import map.state.MapConfigStateEvent

/**
 * The Map tab: a Google map in map_container showing the pins of the active map context, clustered
 * with maps-utils, plus the user's own location through [locationTracker].
 */
class MapFragment : BaseFragment(ViewState.MapViewState.INSTANCE), OnMapReadyCallback, MapViewModel.Listener {

    companion object {
        private const val TAG = "MF"

        private const val REQUEST_PLAY_SERVICES = 9000

        /** Padding in pixels around the pins when all of them are brought on screen. */
        private const val SHOW_ALL_PADDING = 100

        /** Cluster distance in dp at a clustering zoom percentage of 1. */
        private const val MAX_CLUSTER_DISTANCE = 200
    }

    lateinit var binding: MapFragmentBinding

    lateinit var mapViewModel: MapViewModel

    var googleMap: GoogleMap? = null

    var clusterManager: ClusterManager<MapPin>? = null

    /** Feeds the user's own fixes to the map's my-location layer. */
    val locationTracker = LocationTracker()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MapFragmentBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapViewModel = ViewModelProvider(requireActivity(), viewModelFactory)[MapViewModel::class.java]
        mapViewModel.listener = this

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
        // The user's own location is followed only while the map is on screen.
        mapViewModel.locationUseCase.startRealTimeTracking()
    }

    override fun onPause() {
        mapViewModel.controller.disableTracking()
        super.onPause()
    }

    override fun onDestroyView() {
        mapViewModel.listener = null
        googleMap?.setLocationSource(null)
        googleMap = null
        clusterManager = null
        binding.unbind()
        super.onDestroyView()
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        map.setLocationSource(locationTracker)
        val manager = ClusterManager<MapPin>(requireContext(), map)
        clusterManager = manager
        map.setOnMarkerClickListener(manager)
        map.setOnCameraIdleListener {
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

    /** Clusters every located, unhidden pin of the active context. */
    fun refreshMarkers() {
        val manager = clusterManager ?: return
        val context = mapViewModel.controller.getContext()
        manager.algorithm.maxDistanceBetweenClusteredItems =
            (MAX_CLUSTER_DISTANCE * context.context.view.clusteringZoomPercentage).toInt()
        manager.clearItems()
        manager.addItems(context.context.pinsSnapshot.values.filter { it.hasValidLocation() && !it.hidden })
        manager.cluster()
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
        val pins = mapContext.context.pinsSnapshot.values
        clusterManager?.removeItems(pins)
        for (pin in pins) {
            pin.marker?.remove()
            pin.marker = null
        }
        if (redraw) clusterManager?.cluster()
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

    fun showParticipantPin(pin: MapPin, mapContext: MapContextEnum) {
        val manager = clusterManager ?: return
        manager.removeItem(pin)
        if (pin.hasValidLocation()) {
            manager.addItem(pin)
            if (!mapViewModel.controller.hasVisiblePins()) showAllPinsOnScreen(mapContext)
        }
        manager.cluster()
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
        if (!mapViewModel.controller.hasInitialLocation())
            mapViewModel.controller.storeInitialLocation(location.latitude, location.longitude)
        if (trackMeButtonState == LocationUseCase.Listener.TrackMeButtonStateEnum.TRACK) centerMap(location)
    }

    override fun onTrackingFailure(reason: LocationUseCase.Listener.Failure) {
        showMessage(getString(reason.uiText))
        mapViewModel.controller.resetTrackMeButton()
    }

    override fun onTrackingReconnected() {
        mapViewModel.controller.restartTracking()
    }
}
