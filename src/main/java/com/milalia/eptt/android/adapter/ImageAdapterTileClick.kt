/*
 * Toggles a tile in the adapter's selection: an index already present is removed and its view
 * hidden, otherwise it is added and shown, and onPositionClick then receives the new selected
 * count.
 */
package com.milalia.eptt.android.adapter

import android.view.View
import app.dynamite.ContactNameFormatter

class ImageAdapterTileClick(
    private val adapter: ImageAdapter
) : (View, Int) -> Unit {
    override fun invoke(view: View, intValue: Int) = with(adapter) {
        // Start and end tiles each shift the index by one: with only a start tile, position 5
        // becomes index 4.
        val index = intValue - (if (hasStartTile) 1 else 0) - (if (hasEndTile) 1 else 0)
        if (selectedPositions.contains(index)) {
            view.visibility = View.GONE
            selectedPositions.remove(index)
        } else {
            // When isAvailable fails for the tile's uri, onCameraClick runs instead and nothing is
            // selected, though the count is still reported.
            if (!ContactNameFormatter.isAvailable(context, uris[index])) {
                onCameraClick()
            } else {
                view.visibility = View.VISIBLE
                selectedPositions.add(index)
            }
        }
        onPositionClick(selectedPositions.size)
        Unit
    }
}
