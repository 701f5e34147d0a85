/*
 * Drives three map control buttons from an activity-scoped MapViewModel and sends their clicks
 * back to its controller. The view model is fetched in onViewCreated. Its four LiveData streams
 * are observed in onResume and released in onPause, so the view model must be set before the first
 * resume. Each update method maps an enum state to a visibility and an image taken from maps in
 * the companion object, which are filled once and shared by every instance. A click on the
 * track-me button steps its state, redraws the button at once and then passes the new state to the
 * controller.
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
import androidx.lifecycle.ViewModelProvider
import app.binding.ControlBarBinding
import app.fragment.observers.MapButtonStateObserver
import app.fragment.observers.MapButtonsObserver
import app.fragment.observers.MapContextObserver
import app.observers.FragmentObserver
import app.observers.ListEventObserver
import app.observers.ObserverDispatcher
import app.observers.UiEventObserver
import app.widget.FragmentObserver as StateObserver
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.googlemap.domain.LocationUseCase.Listener.TrackMeButtonStateEnum
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel.Listener.GeoButtonStateEnum
import com.milalia.eptt.android.viewState.ViewState
import com.syscom.eptt.android.R

class MapButtonsFragment : BaseFragment(ViewState.MapViewState.INSTANCE), View.OnClickListener {
    /**
     * Set in onCreateView. Every button method reads it, so these methods must only run while the
     * view exists.
     */
    lateinit var binding: ControlBarBinding
    
    /**
     * Taken from the activity's ViewModelProvider, so all fragments of the same activity share
     * this instance.
     */
    lateinit var mapViewModel: MapViewModel

    /**
     * Each observer is created lazily and then kept, so the same instance goes to observe in
     * onResume and to removeObserver in onPause.
     */
    private val selectedContextObserver by lazy { ListEventObserver(this, 0xB) }
    private val geoButtonStateObserver by lazy { UiEventObserver(this, 0xA) }
    private val trackMeButtonStateObserver by lazy { ObserverDispatcher(this, 0xA) }
    private val showAllButtonStateObserver by lazy { StateObserver(this, 0x8) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ControlBarBinding.inflate(inflater, container, false)
        // Bound LiveData expressions then follow the view's lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        // Clearing the listeners first drops the buttons' references to this fragment before the
        // binding is released.
        setButtonClickListeners(false)
        binding.unbind()
        super.onDestroyView()
    }
    
    override fun onPause() {
        super.onPause()
        // Skipped when there is no parent fragment, as in onResume, which only registers the
        // observers in that case.
        parentFragment?.let {
            mapViewModel.selectedContext.removeObserver(selectedContextObserver)
            mapViewModel.geoButtonState.removeObserver(geoButtonStateObserver)
            mapViewModel.trackMeButtonState.removeObserver(trackMeButtonStateObserver)
            mapViewModel.showAllButtonState.removeObserver(showAllButtonStateObserver)
        }
    }
    
    override fun onResume() {
        super.onResume()
        parentFragment?.let {
            // The observers are tied to the parent's view lifecycle, so LiveData also removes them
            // if that view is destroyed while they are still registered.
            mapViewModel.selectedContext.observe(it.viewLifecycleOwner, selectedContextObserver)
            mapViewModel.geoButtonState.observe(it.viewLifecycleOwner, geoButtonStateObserver)
            mapViewModel.trackMeButtonState.observe(it.viewLifecycleOwner, trackMeButtonStateObserver)
            mapViewModel.showAllButtonState.observe(it.viewLifecycleOwner, showAllButtonStateObserver)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let {
            mapViewModel = ViewModelProvider(it, viewModelFactory)[MapViewModel::class.java]
        }
        val ctx = context as Context
        // The drawables are shared by all instances and loaded only once.
        if (trackMeButtonDrawables.size <= 0) {
            geoButtonDrawables[MapViewModel.Listener.GeoButtonStateEnum.NORMAL] = ctx.getDrawable(R.drawable.maps_btn_ptt)
            geoButtonDrawables[MapViewModel.Listener.GeoButtonStateEnum.SELECTED] = ctx.getDrawable(R.drawable.maps_btn_ptt)
            showAllButtonDrawables[MapViewModel.Listener.ShowAllButtonStateEnum.SHOW_ALL] = ctx.getDrawable(R.drawable.maps_btn_see_all_pins)
            showAllButtonDrawables[MapViewModel.Listener.ShowAllButtonStateEnum.SHOW_ALL_TALKER] = ctx.getDrawable(R.drawable.maps_btn_see_all_pins_and_transmitting)
            trackMeButtonDrawables[TrackMeButtonStateEnum.NORMAL] = ctx.getDrawable(R.drawable.maps_btn_center_self)
            trackMeButtonDrawables[TrackMeButtonStateEnum.CENTER] = ctx.getDrawable(R.drawable.maps_btn_track_self_if_centered)
            trackMeButtonDrawables[TrackMeButtonStateEnum.TRACK] = ctx.getDrawable(R.drawable.maps_btn_stop_tracking_self)
        }
        setButtonClickListeners(true)
    }

    /**
     * Passing false sets null listeners, which detaches all three buttons.
     */
    fun setButtonClickListeners(clickListenersEnabled: Boolean) {
        binding.playButton.setOnClickListener (if (clickListenersEnabled) this else null)
        binding.nextButton.setOnClickListener (if (clickListenersEnabled) this else null)
        binding.stopButton.setOnClickListener (if (clickListenersEnabled) this else null)
    }

    fun updateGeoButton(geoButtonStateEnum: MapViewModel.Listener.GeoButtonStateEnum) {
        binding.playButton.visibility = when (geoButtonStateEnum) {
                GeoButtonStateEnum.DISABLED -> View.INVISIBLE
                GeoButtonStateEnum.NORMAL, GeoButtonStateEnum.SELECTED -> View.VISIBLE
            }

        // 0 is View.VISIBLE, so the image is only swapped while the button is shown.
        if (binding.playButton.visibility == 0) {
            val drawable = geoButtonDrawables[geoButtonStateEnum] ?: geoButtonDrawables[MapViewModel.Listener.GeoButtonStateEnum.DISABLED]
            binding.playButton.setImageDrawable(drawable)
        }
    }

    fun updateShowAllButton(showAllButtonStateEnum: MapViewModel.Listener.ShowAllButtonStateEnum) {
        binding.nextButton.visibility = when (showAllButtonStateEnum) {
            MapViewModel.Listener.ShowAllButtonStateEnum.DISABLED -> View.INVISIBLE
            MapViewModel.Listener.ShowAllButtonStateEnum.SHOW_ALL,
            MapViewModel.Listener.ShowAllButtonStateEnum.SHOW_ALL_TALKER -> View.VISIBLE
        }

        if (binding.nextButton.visibility == View.VISIBLE) {
            // A state with no entry in the map falls back to the SHOW_ALL image.
            val drawable = showAllButtonDrawables[showAllButtonStateEnum] ?: showAllButtonDrawables[MapViewModel.Listener.ShowAllButtonStateEnum.SHOW_ALL]
            binding.nextButton.setImageDrawable(drawable)
 
       }
    }

    fun updateTrackMeButton(trackMeButtonState: TrackMeButtonStateEnum) {
        // The hint is only shown while the fragment is resumed, but the button image is updated
        // either way.
        if (isResumed) {
            // TRACK and NORMAL have their own hints. CENTER, the only other state set in this
            // class, falls to the center_on_me_tip.
            val hintResId = when (trackMeButtonState) {
                TrackMeButtonStateEnum.TRACK -> R.string.track_me_tip
                TrackMeButtonStateEnum.NORMAL -> R.string.normal_tip
                else -> R.string.center_on_me_tip
            }

            showMessage(
                getString(hintResId)
            )
        }
        binding.stopButton.visibility = View.VISIBLE
        val defaultDrawable = trackMeButtonDrawables[TrackMeButtonStateEnum.NORMAL]
        // A state with no entry in the map falls back to the NORMAL image.
        val drawable = trackMeButtonDrawables[trackMeButtonState] ?: defaultDrawable
        binding.stopButton.setImageDrawable(drawable)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.geo_select_button -> {
                // Toggles between NORMAL and SELECTED. DISABLED or an unset value gives null, and
                // then nothing is sent.
                val geoButtonState = when (mapViewModel.geoButtonState.value) {
                    MapViewModel.Listener.GeoButtonStateEnum.NORMAL -> MapViewModel.Listener.GeoButtonStateEnum.SELECTED
                    MapViewModel.Listener.GeoButtonStateEnum.SELECTED -> MapViewModel.Listener.GeoButtonStateEnum.NORMAL
                    else -> null
                }
                if (geoButtonState != null) {
                    // The map geo state and the contacts geo state both receive the same new
                    // value.
                    mapViewModel.controller.setGeoButtonState(geoButtonState)
                    mapViewModel.controller.setContactsGeoButtonState(geoButtonState)
                }
            }
            R.id.show_all_button -> {
                mapViewModel.controller.refreshPinContext()
            }
            R.id.tri_me_button -> {
                // Cycles CENTER to TRACK and TRACK to NORMAL. NORMAL or a null value goes to
                // CENTER. For example, a current TRACK yields NORMAL, which shows normal_tip and
                // the center_self image.
                val trackMeButtonState = when (mapViewModel.trackMeButtonState.value) {
                    TrackMeButtonStateEnum.CENTER -> TrackMeButtonStateEnum.TRACK
                    TrackMeButtonStateEnum.TRACK -> TrackMeButtonStateEnum.NORMAL
                    else -> TrackMeButtonStateEnum.CENTER
                }
                // The button is redrawn here before the controller is told, so the image changes
                // without waiting for the LiveData update.
                updateTrackMeButton(trackMeButtonState)
                mapViewModel.controller.setTrackMeButtonState(trackMeButtonState)
            }
        }
    }

    companion object {
        @JvmField val geoButtonDrawables = hashMapOf<MapViewModel.Listener.GeoButtonStateEnum, Drawable?>()
        @JvmField val showAllButtonDrawables = hashMapOf<MapViewModel.Listener.ShowAllButtonStateEnum, Drawable?>()
        @JvmField val trackMeButtonDrawables = hashMapOf<TrackMeButtonStateEnum, Drawable?>()
    }
}
