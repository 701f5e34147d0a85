package com.milalia.eptt.android.fragment

import com.milalia.eptt.jcommon.Debugger

/**
 * Runs [block] and redraws the clusters afterwards when asked.
 *
 * @param block
 *  this block is run first
 * @param redraw
 *  true when map need to update visually
 *
 */
internal fun MapFragment.drawOnMap(redraw: Boolean = false, block: () -> Unit) {
    // The block always runs first, so a redraw sees its changes; the redraw only happens when
    // redraw is true.
    block()
    if (redraw) {
        Debugger.i("MF", "drawOnMap pinSize=${mapViewModel.controller.context.context.pins.values.size}")
        clusterManagerController.run {
            Debugger.v("CMC", "redraw users=${pinsByUserId.size}, clusterPins=${clusterAlgorithm.clusterMarkerCollection.markers.size}, userPins=${clusterAlgorithm.markerCollection.markers.size}")
            clusterAlgorithm.cluster()
        }
    }
}
