/*
 * Updates pin and cluster markers after the geo button changes state, inside drawOnMap so clusters
 * are redrawn afterwards. Single pins are checked against the visible map bounds. A pin inside the
 * bounds is updated when its selected flag differs from the requested state, and a selected pin
 * outside is updated as off screen. Each cluster marker then updates all its items, based on
 * whether the cluster centre is visible, and gets a fresh icon. Nothing changes when the map has
 * no visible bounds or the controller has no context.
 */
package com.milalia.eptt.android.fragment

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel
import com.milalia.eptt.jcommon.Debugger
import kotlin.jvm.internal.Ref

internal fun MapFragment.setGeoButtonState(
    geoButtonState: MapViewModel.Listener.GeoButtonStateEnum,
    bitmaps:
    Ref.ObjectRef<HashMap<Int, BitmapDescriptor>>
) {
    drawOnMap(redraw = true) {
        val googleMap = googleMap
        val mapContext = mapViewModel.controller.context
        val pins = mapViewModel.controller.context.context.pins
        val clusterMarkers = clusterMarkers
        val bitmapIcons = bitmaps.element
        val selectedState = geoButtonState == MapViewModel.Listener.GeoButtonStateEnum.SELECTED
        val clusterRenderer = clusterRenderer
        val bounds = googleMap?.projection?.visibleRegion?.latLngBounds
        val selectedPins = ArrayList<MapPin>()
        if (bounds != null && mapContext != null) {
            pins?.values?.forEach {
                val position = it.androidLocation.toLatLng()
                val onScreen =
                    it.hasValidLocation() && position != null && bounds.contains(position)
                // only pins whose on-screen state changed are updated
                if ((onScreen && it.selected != selectedState) || (!onScreen && it.selected)) {
                    updateMarkerState(
                        it,
                        selectedState,
                        onScreen,
                        bitmapIcons,
                        clusterRenderer
                    )
                    selectedPins.add(it)
                }
            }

            clusterMarkers?.forEach { clusterItem ->
                if (clusterRenderer == null) return@forEach
                val cluster = clusterRenderer.getCluster(clusterItem) ?: return@forEach
                val containsClusterItem =
                    bounds.contains(
                        LatLng(
                            cluster.position.latitude,
                            cluster.position.longitude
                        )
                    )
                // Cluster items are updated regardless of their previous selected flag, and each
                // uses the visibility of the cluster centre.
                cluster.items?.forEach { mapPin ->
                    updateMarkerState(
                        mapPin,
                        selectedState,
                        containsClusterItem,
                        bitmapIcons,
                        clusterRenderer
                    )
                }
                val clusterIcon = clusterRenderer.getClusterIcon(cluster)
                clusterItem.setIcon(clusterIcon)
            }
        }

        Debugger.i("MF", "setGeoButtonState state=$geoButtonState pinSize=${selectedPins.size}")
    }
}
