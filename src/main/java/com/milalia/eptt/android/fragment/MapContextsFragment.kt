/*
 * Shows a row of map context buttons (all contacts, in call, selected contacts, selected group)
 * plus configure and close icons, and keeps them in step with the map view model. The four context
 * buttons go into a shared map keyed by context, and updateContextButtons paints the current one
 * enabled and the rest disabled. LiveData observers on the view model trigger that repaint; they
 * are registered in onResume and removed in onDestroyView. onViewCreated must run before onResume,
 * because it fetches the view models that onResume uses.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.googlemap.domain.MapContextEnum
import com.milalia.eptt.android.googlemap.viewmodel.ButtonStateEnum
import com.milalia.eptt.android.googlemap.viewmodel.MapViewModel
import com.milalia.eptt.android.viewState.ViewState
import com.syscom.eptt.android.R
import app.binding.ContextsMenuBaseBinding
import map.state.ContextsStateEvent
import map.state.ShowMapViewModel

class MapContextsFragment : BaseFragment(ViewState.MapViewState.INSTANCE), View.OnClickListener {
    companion object {

        /**
         * Kept in the companion, so it is loaded by the first instance that creates its view and
         * then shared by every later instance.
         */
        var enabledButtonDrawable: Drawable? = null
        @JvmField val defaultButtonStates = ContextsStateEvent(
            ButtonStateEnum.ENABLED,
            ButtonStateEnum.DISABLED,
            ButtonStateEnum.DISABLED,
            ButtonStateEnum.DISABLED
        )

        /**
         * Shared by all instances. It is filled in onViewCreated and emptied in onDestroyView, so
         * it only holds buttons of a live view.
         */
        val contextButtons = HashMap<MapContextEnum, Button>()
    }

    lateinit var binding: ContextsMenuBaseBinding
    lateinit var mapViewModel: MapViewModel
    private lateinit var showMapViewModel: ShowMapViewModel
    /**
     * Repaints with the emitted context. A null value leaves the buttons as they are, because
     * updateContextButtons ignores null.
     */
    private val contextObserver = Observer<MapContextEnum?> { updateContextButtons(it) }
    /**
     * Ignores the emitted value and repaints from the controller's current context.
     */
    private val redrawObserver = Observer<Any?> { updateContextButtons(mapViewModel.controller.context) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ContextsMenuBaseBinding.inflate(inflater, container, false)

        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Detaching the listeners here stops clicks made while paused from reaching the view models.
     */
    override fun onPause() {
        setClickListeners(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setClickListeners(true)
        // The observers are only registered when this fragment is nested in a parent. Without a
        // parent, only the one-off repaint below runs.
        parentFragment?.let { parentFragment ->
            mapViewModel.currentContext.observe(parentFragment.viewLifecycleOwner, contextObserver)
            mapViewModel.mapButtonState.observe(parentFragment.viewLifecycleOwner, redrawObserver)
            mapViewModel.borderVisible.observe(viewLifecycleOwner, redrawObserver)
        }

        // Repaints right away from the controller, whether or not the observers deliver a value.
        updateContextButtons(mapViewModel.controller.context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let {
            mapViewModel = ViewModelProvider(it, viewModelFactory).get(MapViewModel::class.java)
            showMapViewModel = ViewModelProvider(it, viewModelFactory).get(ShowMapViewModel::class.java)
        }

        // This cast throws if the fragment is not attached to a context.
        val context = context as Context

        contextButtons.apply {
            put(MapContextEnum.ALL_CONTACTS, binding.allContactsButton)
            put(MapContextEnum.CURRENT_SELECTED_TX_CALL, binding.inCallButton)
            put(MapContextEnum.CONTACTS, binding.allSelectedContactsButton)
            put(MapContextEnum.GROUP, binding.selectedGroupButton)
        }

        if (enabledButtonDrawable == null) {
            context.getDrawable(R.drawable.map_context_button_disabled)
            enabledButtonDrawable = context.getDrawable(R.drawable.map_context_button)
        }

        setClickListeners(true)
    }

    fun setClickListeners(use: Boolean) {
        binding.allContactsButton.setOnClickListener(if (use) this else null)
        binding.inCallButton.setOnClickListener(if (use) this else null)
        binding.allSelectedContactsButton.setOnClickListener(if (use) this else null)
        binding.selectedGroupButton.setOnClickListener(if (use) this else null)
        binding.configureIcon.setOnClickListener(if (use) this else null)
        binding.closeIcon.setOnClickListener(if (use) this else null)
    }

    /**
     * Any state other than ENABLED or DISABLED hides the button but keeps its space in the layout.
     * The background drawable is fetched again on each call.
     */
    fun setButtonState(button: Button, bse: ButtonStateEnum) {
        when (bse) {
            ButtonStateEnum.ENABLED -> {
                button.visibility = View.VISIBLE
                button.background = context?.getDrawable(R.drawable.map_context_button)
            }
            ButtonStateEnum.DISABLED -> {
                button.visibility = View.VISIBLE
                button.background = context?.getDrawable(R.drawable.map_context_button_disabled)
            }
            else -> button.visibility = View.INVISIBLE
        }
    }

    /**
     * Every click, including ids that match no branch, ends in hideTracking.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.maps_context_btn_menu_all_contacts -> {
                val useCase = showMapViewModel.mapUseCase
                // Locking the use case makes the context check, the switch, the pin load and the
                // pending flag one step for any other code that locks the same object.
                synchronized(useCase) {
                    val allContacts = MapContextEnum.ALL_CONTACTS
                    // A click while the context is already all contacts reloads nothing, but it
                    // still updates the pending flag below.
                    if (useCase.mapContext != allContacts) {
                        useCase.switchMapContext(allContacts)
                        useCase.mapContext.context.putPins(useCase.loadContactPins(), true)
                        useCase.listener?.onContextCleared(useCase.mapContext)
                    }
                    // The change stays pending until a listener is attached
                    useCase.pending = useCase.listener == null
                }
            }
            // The other contexts are switched through the controller instead of the use case.
            R.id.maps_context_btn_menu_in_call -> mapViewModel.controller.switchContext(MapContextEnum.CURRENT_SELECTED_TX_CALL)
            R.id.maps_context_btn_menu_all_selected_contacts -> mapViewModel.controller.switchContext(MapContextEnum.CONTACTS)
            R.id.maps_context_btn_menu_selected_group -> mapViewModel.controller.switchContext(MapContextEnum.GROUP)
            R.id.configure_button -> {
                mapViewModel.controller.showProgress()
            }
        }

        mapViewModel.controller.hideTracking()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removal is guarded by the parent check, the same way registration is.
        parentFragment?.let { parentFragment ->
            mapViewModel.currentContext.removeObserver(contextObserver)
            mapViewModel.mapButtonState.removeObserver(redrawObserver)
            mapViewModel.borderVisible.removeObserver(redrawObserver)
        }
        contextButtons.clear()
        binding.unbind()
    }

    /**
     * For example, with GROUP, selectedGroupButton gets ENABLED and the other three buttons get
     * DISABLED. A null context changes nothing.
     */
    fun updateContextButtons(mce: MapContextEnum?) {
        mce?.let {
            contextButtons.let { mcb ->
                mcb.forEach { mceB ->
                    setButtonState(mceB.value,
                        if (mce == mceB.key) ButtonStateEnum.ENABLED else ButtonStateEnum.DISABLED)
                }
            }
        }
    }
}
