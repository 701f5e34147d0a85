package com.milalia.eptt.android.googlemap.domain

/**
 * Helper context action for getting selected Geo pins.
 *
 * Use this to get selected pins ONLY.
 *
 * @property context map context being queried
 * @property selection output map populated with the selected pins
 */
internal class GetGeoSelectionAction(
    private val context: MapContext,
    private val selection: HashMap<Int, MapPin>
) : () -> Unit {
    /**
     * Only adds to the selection map: entries already there are kept, and an entry with the same
     * pin index is replaced.
     */
    override fun invoke() {
        for (e in context.pins) {
            val pinIndex = e.key
            val pin = e.value

            // get selected pins
            if (pin.selected) {
                selection[pinIndex] = pin
            }
        }
    }
}
