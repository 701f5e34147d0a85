package com.milalia.eptt.android.fragment

import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.jcommon.Debugger

/**
 * Adds pin to the map and redraw the map with the added pin.
 *
 * @param pin [MapPin] item to be added to the map. Might not be added depending on whether it has a valid location.
 * @return true if pin is visible. false if it has invalid latlng and gets ignored.
 */
internal fun MapFragment.showPinAndDraw(pin: MapPin): Boolean {
    // drawOnMap runs the block before it returns, so visible holds addPin's result when it is
    // returned.
    var visible = false
    drawOnMap(redraw = true) {
        visible = addPin(pin)
        if (!visible) {
            Debugger.s("MF", "showPinAndDraw hide invalid location ${pin.participant.name}")
        }
    }
    return visible
}
