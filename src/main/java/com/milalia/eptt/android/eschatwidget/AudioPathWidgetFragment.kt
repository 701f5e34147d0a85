/*
 * Shows a list of audio paths in a RecyclerView and lets the user reorder or remove them. The mode
 * picks whether the view model's active or available paths are read. setMode changes the drag
 * directions and passes the mode to the adapter, whose answer decides whether the empty-list text
 * or the list is visible. onViewCreated builds the adapter, touch helper and shared icon map, then
 * sets ACTIVE mode, observes the view model and loads the first list. Drags and swipes edit the
 * adapter, and onDataChanged writes the adapter's entries back to the view model as the active
 * paths.
 */
package com.milalia.eptt.android.eschatwidget

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.adapter.AudioPathListAdapter
import com.milalia.eptt.android.di.base.BaseWidgetFragment
import com.milalia.eptt.android.domain.audiopath.AudioPath
import com.milalia.eptt.android.domain.audiopath.AudioPathList
import com.milalia.eptt.android.util.view.LinearLayoutManagerWithSmoothScroller
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.binding.DeviceListBaseBinding
import java.util.concurrent.CopyOnWriteArrayList
import androidx.core.content.ContextCompat
import util.modifyConstraints
import app.widget.AudioPathBusyObserver
import app.widget.AudioPathTouchListener
import app.widget.FragmentObserver
import app.viewmodel.AudioPathViewModel
import util.addDividerDecoration
import util.setVisibleOrGone

open class AudioPathWidgetFragment : BaseWidgetFragment(), AudioPathListAdapter.Listener {
    private val audioPathViewModel: AudioPathViewModel by activityViewModels { viewModelFactory }

    lateinit var binding: DeviceListBaseBinding
    private lateinit var recyclerView: RecyclerView
    lateinit var viewAdapter: AudioPathListAdapter

    /**
     * The JVM setter is renamed because a plain property setter would have the same JVM signature
     * as the setMode function below and the two would clash.
     */
    @set:JvmName("assignMode")
    var mode = AudioPathList.Type.UNINITIALIZED

    /**
     * AVAILABLE reads availablePaths; every other mode, UNINITIALIZED included, reads activePaths.
     * With no state yet, a new empty list is returned.
     */
    override fun getPaths(): CopyOnWriteArrayList<AudioPath> =
        when (mode) {
            AudioPathList.Type.AVAILABLE ->
                audioPathViewModel.pathsState.value?.availablePaths ?: CopyOnWriteArrayList()
            else ->
                audioPathViewModel.pathsState.value?.activePaths ?: CopyOnWriteArrayList()
        }

    /**
     * Needs binding and viewAdapter to be set already, so it may run only from onViewCreated
     * onward.
     */
    fun setMode(mode: AudioPathList.Type) {
        Debugger.i(TAG, "mode=" + mode.name)
        this.mode = mode
        // Only ACTIVE mode allows up/down dragging; any other mode gets NO_FLAGS, so rows cannot
        // be dragged.
        swipeCallback.setDefaultDragDirs(
            if (this.mode == AudioPathList.Type.ACTIVE) FLAG_TRASHCAN_SLD else NO_FLAGS
        )
        // When the adapter returns true, the no-devices text shows and the list is hidden; when it
        // returns false, the reverse.
        val hmode = viewAdapter.setMode(mode)
        setVisibleOrGone(binding.tvNoDevices, hmode)
        setVisibleOrGone(binding.apwList, !hmode)
    }

    override fun onPathSelected(path: AudioPath) {
        // The path's current index in the adapter's entries is passed, so the move works on the
        // displayed order.
        AudioPathListAdapter.moveToTop(viewAdapter, viewAdapter.entries.indexOf(path))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DeviceListBaseBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        // Unbinding runs before super so the binding is released while the view still exists.
        binding.unbind()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Cancels the expiry timer task so it cannot fire while the fragment is paused.
        swipeCallback.removeExpiryListener()
    }

    /** The swipe callback's expiry timer task and its cancel, for AudioPathTouchListener. */
    val swipeExpiryListener: AudioPathExpiryListener get() = swipeCallback.expiryListener

    fun removeSwipeExpiryListener() = swipeCallback.removeExpiryListener()

