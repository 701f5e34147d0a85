/*
 * Renders a list of channels in a RecyclerView, choosing one of three row layouts per entry and
 * forwarding row clicks, button presses and context-menu requests to the registered
 * ChannelEventListener callbacks. setChannels copies the values of the supplied map, optionally
 * drops those with emergencyFlag set and sorts them by channel number. submitList then diffs the
 * old list against the new one, replaces entries, rebuilds the id-to-row index and dispatches the
 * change notifications. updateChannel relies on that index to refresh a single row, so it only
 * reaches ids present in the last submitted list. The view holders are inner classes and read
 * adapter state such as entries, listeners, darkBackground and touchListenerFactory directly.
 */
package com.milalia.eptt.android.adapter

import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.Keep
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.GroupItemBaseBinding
import app.binding.ListDividerItemBinding
import app.binding.SearchItemBindingBase
import app.call3.CoreFacade
import util.CallbackRegistry
import app.contextmenu.ContextItem
import app.diff.ChatChannelDiffCallback
import app.dynamite.ContactNameFormatter
import androidx.viewbinding.ViewBinding
import channels.EmergencyLongPressListener
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

/**
 * Adapter for rendering a list of ESChatChannel entries.
 */
class ChannelListAdapter(
    val filterHidden: Boolean,
    val sortByNumber: Boolean,
    val channelStateSource: CoreFacade,
    val darkBackground: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every callback raised by the view holders goes out through notify on this registry.
     */
    val listeners: CallbackRegistry<ChannelEventListener> = CallbackRegistry()
    /**
     * Rows in display order, indexed by position in getItemViewType, onBindViewHolder and
     * getChannelAt; only submitList replaces its contents.
     */
    val entries: ArrayList<ESChatChannel> = ArrayList()
    /**
     * Maps a channel's entry.id to its row in entries; it must be rebuilt whenever entries
     * changes, or updateChannel refreshes the wrong row.
     */
    val channelPositions: HashMap<Int, Int> = HashMap()
    /**
     * When null, emergency Tx and Rx buttons get no touch listener installed.
     */
    var touchListenerFactory: TouchListenerFactory? = null
    var listManagementListener: ListManagementListener? = null

    /**
     * Channel and row for which a context menu was last created; it starts as a null channel at
     * position -1 until the first menu opens.
     */
    var contextMenuTarget: ContextItem<ESChatChannel> = ContextItem(null, -1)

    /**
     * queued is tested before mailFlag, so an entry with both flags set renders as a divider.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            entries[position].queued -> ViewType.DIVIDER.ordinal
            entries[position].mailFlag -> ViewType.SEARCH_RESULT.ordinal
            else -> ViewType.GROUP_ENTRY.ordinal
        }
    }

    /**
     * The view-type integers are these constants' ordinals, used both here and in
     * onCreateViewHolder, so reordering the constants renumbers the types on both sides.
     */
    @Keep
    enum class ViewType {
        DIVIDER,
        SEARCH_RESULT,
        GROUP_ENTRY,
    }

    /**
     * Every holder built by onCreateViewHolder extends ChannelListViewHolderBase, and the single
     * branch below binds every type the same way; the per-type behaviour comes from the overridden
     * bindChannel.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ChannelListViewHolderBase

        when (getItemViewType(position)) {
            else -> {
                val channel = entries[position]
                h.bindChannel(channel)
            }
        }
    }

    /**
     * Any viewType other than the divider and search-result ordinals produces a group entry row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.DIVIDER.ordinal -> DividerViewHolder(ListDividerItemBinding.inflate(LayoutInflater.from(parent.context), parent))
            ViewType.SEARCH_RESULT.ordinal -> SearchResultViewHolder(SearchItemBindingBase.inflate(LayoutInflater.from(parent.context), parent))
            else -> GroupEntryViewHolder(GroupItemBaseBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun getItemCount(): Int = entries.size

    /**
     * Ids that are not in channelPositions are ignored after logging, and no row is refreshed.
     */
    fun updateChannel(channelId: Int) {
        Debugger.v("CHLA", "Update channel id=$channelId")

        channelPositions[channelId]?.let {
            notifyItemChanged(it)
        }
    }

    /**
     * When sortByNumber is off, or there is at most one entry, row order is the iteration order of
     * sourceList. Each value goes through copy() before it is stored.
     */
    fun setChannels(sourceList: Map<Int, ESChatChannel>) {
        Debugger.v("CHLA", "setListDataUnsorted")

        val newList = ArrayList<ESChatChannel>()

        // For example, five channels of which two have emergencyFlag set give three rows when
        // filterHidden is true.
        if (filterHidden) {
            sourceList
                .filterValues { !it.emergencyFlag }
                .mapTo(newList) { e -> e.value.copy() }
        } else {
            sourceList.mapTo(newList) { e -> e.value.copy() }
        }

        if (sortByNumber && newList.size > 1) {
            newList.sortWith(ChannelNumberComparator())
        }

        submitList(entries, newList)
    }

    /**
     * The diff is computed before entries is cleared, which matters because callers pass entries
     * itself as old; clearing first would empty both lists and the diff would see no old rows.
     */
    fun submitList(old: ArrayList<ESChatChannel>, new: ArrayList<ESChatChannel>) {
        val result = DiffUtil.calculateDiff(
            ChatChannelDiffCallback(
                old,
                new,
                channelStateSource,
            )
        )

        entries.clear()
        entries.addAll(new)
        // The index is rebuilt before the RecyclerView is told of the changes, so it already
        // matches the new rows when rebinding starts.
        rebuildPositionIndex()
        result.dispatchUpdatesTo(this)
    }

    /**
     * Maps each channel id to its current row. Ids no longer in the list are removed. If
     * two entries share an id, the later index wins.
     */
    fun rebuildPositionIndex() {
        channelPositions.clear()
        entries.forEachIndexed {
            idx, chan -> channelPositions[chan.entry.id] = idx
        }
    }

    /**
     * Returns null for any index outside entries, including the -1 that adapterPosition reports
     * for a holder with no current position.
     */
    fun getChannelAt(position: Int): ESChatChannel? {
        return if (position in entries.indices) entries[position] else null
    }

    /**
     * compareValues orders null before any value, and sortWith keeps entries with equal numbers in
     * their incoming order.
     */
    class ChannelNumberComparator : Comparator<ESChatChannel> {
        override fun compare(a: ESChatChannel, b: ESChatChannel): Int {
            return compareValues(a.entry.channelNumber, b.entry.channelNumber)
        }
    }

    open inner class ChannelListViewHolderBase(val binding: ViewBinding) :
        RecyclerView.ViewHolder(binding.getRoot()), View.OnCreateContextMenuListener {

        /**
         * The position is read when the menu is created. Listeners are notified first and
         * contextMenuTarget is recorded afterwards, so during the callback it still holds the
         * previous target.
         */
        override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
            getChannelAt(adapterPosition)?.let { channel ->
                listeners.notify {
                    onChannelContextMenu(menu, channel, isSearchResult = (getItemViewType(adapterPosition) == ViewType.SEARCH_RESULT.ordinal))
                }
                contextMenuTarget = ContextItem(channel, adapterPosition)
            }
        }

        open fun bindChannel(channel: ESChatChannel) {
            binding.getRoot().setOnCreateContextMenuListener(this)
        }
    }

    /**
     * Does not call super, so divider rows bind nothing and never register a context-menu
     * listener.
     */
    inner class DividerViewHolder(divBinding: ListDividerItemBinding) : ChannelListViewHolderBase(divBinding) {
        override fun bindChannel(cha: ESChatChannel) {
        }
    }

    inner class SearchResultViewHolder(val searchBinding: SearchItemBindingBase) : ChannelListViewHolderBase(searchBinding) {

        /**
         * An empty formatted name falls back to the unknown string, and the click listeners are
         * replaced on each bind.
         */
        override fun bindChannel(channel: ESChatChannel) {
            super.bindChannel(channel)

            val entry = channel.entry
            searchBinding.resultText.text = ContactNameFormatter.format(entry).ifEmpty {
                searchBinding.root.context.getString(R.string.unknown)
            }

            searchBinding.rootLayout.setOnClickListener { _ ->
                listeners.notify { onSearchResultClick(channel) }
            }

            searchBinding.searchButton.setOnClickListener { _ ->
                listeners.notify { onChannelIconClick(channel) }
            }
        }
    }

    inner class GroupEntryViewHolder(val groupBinding: GroupItemBaseBinding) : ChannelListViewHolderBase(groupBinding) {

        override fun bindChannel(channel: ESChatChannel) {
            super.bindChannel(channel)

            val entry = channel.entry
            groupBinding.run {
                // Only the dark case sets a background; otherwise the row keeps its layout
                // default.
                if (darkBackground)
                    rowView.setBackgroundColor(rowView.context.getColor(R.color.black))
                rowView.setOnClickListener { _ ->
                    listeners.notify { onGroupEntryClick(channel) }
                }

                nameText.text = ContactNameFormatter.format(entry).ifEmpty {
                    root.context.getString(R.string.unknown)
                }

                typeIcon.run {
                    setImageResource(channel.typeIcon)
                    // The tag stores the drawable resource id so it can be read back from the
                    // view; the Tx button's contentDescription below relies on this.
                    tag = channel.typeIcon
                }

                mailIcon.run {
                    // When not listening, the icon is cleared and made INVISIBLE, so it still
                    // takes up its space in the row.
                    if (channel.listening) {
                        setImageResource(channel.mailIcon)
                        visibility = View.VISIBLE
                        tag = channel.mailIcon
                        setOnClickListener { _ ->
                            listeners.notify { onChannelIconClick(channel) }
                        }
                    } else {
                        setImageResource(0)
                        visibility = View.INVISIBLE
                    }
                }

                // Status line
                statusText.run {
                    text = rowView.context.getString(channel.statusText)
                    setTextColor(rowView.context.getColor(channel.statusColor))
                }

                // Indicator
                indicatorView.run {
                    background = ContextCompat.getDrawable(context, channel.indicatorIcon)
                    tag = channel.indicatorIcon
                }

                // Highlight view
                highlightView.run {
                    isEnabled = !channel.highlighted
                    visibility = if (channel.highlighted) View.VISIBLE else View.GONE
                }

                // Rx button
                rxButton.run {
                    Debugger.sv("GLA", "bind name=${entry.name} type=${entry.groupType} large=${entry.largeGroup} rx=${channel.rx}")

                    // The Rx button is hidden in SINGLE_CHANNEL_MODE. Otherwise it is disabled
                    // only when rx is INITIATE_ONLY and no call is active; for example,
                    // INITIATE_ONLY with an active call stays enabled.
                    if (channel.rx == ESChatChannel.RxState.SINGLE_CHANNEL_MODE)
                        visibility = View.GONE
                    else {
                        visibility = View.VISIBLE
                        isEnabled = channel.rx != ESChatChannel.RxState.INITIATE_ONLY || channel.isCallActive
                        background = AppCompatResources.getDrawable(context, channel.rxIcon)
                        tag = channel.rxIcon
                        // The alert drawable gets a fixed emergency description; any other icon is
                        // described by the name of the rx state.
                        contentDescription = if (channel.rxIcon == R.drawable.alert) root.context.getString(R.string.appium_rx_emergency) else channel.rx.name
                        installTouchListener(this, channel)
                        setOnClickListener { _ ->
                            listeners.notify { onRxButtonClick(channel) }
                        }
                    }
                }

                // Single channel view
                singleChannelView.run {
                    isEnabled = !channel.singleChannel
                    visibility = if (channel.singleChannel) View.VISIBLE else View.GONE
                }

                // Transmit button
                txButton.run {
                    // An active emergency forces the Tx button on and installs the emergency touch
                    // listener. Otherwise any touch listener is removed and canStartCall decides.
                    isEnabled = when {
                        // installTouchListener checks call?.isEmergencyActive rather than the
                        // channel's own flag, so it can still clear the listener here.
                        channel.isEmergencyActive -> let {
                            installTouchListener(this, channel)
                            true
                        }
                        else -> let {
                            setOnTouchListener(null)
                            channel.canStartCall()
                        }
                    }
                    // Focusability follows the enabled state, so a disabled Tx button cannot take
                    // focus.
                    isFocusable = isEnabled
                    Debugger.s("CHLA", "bind name=${entry.name},isEnabled=($isEnabled)")
                    background = AppCompatResources.getDrawable(context, channel.txIcon)
                    tag = channel.txIcon
                    // Reads the tag set two lines above to pick between the fixed disabled
                    // description and the name of the tx state.
                    contentDescription = if (txButton.tag == R.drawable.tx_disabled_grey) root.context.getString(R.string.appium_tx_disabled) else channel.tx.name
                    // A click listener is set only when the button is enabled.
                    if (isEnabled) {
                        setOnClickListener { _ ->
                            listeners.notify { onTxButtonClick(channel) }
                        }
                    }
                }
            }
        }

        // Installs the factory's touch listener only while the channel's call is in emergency state.
        fun installTouchListener(button: ImageButton, maybeEmergencyCall: ESChatChannel) {
            // A null call counts as not in emergency and clears the listener. If
            // touchListenerFactory is null or returns null, the button keeps whatever touch
            // listener it already had.
            if (maybeEmergencyCall.call?.isEmergencyActive == true) {
                touchListenerFactory?.createTouchListener(maybeEmergencyCall)?.let { listener ->
                    button.setOnTouchListener(listener)
                }
            } else {
                button.setOnTouchListener(null)
            }
        }
    }

    /**
     * Callbacks for list-management events, held in listManagementListener.
     */
    interface ListManagementListener {
        fun onRefresh()
        fun onListEntryUpdated(entry: ListManagementResponse.LmEntry)
        fun onSelectionCleared()
    }

    /**
     * Implemented by the adapter's owner to receive every user interaction raised by the rows.
     */
    interface ChannelEventListener {
        fun onSearchResultClick(channel: ESChatChannel)
        fun onGroupEntryClick(channel: ESChatChannel)
        fun onTxButtonClick(channel: ESChatChannel)
        fun onRxButtonClick(channel: ESChatChannel)
        fun onChannelIconClick(channel: ESChatChannel)
        fun onChannelContextMenu(menu: ContextMenu?, channel: ESChatChannel, isSearchResult: Boolean)
    }

    /**
     * Supplies the touch listener for emergency Tx and Rx buttons; it may return null, in which
     * case nothing is installed.
     */
    interface TouchListenerFactory {
        fun createTouchListener(maybeEmergencyCall: ESChatChannel): EmergencyLongPressListener?
    }
}
