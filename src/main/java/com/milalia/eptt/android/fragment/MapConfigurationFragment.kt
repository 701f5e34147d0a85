/*
 * Drives a panel of map controls: three mutually exclusive mode buttons, two detail toggles, a
 * close button and a seek bar for clustering zoom. onViewCreated gets the activity-scoped
 * MapViewModel, registers the current binding's buttons in static maps and loads icons on first
 * use, then attaches listeners. Clicks and seek bar moves are passed to the view model's
 * controller, while updateButtons reads the state back from the controller's map view and restyles
 * every registered button. onResume redraws and starts observing two LiveData values that trigger
 * redraws; onPause stops observing, and onDestroyView detaches listeners and empties the button
 * maps.
 */
package com.milalia.eptt.android.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.binding.MapControlsBinding
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.googlemap.domain.MapView.Details
import com.milalia.eptt.android.googlemap.domain.MapView.Mode
import com.milalia.eptt.android.googlemap.viewmodel.ButtonStateEnum
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel
import com.milalia.eptt.android.viewState.ViewState
import com.syscom.eptt.android.R
import kotlin.math.roundToInt

class MapConfigurationFragment : BaseFragment(ViewState.MapViewState.INSTANCE), View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    companion object {

        @JvmField val modeIconsOff: HashMap<Mode, Drawable?> = HashMap()
        private val modeIconsOn: HashMap<Mode, Drawable?> = HashMap()
        private val detailIconsOff: HashMap<Details, Drawable?> = HashMap()
        private val detailIconsOn: HashMap<Details, Drawable?> = HashMap()
        /**
         * Hold views from the current binding only, which is why onDestroyView clears them before
         * the binding is released.
         */
        private val modeButtons: HashMap<Mode, Button> = HashMap()
        private val detailButtons: HashMap<Details, Button> = HashMap()
    }

    private lateinit var mapViewModel: MapViewModel
    private lateinit var binding: MapControlsBinding
    /**
     * A single observer instance serves both LiveData sources so that removeObserver in onPause
     * removes exactly what onResume added; the emitted value is ignored and only a redraw happens.
     */
    private val buttonsObserver = Observer<Any?> { updateButtons() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MapControlsBinding.inflate(inflater, container, false)

        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    override fun onDestroyView() {
        // Listeners are detached before the button maps are cleared and the binding unbound.
        setListenersEnabled(false)
        modeButtons.clear()
        detailButtons.clear()
        binding.unbind()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Observers are only touched when this fragment is nested inside a parent fragment.
        parentFragment?.run {
            mapViewModel.mapDetailsState.removeObserver(buttonsObserver)
            mapViewModel.callBorderVisible.removeObserver(buttonsObserver)
        }
    }

    override fun onResume() {
        super.onResume()
        updateButtons()
        // Inside run the receiver is the parent fragment, so the bare viewLifecycleOwner on the
        // first observe resolves to the parent's view lifecycle, while the second call names this
        // fragment's explicitly.
        parentFragment?.run {
            mapViewModel.mapDetailsState.observe(viewLifecycleOwner, buttonsObserver)
            mapViewModel.callBorderVisible.observe(this@MapConfigurationFragment.viewLifecycleOwner, buttonsObserver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.run {
            // Scoped to the activity, so the same MapViewModel instance is shared with other
            // fragments of that activity; if activity is null the property stays uninitialized and
            // any later access throws.
            mapViewModel = ViewModelProvider(this, viewModelFactory).get(MapViewModel::class.java)
        }

        // Throws if the fragment has no context at this point.
        val context = this.context as Context

        modeButtons[Mode.STANDARD] = binding.mapModeButtonStandard
        modeButtons[Mode.SATELLITE] = binding.mapModeButtonSatellite
        modeButtons[Mode.TERRAIN] = binding.mapModeButtonTerrain
        detailButtons[Details.TRAFFIC] = binding.mapDetailsButtonTraffic
        detailButtons[Details.THREE_D] = binding.mapDetailsButton3d

        // Icons are loaded once and shared by all instances
        if (detailIconsOn.size <= 0) {
            with(modeIconsOff) {
                put(Mode.STANDARD, context.getDrawable(R.drawable.maps_toggle_mode_standard_off))
                put(Mode.SATELLITE, context.getDrawable(R.drawable.maps_toggle_mode_satellite_off))
                put(Mode.TERRAIN, context.getDrawable(R.drawable.maps_toggle_mode_terrain_off))
            }

            with(modeIconsOn) {
                put(Mode.STANDARD, context.getDrawable(R.drawable.maps_toggle_mode_standard_on))
                put(Mode.SATELLITE, context.getDrawable(R.drawable.maps_toggle_mode_satellite_on))
                put(Mode.TERRAIN, context.getDrawable(R.drawable.maps_toggle_mode_terrain_on))
            }
            with(detailIconsOff) {
                put(Details.TRAFFIC, context.getDrawable(R.drawable.maps_toggle_details_traffic_off))
                put(Details.THREE_D, context.getDrawable(R.drawable.maps_toggle_details_3d_off))
            }
            with(detailIconsOn) {
                put(Details.TRAFFIC, context.getDrawable(R.drawable.maps_toggle_details_traffic_on))
                put(Details.THREE_D, context.getDrawable(R.drawable.maps_toggle_details_3d_on))
            }
        }

        // Listeners go on only after the button maps and icons are filled, because onClick and
        // toggleDetail read them.
        setListenersEnabled(true)
    }

    /**
     * Passing false clears the click listeners of all six buttons and the seek bar listener.
     */
    fun setListenersEnabled(enabled: Boolean) {
        binding.apply {
            mapModeButtonStandard.setOnClickListener(if (enabled) this@MapConfigurationFragment else null)
            mapModeButtonSatellite.setOnClickListener(if (enabled) this@MapConfigurationFragment else null)
            mapModeButtonTerrain.setOnClickListener(if (enabled) this@MapConfigurationFragment else null)
            mapDetailsButtonTraffic.setOnClickListener(if (enabled) this@MapConfigurationFragment else null)
            mapDetailsButton3d.setOnClickListener(if (enabled) this@MapConfigurationFragment else null)
            closeButton.setOnClickListener(if (enabled) this@MapConfigurationFragment else null)

            clusterZoomSeekBar.setOnSeekBarChangeListener(if (enabled) this@MapConfigurationFragment else null)
        }
    }

    fun updateButtons() {
        // Example: a clusteringZoomPercentage of 0.25 gives progress 75; setting progress can fire
        // onProgressChanged, which sends 1 - 0.75 = 0.25 back to the controller.
        val mapView = mapViewModel.controller.context.context.view
        // The seek bar shows the inverse of the clustering zoom percentage
        binding.clusterZoomSeekBar.progress = (100 - mapView.clusteringZoomPercentage * 100).roundToInt()

        val currentMode: Mode = mapView.mode
        val currentDetails: Map<Details, Boolean> = mapView.details

        modeButtons.keys.forEach { mode ->
            modeButtons[mode]?.run {
                // Exactly the button whose key equals the current mode gets the "on" icon; all
                // others get the "off" icon.
                val state = if (currentMode == mode) ButtonStateEnum.ENABLED else ButtonStateEnum.DISABLED
                when(state) {
                    ButtonStateEnum.ENABLED -> {
                        styleButton(this, modeIconsOn[mode], state)
                    }

                    ButtonStateEnum.DISABLED -> {
                        styleButton(this, modeIconsOff[mode], state)
                    }

                    else -> {
                        visibility = View.INVISIBLE
                    }
                }
            }
        }

        detailButtons.keys.forEach { detail ->
            detailButtons[detail]?.run {
                // A detail that is absent from the map or false counts as off.
                val state = if (currentDetails[detail] == true) ButtonStateEnum.ENABLED else ButtonStateEnum.DISABLED
                when(state) {
                    ButtonStateEnum.ENABLED -> {
                        styleButton(this, detailIconsOn[detail], state)
                    }

                    ButtonStateEnum.DISABLED -> {
                        styleButton(this, detailIconsOff[detail], state)
                    }

                    else -> {
                        visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        v.run {
            // Mode buttons go straight to the controller; their look only changes when
            // updateButtons next runs. Views with other ids are ignored.
            when (id) {
                R.id.map_mode_button_standard -> {
                    mapViewModel.controller.setMode(Mode.STANDARD)
                }
                R.id.map_mode_button_satellite -> {
                    mapViewModel.controller.setMode(Mode.SATELLITE)
                }
                R.id.map_mode_button_terrain -> {
                    mapViewModel.controller.setMode(Mode.TERRAIN)
                }
                R.id.map_details_button_traffic -> {
                    toggleDetail(Details.TRAFFIC)
                }
                R.id.map_details_button_3d -> {
                    toggleDetail(Details.THREE_D)
                }
                R.id.close -> {
                    // The close button calls hideProgress on the controller.
                    mapViewModel.controller.hideProgress()
                }
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for programmatic changes too, since fromUser is not checked; with progress from 0
        // to 100 the level goes from 1 down to 0.
        mapViewModel.controller.setZoomLevel(1 - progress.toFloat() / 100)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * ENABLED marks the button selected with blue text, DISABLED unselected with white text, both
     * placing the icon above the label at its intrinsic size; any other state hides the button.
     */
    fun styleButton(button: Button, drawable: Drawable?, state: ButtonStateEnum) {
        when (state) {
            ButtonStateEnum.ENABLED -> {
                button.visibility = View.VISIBLE
                button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                button.isSelected = true
                button.setTextColor(resources.getColor(R.color.eschat_blue, null))
            }

            ButtonStateEnum.DISABLED -> {
                button.visibility = View.VISIBLE
                button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                button.isSelected = false
                button.setTextColor(resources.getColor(R.color.white, null))
            }

            else -> {
                button.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The selected flags on the detail buttons are the source of the detail map sent to the
     * controller. If the detail has no registered button, nothing flips, but the map is still
     * sent.
     */
    fun toggleDetail(detail: Details) {
        detailButtons[detail]?.run {
            isSelected = !(detailButtons[detail]?.isSelected ?: true)
        }

        // Example: with traffic selected and 3D not, clicking 3D sends {TRAFFIC=true,
        // THREE_D=true}; icons and colors update only when updateButtons runs.
        mapViewModel.controller.setDetails(detailButtons.mapValuesTo(HashMap()) { entry -> entry.value.isSelected })
    }
}
