/*
 * Clears the map by hiding the self pin, removing the pins of every map context and resetting the
 * cluster manager.
 */
package com.milalia.eptt.android.fragment

import com.milalia.eptt.android.googlemap.domain.MapContextEnum

/**
 * Removes all markers from the map.
 */
internal fun MapFragment.deleteMarkers() {
    mapViewModel.participantState.value?.let {
        hideSelfPin(it)
    }

    MapContextEnum.values().forEach {
        removePins(it.context.pins.values)
    }
    clusterManagerController.reset()
}
