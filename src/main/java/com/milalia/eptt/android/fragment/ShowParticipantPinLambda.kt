/*
 * Adds the pin and redraws the map. When the pin's location is valid and no pins are visible,
 * showAllPinsOnScreen runs for the given context.
 */
package com.milalia.eptt.android.fragment

import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.domain.MapPin

fun MapFragment.showParticipantPin(pin: MapPin, mapContext: MapContextEnum) {
    showPinAndDraw(pin)
    if (pin.hasValidLocation()) {
        if (!mapViewModel.controller.hasVisiblePins()) {
            showAllPinsOnScreen(mapContext)
        }
    }
}
