/*
 * Feeds a RecyclerView with group rows, search results and dividers from entries, picking a view
 * holder per row and binding title, type subtitle, icon, activated state and star. Context menus
 * and search-button taps go out through the two callback registries, while the constructor
 * listener answers selection questions during binding. Selection state is kept in selectedEntry
 * and csmAttached: selectGroup marks a matching row and attaches, setCsmAttached(false) reports
 * the detach and clears the selection, and each change rebinds every row.
 */
package com.milalia.eptt.android.adapter

import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.ContactRowBinding
import app.binding.ListDividerItemBinding
import app.binding.SearchItemBindingBase
import util.CallbackRegistry
import app.callevent.ChatGroupItem
import app.contacts.GroupClickListener
import app.dynamite.ContactNameFormatter
import app.member.GroupMemberUtil
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

/**
 * listener is queried directly while stars are bound; notifications go through the listeners
 * registry instead.
 */
class GroupListAdapter(
    val listener: GroupListener,
    val iconProvider: GroupMemberUtil,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows are compared with this by id in GroupListViewHolderItem.bind, so another object with
     * the same id still activates the row.
     */
    @JvmField var selectedEntry: GroupList.Entry? = null

    /** Ids of the groups in the current list; a selection outside them is dropped (GroupListObserver). */
    val groupIds = ArrayList<Int>()
    /**
     * While true, group rows get no click listener and hide their star; it is assigned only in
     * setCsmAttached.
     */
    private var csmAttached = false

    val listeners = CallbackRegistry<GroupListener>()
    val managementListeners = CallbackRegistry<ListManagementListener>()

    /**
     * Rows in display order; an adapter position indexes straight into this list, and each item's
     * divider and searchResult flags choose its view type.
     */
    val entries = ArrayList<ChatGroupItem>()
    var selectedPositions = ArrayList<Int>()

    @Keep
    enum class ViewType {
        DIVIDER,
        SEARCH_RESULT,
        GROUP_ENTRY
    }

    /**
     * divider is tested before searchResult, so an entry with both flags is drawn as a divider.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            entries[position].divider -> ViewType.DIVIDER.ordinal
            entries[position].searchResult -> ViewType.SEARCH_RESULT.ordinal
            else -> ContactListAdapter.ViewType.CONTACT_ENTRY.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as GroupListViewHolderBase
        getItemViewType(position)
        viewHolder.bind(entries[position])
    }

    /**
     * Any viewType other than the divider and search-result ordinals gets the group row layout,
     * inflated through DataBindingUtil.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ContactListAdapter.ViewType.DIVIDER.ordinal) {
            val binding = ListDividerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            DividerViewHolder(binding)
        } else if (viewType == ContactListAdapter.ViewType.SEARCH_RESULT.ordinal) {
            val binding = SearchItemBindingBase.inflate(LayoutInflater.from(parent.context), parent, false)
            SearchResultViewHolder(binding)
        } else {
            val binding = DataBindingUtil.inflate<app.binding.ContactRowBinding>(LayoutInflater.from(parent.context), R.layout.group_list_item, parent, false)
            GroupListViewHolderItem(binding)
        }
    }

    override fun getItemCount(): Int = entries.size

    open inner class GroupListViewHolderBase(
        binding: ViewBinding
    ) : RecyclerView.ViewHolder(binding.root), View.OnCreateContextMenuListener {
        /**
         * Passes the row's group to the listeners with a flag telling whether this row has the
         * search-result view type; nothing is sent when getCurrentEntry returns null.
         */
        override fun onCreateContextMenu(menu: ContextMenu?, view: View?, info: ContextMenu.ContextMenuInfo?) {
            getCurrentEntry()?.let { entry ->
                listeners.notify {
                    onEntryContextMenu(menu, entry.groupEntry, getItemViewType(adapterPosition) == ViewType.SEARCH_RESULT.ordinal)
                }
            }
        }

        open fun bind(item: ChatGroupItem) {
            Debugger.i("GLA", "${this@GroupListAdapter.hashCode()}" + "  " + "bind id=${item.groupEntry.id},channelNumber=${item.groupEntry.channelNumber}")
        }

        /**
         * adapterPosition is -1 when the holder has no current position, so the bounds check
         * returns null rather than throwing.
         */
        fun getCurrentEntry() = if (adapterPosition >= 0 && adapterPosition < entries.size) {
            entries[adapterPosition]
        } else null
    }

    inner class DividerViewHolder(
        binding: app.binding.ListDividerItemBinding
    ) : GroupListViewHolderBase(binding) {
        /**
         * Dividers show no data, so even the base log line is skipped.
         */
        override fun bind(item: ChatGroupItem) {
        }
    }

    inner class SearchResultViewHolder(val binding: SearchItemBindingBase) : GroupListViewHolderBase(binding) {
        override fun bind(item: ChatGroupItem) {
            binding.resultText.text = ContactNameFormatter.getDisplayName(item.groupEntry)
            // The listener is set again on every bind, so it always holds the item this holder
            // shows now.
            binding.searchButton.setOnClickListener {
                managementListeners.notify(GroupListViewHolderSearchResultBindAction(item))
            }
        }
    }

    /**
     * The search-button action calls onManagementEntry, then onManagementAction, then onRefresh.
     */
    interface ListManagementListener {
        fun onRefresh()
        fun onManagementEntry(entry: ListManagementResponse.LmEntry)
        fun onManagementAction()
    }

    inner class GroupListViewHolderItem(val binding: ContactRowBinding) : GroupListViewHolderBase(binding) {

        /**
         * Read once per holder; used as the subtitle for unknown types and when the owner is
         * empty.
         */
        private val naText: String = binding.root.context.getString(R.string.na)

        override fun onCreateContextMenu(menu: ContextMenu?, view: View?, info: ContextMenu.ContextMenuInfo?) {
            getCurrentEntry()?.let { entry ->
                listeners.notify {
                    onEntryContextMenu(menu, entry.groupEntry, getItemViewType(adapterPosition) == ViewType.SEARCH_RESULT.ordinal)
                }
            }
        }

        override fun bind(item: ChatGroupItem) {
            val entry = item.groupEntry
            if (!csmAttached) {
                // flips the row's activated look, then refresh goes to management listeners before
                // selection goes to group listeners
                binding.root.setOnClickListener(GroupItemClickListener(this, this@GroupListAdapter, entry))
            } else {
                // Holders are recycled, so the listener must be cleared or a row bound before
                // attaching would stay clickable.
                binding.root.setOnClickListener(null)
            }
            binding.root.setOnCreateContextMenuListener(this)
            // With no selection the right side is null, so no row is activated.
            binding.root.isActivated = (item.groupEntry.id == selectedEntry?.id)
            binding.favStarGroups.setOnClickListener(GroupClickListener(this@GroupListAdapter, item, this))
            binding.iconView.background = iconProvider.getIconBackground(item.groupEntry)
            binding.titleText.text = ContactNameFormatter.getDisplayName(item.groupEntry)

            // Types 2, 4 and 5 switch to a large variant when largeGroup is set, type 1 shows the
            // owner or naText, 0 and 6 share one string, and any other type shows naText.
            binding.subtitleText.text = when (item.groupEntry.groupType) {
                3 -> binding.subtitleText.context.getString(R.string.broadcast_group)
                2 -> {
                    if (!item.groupEntry.largeGroup) {
                        binding.subtitleText.context.getString(
                            R.string.enterprise_group
                        )
                    } else {
                        binding.subtitleText.context.getString(R.string.enterprise_group_large)
                    }
                }
                1 -> binding.subtitleText.context.getString(
                    R.string.member_group,
                    item.groupEntry.getOwner().ifEmpty { naText }
                )
                4 -> {
                    if (!item.groupEntry.largeGroup) {
                        binding.subtitleText.context.getString(
                            R.string.dispatch_group
                        )
                    } else {
                        binding.subtitleText.context.getString(R.string.dispatch_group_large)
                    }
                }
                0, 6 -> binding.subtitleText.context.getString(R.string.personal_group)
                5 -> {
                    if (!item.groupEntry.largeGroup) {
                        binding.subtitleText.context.getString(
                            R.string.surveillance_group
                        )
                    } else {
                        binding.subtitleText.context.getString(R.string.surveillance_group_large)
                    }
                }
                else -> naText
            }

            binding.favStarGroups.run {
                // Shown only while the listener reports at least three selected entries and no
                // selector is attached; otherwise GONE, so it takes no space.
                if ((this@GroupListAdapter.listener.getSelectedCount() >= 3) && !csmAttached) {
                    visibility = View.VISIBLE
                    // Reads the entry at adapterPosition, not item; with no position both flags
                    // fall back to false.
                    val selected = getCurrentEntry()?.groupEntry?.let {
                        this@GroupListAdapter.listener.isEntrySelected(it)
                    } ?: false
                    val favorite = getCurrentEntry()?.groupEntry?.favorite ?: false
                    // Selection outranks favorite: with three selected, a favorite row outside
                    // them shows ic_star_full, while a selected row shows ic_star_default_callee
                    // even if it is a favorite.
                    val imageResId = if(selected)
                        R.drawable.ic_star_default_callee
                    else if (favorite)
                        R.drawable.ic_star_full
                    else
                        R.drawable.ic_star_empty

                    setImageResource(imageResId)
                } else {
                    visibility = View.GONE
                }
            }

        }
    }

    /**
     * Returns null for any index outside entries.
     */
    fun getEntry(i: Int) = if (i >= 0 && i < entries.size) entries[i].groupEntry else null

    interface GroupListener {
        fun onEntryContextMenu(menu: ContextMenu?, group: GroupList.Entry, isSearchResult: Boolean)
        fun onEntryActivated(entry: GroupList.Entry, state: Boolean)
        fun onEntryToggled(entry: GroupList.Entry, state: Boolean)
        fun getSelectedCount(): Int
        fun isEntrySelected(entry: GroupList.Entry): Boolean
        fun isSelectionEnabled(): Boolean
        fun onAttachedChanged(attached: Boolean)
        fun onSelectorDetached()
        fun onItemClick(position: Int)
    }

    /**
     * Matches on channelNumber, not id, and takes the first hit; it attaches even when nothing
     * matches, which removes row clicks and hides stars.
     */
    fun selectGroup(group: GroupList.Entry) {
        entries.firstOrNull { entry ->
            entry.groupEntry.channelNumber == group.channelNumber
        }?.let {
            Debugger.i("GLA", "select group ${it.groupEntry.channelNumber}")
            Debugger.s("GLA", "select group id=${group.id} " +
                    "name=${group.name} chanNum=${group.channelNumber}")
            setSelectedEntry(it.groupEntry)
        }
        setCsmAttached(true)
    }

    fun setCsmAttached(state: Boolean) {
        Debugger.i("GLA", "csmAttached $state")
        csmAttached = state
        // Detaching reports onSelectorDetached before the selection is cleared; attaching keeps
        // selectedEntry.
        if (!state) {
            listeners.notify { onSelectorDetached() }
            setSelectedEntry(null)
        }
        // Every row is rebound so click listeners and star visibility follow the new state.
        notifyDataSetChanged()
    }

    fun setSelectedEntry(entry: GroupList.Entry?) {
        notifyDataSetChanged()
        selectedEntry = entry
    }
}
