/*
 * Routes values from observed data into a MapFragment, and the selector fixed at construction
 * decides which branch of onChanged handles every value. Each branch casts the value to its own
 * type. The geo-button branch picks an icon set and hands the map controller's context a lambda.
 * That lambda recolours the geo button, sets the leader pin and, when a leader location exists,
 * may move the camera, updates the geo-button state and may set group pins. The view-state branch
 * resets both geo-button states to NORMAL when the state differs from the fragment's own, and any
 * other selector clears locations for the given map context.
 */
package com.milalia.eptt.android.fragment

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.googlemap.cluster.PinClusterRenderer
import com.google.android.gms.maps.model.LatLng
import com.milalia.eptt.android.googlemap.GroupMarkersEngine
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.domain.MapPin
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import map.state.MapConfigStateEvent

class MapFragmentObserver2(
    val fragment: MapFragment,
    private val selector: Int
): Observer<Any?> {
    /**
     * Each cast is "as T?", so null passes through, but a value of any other type throws
     * ClassCastException.
     */
    override fun onChanged(it: Any?) {
        when (selector) {
            0 -> {
                val event = it as MapConfigStateEvent?
                fragment.viewLifecycleOwner
            }
            1 -> {
                val pin = it as MapPin?
                fragment.viewLifecycleOwner
            }
            2 -> {
                val pins = it as Int?
                fragment.viewLifecycleOwner
            }
            3 -> {
                val clear = it as Boolean?
                fragment.viewLifecycleOwner
            }
            4 -> {
                val gbse = it as MapViewModel.Listener.GeoButtonStateEnum?
                fragment.binding
                Debugger.i("MF", "setGeoButtonState " + gbse)

                // NORMAL_ICONS is the default and COOL swaps in COOL_ICONS. A null or any other
                // state returns from onChanged itself, so nothing is posted and the
                // emergency-button call at the end is skipped too.
                var icons = PinClusterRenderer.NORMAL_ICONS
                when (gbse) {
                    MapViewModel.Listener.GeoButtonStateEnum.COOL -> {
                        icons = PinClusterRenderer.COOL_ICONS
                    }
                    MapViewModel.Listener.GeoButtonStateEnum.NORMAL -> Unit
                    else -> return
                }
                // leaderLocation is read when this lambda runs, not when the event arrived. Any
                // exception inside it is caught and logged, not thrown to the caller.
                fragment.mapViewModel.controller.context.context.post { context: Context ->
                    try {
                        val leaderLocation = fragment.callViewModel.leaderLocation.value
                        // With no leader location the button gets a dark_cyan background and a
                        // black_TextColorToolbar icon. Any location gives base_color with a white
                        // icon.
                        fragment.binding.tclGeoButton.backgroundTintList =
                            ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context, when (leaderLocation) {
                                        null -> R.color.dark_cyan
                                        else -> R.color.base_color
                                    }
                                )
                            )
                        fragment.binding.tclGeoButton.iconTint = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context, when (leaderLocation) {
                                    null -> R.color.black_TextColorToolbar
                                    else -> R.color.white
                                }
                            )
                        )

                        // newLatLng stays null without a leader location, and the leader pin below
                        // is still built with that null position and a null azimuth.
                        val newLatLng = leaderLocation?.let {
                            LatLng(leaderLocation.latitude.toDouble(), leaderLocation.longitude.toDouble())
                        }

                        // The leader pin is set only when the chosen icon map has an entry under
                        // MARKER_KEY, and that entry is used as the drawable resource id.
                        icons[GroupMarkersEngine.MARKER_KEY]?.let {
                            fragment.viewModel.setLeaderPin(MapPin(
                                newLatLng, leaderLocation?.azimuth?.toFloat(),
                                context.getDrawable(it)
                            ))
                        }

                        Debugger.i("MF", "setGeoButtonState leaderLocation $newLatLng")
                        leaderLocation?.let {
                            // In COOL state the camera stays put. Otherwise isMapBeingShifted is
                            // raised before moveMapCamera is called.
                            if (gbse != MapViewModel.Listener.GeoButtonStateEnum.COOL) {
                                fragment.viewModel.isMapBeingShifted = true
                                fragment.viewModel.moveMapCamera(
                                    MapViewModel.MapPosition(
                                        LatLng(
                                            leaderLocation.latitude.toDouble(),
                                            leaderLocation.longitude.toDouble()
                                        )
                                    )
                                )
                            }
                            // The controller's geo-button state and the group pins change only
                            // when a leader location exists. Group pins also need
                            // getShowActiveUsers to be true.
                            fragment.mapViewModel.controller.setGeoButtonState(gbse)

                            //add follower pins to user map
                            if (fragment.mapViewModel.getShowActiveUsers())
                                fragment.viewModel.setGroupPins(icons)
                        }

                        // The contacts geo-button state is set whether or not a location exists.
                        fragment.mapViewModel.controller.setContactsGeoButtonState(gbse)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Debugger.e("MF", "Error setting GeoButtonState", e)
                    }
                }
                // This call is made in onChanged itself and does not wait for the lambda handed to
                // post.
                fragment.callViewModel.setEmergencyButtonUiState(fragment.mapViewModel.controller.context)
            }
            5 -> {
                val state = it as ViewState?
                if (state != fragment.viewState) {
                    fragment.mapViewModel.controller.setGeoButtonState(MapViewModel.Listener.GeoButtonStateEnum.NORMAL)
                    fragment.mapViewModel.controller.setContactsGeoButtonState(MapViewModel.Listener.GeoButtonStateEnum.NORMAL)
                }
            }
            else -> {
                // Any selector other than 0 to 5 casts to a non-null MapContextEnum, so a null
                // value throws here.
                fragment.clearLocations(it as MapContextEnum, true)
            }
        }
    }
}