    override fun onDataChanged() {
        // Pushes the adapter's current order, after drags or swipes, back to the view model as the
        // active path list.
        audioPathViewModel.setActivePaths(viewAdapter.entries)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i(TAG, "onViewCreated")
        recyclerView = binding.apwList
        // binding and viewAdapter are lateinit and first set by this point, so setMode must not be
        // called before onViewCreated.
        // Rows are selected by a click where there is no touch screen to drag them with.
        viewAdapter = AudioPathListAdapter(uiTunables.isSmallScreenOrNoTouch())

        // The touch listener gets the fragment so it can reach swipeExpiryListener and
        // removeSwipeExpiryListener.
        recyclerView.setOnTouchListener(AudioPathTouchListener(this))
        val linearLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManagerWithSmoothScroller(recyclerView.context)
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        recyclerView.layoutManager = linearLayoutManager
        val simpleItemAnimator: SimpleItemAnimator =
            recyclerView.itemAnimator as SimpleItemAnimator
        // The cast assumes the default item animator. With change animations off, a row refreshed
        // by notifyItemChanged redraws in place instead of cross-fading.
        simpleItemAnimator.supportsChangeAnimations = false
        addDividerDecoration(recyclerView)
        recyclerView.setAdapter(viewAdapter)
        recyclerView.requestFocus()
        // Fills the adapter's shared icon map, keyed by drawable id, before the first setMode and
        // setListData. With no context the whole block is skipped. A missing drawable throws
        // through !!.
        context?.apply {
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_remove] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_remove)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_trashcan] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_trashcan)!!

            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_speaker_phone] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_speaker_phone)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_ear_piece] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_ear_piece)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_headset] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_headset)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_bluetooth] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_bluetooth)!!

            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_speaker_phone_in_use] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_speaker_phone_in_use)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_ear_piece_in_use] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_ear_piece_in_use)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_headset_in_use] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_headset_in_use)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_bluetooth_in_use] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_bluetooth_in_use)!!

            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_speaker_phone_unavailable] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_speaker_phone_unavailable)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_ear_piece_unavailable] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_ear_piece_unavailable)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_headset_unavailable] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_headset_unavailable)!!
            AudioPathListAdapter.icons[R.drawable.ic_audiowidget_bluetooth_unavailable] =
                ContextCompat.getDrawable(this, R.drawable.ic_audiowidget_bluetooth_unavailable)!!
        }

        // Registers this fragment for onPathSelected and onDataChanged callbacks from the adapter.
        viewAdapter.listeners.add(this)

        // set initial mode
        val mode = AudioPathList.Type.ACTIVE
        setMode(mode)

        // Both observers are tied to the view lifecycle, so they stop at onDestroyView and are
        // added again if the view is recreated.
        audioPathViewModel.pathsState.observe(viewLifecycleOwner, FragmentObserver(this, 0))
        audioPathViewModel.muted.observe(viewLifecycleOwner, AudioPathBusyObserver(this))

        // load the active path list
        audioPathViewModel.audioPathUseCase.getPathList(mode)?.let {
            Debugger.i(
                TAG, "${this.mode.name} " + it.paths.map { path -> context?.getString(path.outputNameResId) })
            // Only runs when the use case returns a list; a null result leaves the adapter empty
            // from the earlier setMode.
            setMode(AudioPathList.Type.ACTIVE)
            viewAdapter.setListData(it.paths, false)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The maximum height is read again on each configuration change because the dimension may
        // differ per configuration. It is truncated to whole pixels, so 240.7 becomes 240.
        super.onConfigurationChanged(newConfig)
        // cap the list height at the widget's maximum
        modifyConstraints(binding.apwRoot, null) {
            getConstraint(R.id.apw_list).layout.heightMax =
                resources.getDimension(R.dimen.widget_height_max).toInt()
        }
    }

    companion object {
        private const val TAG = "APWF"
        const val NO_FLAGS = 0 // no directions
        /**
         * A bit mask of both vertical directions for the drag flags.
         */
        private const val FLAG_TRASHCAN_SLD =
            (ItemTouchHelper.UP or ItemTouchHelper.DOWN) // up/down drag enabled
    }

    /**
     * Starts with up/down drag and no swipe directions; setMode replaces the drag directions
     * later.
     */
    private val swipeCallback =
        object : ItemTouchHelper.SimpleCallback(FLAG_TRASHCAN_SLD, NO_FLAGS) {
            // A single listener kept for the callback's lifetime, so the same object can be
            // cancelled in removeExpiryListener.
            val expiryListener = AudioPathExpiryListener(this@AudioPathWidgetFragment)

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                list: RecyclerView.ViewHolder,
            ): Boolean {
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = list.bindingAdapterPosition
                // A drop onto the same position reports no move. Otherwise the entry moves in the
                // adapter, for example from 3 to 1, and the list loses focus.
                return if (fromPosition != toPosition) {
                    viewAdapter.moveEntry(fromPosition, toPosition)
                    recyclerView.setFocusable(false)
                    true
                } else false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.bindingAdapterPosition
                // Only a position inside the entries is removed. For [A, B, C] and position 1 a
                // copy becomes [A, C], and that copy replaces the list.
                if (position >= 0 && position < viewAdapter.entries.size) {
                    @Suppress("UNCHECKED_CAST")
                    val list = viewAdapter.entries.clone() as CopyOnWriteArrayList<AudioPath>
                    list.removeAt(position)
                    viewAdapter.setListData(list, true)
                }
                // The row at the swiped position is refreshed whether or not an entry was removed.
                recyclerView.adapter?.notifyItemChanged(position)
            }

            fun removeExpiryListener() {
                // Cancels only when the service is bound; a null anywhere in the chain skips the
                // cancel.
                if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.timerScheduler?.cancel(
                        expiryListener
                    )
                }
            }
        }
}
