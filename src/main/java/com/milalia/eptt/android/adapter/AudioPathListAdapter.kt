/*
 * Shows audio output paths in a RecyclerView, holding them in a copy-on-write list that
 * setListData replaces as a whole. setListData diffs the old contents against the new ones and
 * dispatches the resulting updates. The current mode serves as the view type of every row and
 * decides whether the remove and drag-handle icons appear. Registered listeners supply the path
 * list when the mode changes. They are told when a row is picked and, for notifying updates such
 * as reordering, when the data changed.
 */
package com.milalia.eptt.android.adapter

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.IconRowBindingBase
import util.CallbackRegistry
import com.milalia.eptt.android.domain.audiopath.AudioPath
import com.milalia.eptt.android.domain.audiopath.AudioPathList
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.diff.AudioPathDiffCallback
import java.util.concurrent.CopyOnWriteArrayList
import app.util.CommonUtils

class AudioPathListAdapter(
    val editable: Boolean
) :
    RecyclerView.Adapter<AudioPathListAdapter.AudioPathListViewHolder>() {
    inner class AudioPathListViewHolder(
        val layout: IconRowBindingBase
    ) : RecyclerView.ViewHolder(layout.rootLayout) {
        /**
         * Holds the row's view type, which is set on each bind and stays -1 until then.
         */
        var type = -1
    }

    val listeners = CallbackRegistry<Listener>()

    interface Listener {
        fun getPaths(): CopyOnWriteArrayList<AudioPath>?

        fun onPathSelected(path: AudioPath)

        fun onDataChanged()
    }

    val entries: CopyOnWriteArrayList<AudioPath> = CopyOnWriteArrayList()
    var mode: AudioPathList.Type = AudioPathList.Type.UNINITIALIZED

    companion object {
        /**
         * Drawables are looked up by an int key, either a path rank or a drawable resource id; a
         * missing key yields a null image.
         */
        val icons = HashMap<Int, Drawable>(14)

        fun moveToTop(
            adapter: AudioPathListAdapter,
            currentPosition: Int
        ) {
            // Position 0 and single-entry lists are left alone. For example, position 3 in a
            // five-entry list moves that path to index 0 and notifies listeners.
            if (currentPosition > 0 && adapter.entries.size > 1) {
                adapter.moveEntry(currentPosition, 0)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AudioPathListViewHolder =
        AudioPathListViewHolder(
            IconRowBindingBase.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: AudioPathListViewHolder, position: Int) {
        holder.type = getItemViewType(position)
        val path = entries[position]
        Debugger.v("APWA", "bind $path ${path.isRemovedUnavailable()}, ${holder.type}")

        // Taps on the whole row report a selection only when the list is editable, while taps on
        // the label below always do.
        if (editable) {
            holder.layout.rootLayout.setOnClickListener {
                listeners.notify(
                    PathSelectedAction(path)
                )
            }
        }
        holder.layout.secondIcon.apply {
            setImageDrawable(
                with(path.audioDevice) {
                    // The icon key follows the device state: in use takes tertiaryRank, otherwise
                    // available takes primaryRank, and anything else takes secondaryRank.
                    icons[if (inUse) {
                        path.tertiaryRank
                    } else if (available) {
                        path.primaryRank
                    } else {
                        path.secondaryRank
                    }]
                }
            )
            setOnClickListener {
                Debugger.v("APWA", "icon clicked ${path}")
            }
        }
        holder.layout.label.apply {
            text = with(path.audioDevice) {
                // The device's own name is not repeated for the built-in device
                if (name != Build.MODEL) {
                    context.getString(
                        R.string.audio_path_name,
                        context.getString(path.getOutputNameResId()),
                        name
                    )
                } else {
                    context.getString(path.getOutputNameResId())
                }
            }
            setOnClickListener {
                listeners.notify(
                    PathSelectedAction(path)
                )
            }
        }
        // ACTIVE rows show the remove icon only for removed-unavailable paths, and show the drag
        // handle only when the list is not editable. AVAILABLE rows hide both, and other modes
        // leave both as they were.
        if (holder.type == AudioPathList.Type.ACTIVE.ordinal) {
            holder.layout.ivRemove.apply {
                if (path.isRemovedUnavailable()) {
                    setImageDrawable(icons[R.drawable.ic_audiowidget_remove])
                    setOnClickListener {
                        listeners.notify(
                            PathSelectedAction(path)
                        )
                    }
                }
                CommonUtils.visibleOrGone(this, path.isRemovedUnavailable())
            }
            CommonUtils.visibleOrGone(holder.layout.ivHandle, !editable)
        } else if (holder.type == AudioPathList.Type.AVAILABLE.ordinal) {
            CommonUtils.visibleOrGone(holder.layout.ivRemove, false)
            CommonUtils.visibleOrGone(holder.layout.ivHandle, false)
        }
    }

    override fun getItemCount(): Int {
        return this@AudioPathListAdapter.entries.size
    }

    override fun getItemViewType(
        position: Int
    ): Int {
        // Every row shares one view type, the mode's ordinal, so the layout rules in
        // onBindViewHolder follow the current mode.
        return mode.ordinal
    }

    fun setListData(
        list: CopyOnWriteArrayList<AudioPath>,
        shouldNotify: Boolean
    ) {
        // The diff is computed against the old contents before they are replaced. It is dispatched
        // only once the list holds the new entries, so the adapter's notifications agree with what
        // getItemCount now reports.
        val diff = DiffUtil.calculateDiff(
            AudioPathDiffCallback(
                this.entries,
                list
            )
        )
        this.entries.removeAll(this.entries)
        this.entries.addAll(list)
        diff.dispatchUpdatesTo(this)
        if (shouldNotify) {
            this.listeners.notify {
                if (entries.isNotEmpty()) {
                    val first = entries[0]
                }
                onDataChanged()
            }
        }
    }

    fun setMode(newMode: AudioPathList.Type): Boolean {
        // Returns true only when the mode actually changes and the listener hands back an empty
        // list; an unchanged mode or a null list leaves the entries as they were and returns
        // false.
        var modeChangeFromEmpty = false
        if (newMode != this.mode) {
            this.mode = newMode
            var existing: CopyOnWriteArrayList<AudioPath>? = null

            listeners.notify {
                existing = getPaths()
            }
            if (existing != null) {
                if (existing!!.isNotEmpty()) {
                    this.setListData(
                        existing!!, shouldNotify = false
                    )
                } else {
                    this.setListData(
                        CopyOnWriteArrayList(), shouldNotify = false
                    )
                    modeChangeFromEmpty = true
                }
            }
        }
        return modeChangeFromEmpty
    }

    fun moveEntry(
        fromPosition: Int,
        toPosition: Int
    ) {
        // Positions outside the current list are ignored.
        if (fromPosition < 0 || fromPosition >= entries.size || toPosition < 0 || toPosition >= entries.size) return
        // A copy is reordered so that setListData can diff it against the untouched entries. For
        // example, [A, B, C] moved from 2 to 0 becomes [C, A, B].
        val newList = entries.clone() as CopyOnWriteArrayList<AudioPath>
        newList.add(toPosition, newList.removeAt(fromPosition))
        this.setListData(newList, shouldNotify = true)
    }
}
