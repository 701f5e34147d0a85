/*
 * Shows the playback screen on top of BasePlayBackFragment and changes its behaviour according to
 * orientationManager.isDefaultStrategy. In the non-default strategy it sets up its own toolbar
 * with back navigation, shows the APW menu item with an ActionObserver fed by the audio path
 * state, and pauses playback in onPause. In the default strategy it hides the playback controls
 * and publishes its title through the shared TabViewModel. Pressing back stops playback expanded,
 * which pops the fragment and fires the tab toggle event. The paths observer is kept in a field so
 * it can be replaced each time the menu is rebuilt and removed when the view is destroyed.
 */
package com.milalia.eptt.android.fragment

import app.fragment.observers.ActionObserver
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.milalia.eptt.android.di.base.BasePlayBackFragment
import com.milalia.eptt.android.domain.ShowApwMng
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject
import app.contacts.NavClickListener
import app.observers.ViewStateProvider
import app.viewmodel.AudioPathViewModel

class PlayBackFragment : BasePlayBackFragment(), ViewStateProvider {
    @Inject lateinit var apwMng: ShowApwMng
    val audioPathViewModel: AudioPathViewModel by activityViewModels { viewModelFactory }
    private val tabViewModel: TabViewModel by activityViewModels { viewModelFactory }
    /**
     * Holds the observer registered in onCreateOptionsMenu so that it can be removed before
     * another one is added.
     */
    private var pathsObserver: ActionObserver? = null

    override fun getViewState(): ViewState = ViewState.PlaybackViewState.INSTANCE

    /**
     * When expanded, the fragment also pops itself and sets toggleEvent so the tab view model
     * observers react.
     */
    override fun stopPlayback(isExpanded: Boolean) {
        super.stopPlayback(isExpanded)
        if (isExpanded) {
            orientationManager.popFragment(false)
            tabViewModel.toggleEvent.value = true // trigger toggle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        activity?.let {
            // The callback is bound to this fragment's lifecycle and stops playback in expanded
            // mode on every back press.
            it.onBackPressedDispatcher.addCallback(this) {
                stopPlayback(true)
            }
        } ?: Debugger.i(TAG, "onBackPressedDispatcher activity null skipping")
        // Stays null when the fragment has no context yet.
        playDrawable = context?.let {
            ContextCompat.getDrawable(it, R.drawable.ic_playback_btn_play)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.i(TAG, "menu options in Playback list fragment")
        // In the non-default strategy any items already in the menu are cleared before this
        // fragment's menu is inflated.
        if (!orientationManager.isDefaultStrategy) {
            menu.clear()
        }
        inflater.inflate(R.menu.playback_menu, menu)
        menu.findItem(R.id.playback_menu_trash)?.let { it.isVisible = true }
        // The APW item is shown only in the non-default strategy, the same condition that decides
        // whether a paths observer is registered.
        val landed = !orientationManager.isDefaultStrategy
        menu.findItem(R.id.playback_menu_apw)?.let { it.isVisible = landed }
        // The menu can be recreated many times, so the previous observer is removed first to keep
        // at most one attached.
        pathsObserver?.let { audioPathViewModel.pathsState.removeObserver(it) }
        pathsObserver = null
        if (landed) {
            pathsObserver = ActionObserver(menu, this@PlayBackFragment, 0).also {
                // Registered against viewLifecycleOwner, so this must run while the view exists.
                audioPathViewModel.pathsState.observe(viewLifecycleOwner, it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Also drops the field reference so the next onCreateOptionsMenu starts with no observer.
        pathsObserver?.let { audioPathViewModel.pathsState.removeObserver(it) }
        pathsObserver = null
    }

    /**
     * set up all the clicks and listeners
     */
    override fun setupRecyclerView() {
        super.setupRecyclerView()
        binding.apply {
            // reverse, play/pause and forward, the three buttons onClick handles
            menuButton.setOnClickListener(this@PlayBackFragment)
            refreshButton.setOnClickListener(this@PlayBackFragment)
            searchButton.setOnClickListener(this@PlayBackFragment)
            if (!orientationManager.isDefaultStrategy) {
                (activity as? AppCompatActivity)?.let { activity ->
                    activity.setSupportActionBar(toolbar)
                    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    activity.supportActionBar?.show()
                } ?: Debugger.w(TAG, "setSupportActionBar skip")
                // Back navigation in the toolbar is only set up when this fragment owns the
                // toolbar in the non-default strategy.
                toolbar.setNavigationOnClickListener(NavClickListener(this@PlayBackFragment, 5))
            } else {
                // In the default strategy the title is sent through the shared TabViewModel
                // instead of this fragment's own toolbar.
                tabViewModel.errorText.setValue(getString(R.string.playback_toolbar_title))
                // hide those landscape controls
                root.findViewById<View>(R.id.playBackControls).visibility = View.GONE
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Debugger.i(TAG, "onHiddenChanged $hidden this=$this")
        super.onHiddenChanged(hidden)
        // Playback is paused whether the fragment is being hidden or shown again.
        pausePlayback()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.playback_menu_trash -> {
                // Confirming or dismissing needs no extra work here beyond what showDeleteDialog
                // does.
                showDeleteDialog {
                    // just dismiss
                }
            }
            R.id.playback_menu_apw -> apwMng.onDone()
            else -> return false
        }
        return true
    }

    override fun onPause() {
        Debugger.i(TAG, "onPause this=$this")
        super.onPause()
        // Only the non-default strategy pauses on onPause; in the default strategy pausing is left
        // to onHiddenChanged.
        if (!orientationManager.isDefaultStrategy) {
            pausePlayback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debugger.i(TAG, "onViewCreated this=$this")
        // Called after super.onViewCreated so the binding used by setupRecyclerView is ready.
        setupRecyclerView()
    }

    companion object {
        private const val TAG = "PBF"
        const val DEFAULT_VALUE = 0
    }
}
