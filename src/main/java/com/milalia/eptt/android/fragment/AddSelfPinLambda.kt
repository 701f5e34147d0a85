/*
 * Creates or refreshes the map marker for the participant state held by the map view model. With a
 * valid location, the first call adds a hidden marker, and later calls move it and reapply its
 * icon and z-index. The marker is stored on the state, so its null check picks between the two
 * paths.
 */
package com.milalia.eptt.android.fragment

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.milalia.eptt.jcommon.Debugger

/**
 * Creates and manages the marker for [participantState].
 *
 * Only creates the marker for valid locations.
 */
internal fun MapFragment.addSelfPin() {
    mapViewModel.participantState.value?.let { participantState ->
        if (participantState.hasValidLocation()) {
            if (participantState.marker == null) {
                // If there is no Android location or no map yet, the marker stays null, and the
                // next call tries to create it again.
                val marker = participantState.androidLocation?.let { androidLocation ->
                    googleMap?.addMarker(MarkerOptions().apply {
                        // created hidden, visibility is set below
                        visible(false)
                        position(LatLng(androidLocation.latitude, androidLocation.longitude))
                        icon(clusterRenderer?.getClusterIconForPin(participantState))
                        zIndex(clusterRenderer?.getPinZIndex(participantState) ?: 0.0f)
                    })
                }

                participantState.marker = marker
                Debugger.s("MF", "addSelfPin ${participantState.participant.name}")
            } else {
                participantState.androidLocation?.let { androidLocation ->
                    participantState.marker?.let { marker ->
                        marker.hideInfoWindow()
                        marker.position = LatLng(androidLocation.latitude, androidLocation.longitude)
                        marker.setIcon(clusterRenderer?.getClusterIconForPin(participantState))
                        marker.zIndex = clusterRenderer?.getPinZIndex(participantState) ?: 0.0f
                    }
                }
            }
        }

        // This runs for invalid locations too, so an existing marker is hidden rather than
        // removed.
        participantState.marker?.isVisible = participantState.hasValidLocation()
    }
}
