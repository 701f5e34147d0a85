package com.milalia.eptt.android.fragment

import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.jcommon.Debugger

/**
 * Shows all pins contained for this [mapContext].
 *
 * @param mapContext Map context to display on the map
 */
internal fun MapFragment.showContextPins(mapContext: MapContextEnum) {
    // Pins with invalid locations are skipped and logged. This does not redraw clusters.
    mapContext.context.pins.values.forEach {
        if (!addPin(it)) {
            Debugger.s("MF", "showPin hide invalid location ${it.participant.name}")
        }
    }
}
