/*
 * Backs a RecyclerView list of contact rows, search-result rows and dividers, all held in one list
 * of chat contact items. Each item's divider and search-result flags pick a view type, which picks
 * one of three view holders that draw the item. Favorite toggles go to the host Listener, while
 * search-result selection and context-menu requests go out through two callback registries. New
 * data comes in through replaceEntries, which diffs the old list against a copy of the new one,
 * swaps the contents, and then sends fine-grained change notifications.
 */
package com.milalia.eptt.android.adapter

import android.content.Context
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.callevent.ChatContactItem
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.Presence
import com.syscom.eptt.android.R
import contacts.ContactListHost
import app.call3.CoreFacade
import app.binding.ContactItemBinding
import app.binding.ListDividerItemBinding
import app.binding.SearchItemBindingBase
import app.diff.ContactDiffCallback
import app.dynamite.ContactNameFormatter
import androidx.viewbinding.ViewBinding
import app.ui2.StatusIconMapper
import util.CallbackRegistry

/**
 * Provide views for a RecyclerView containing contact entries, search results and dividers.
 */
class ContactListAdapter(val listener: Listener, val displayMode: Int)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The contact-row holder uses getPresenceText to tag the presence icon. Presence values that
     * match none of the named cases, for example a code added later, get the Unknown tag.
     */
    companion object {
        /** Returns the tag text for a presence value. */
        fun getPresenceText(ctx: Context, presence: Int): String = when (presence) {
            // Each named presence maps to its own tag string, and any other value gives the
            // Unknown tag.
            Presence.UNAVAILABLE -> ctx.resources.getString(R.string.tag_presence_Unavailable)
            Presence.AVAILABLE -> ctx.resources.getString(R.string.tag_presence_Available)
            Presence.IN_CALL -> ctx.resources.getString(R.string.tag_presence_InCall)
            Presence.DND -> ctx.resources.getString(R.string.tag_presence_DnD)
            Presence.NOT_RESPONDING -> ctx.resources.getString(R.string.tag_presence_NotResponding)
            Presence.SILENT -> ctx.resources.getString(R.string.tag_presence_Silent)
            Presence.URGENT_COMM_ONLY -> ctx.resources.getString(R.string.tag_presence_UrgentCommOnly)
            Presence.CIRCUIT_CALL -> ctx.resources.getString(R.string.tag_presence_CircuitCall)
            Presence.SIGNED_OUT -> ctx.resources.getString(R.string.tag_presence_SignedOut)
            else -> ctx.resources.getString(R.string.tag_presence_Unknown)
        }
    }

    /**
     * Callbacks into the host screen. The shown code calls showToast, isFavoriteLocked and
     * setFavorite, all from the contact-row holder's favorite star.
     */
    interface Listener {
        fun showToast(messageResId: Int)
        fun onSearchModeChanged(swipeRefreshLayout: Boolean)
        fun isFavoriteLocked(entry: ContactList.Entry): Boolean
        fun setFavorite(entry: ContactList.Entry, favorite: Boolean)
    }

    /**
     * Registered through actionNotifier. A search result's button calls onContactSelected and then
     * onListRefreshed on every registered listener, in that order.
     */
    interface ActionListener {
        fun onListRefreshed()
        fun onContactSelected(contactEntry: ContactList.Entry)
        fun onRefresh()
    }

    /**
     * View-type ints are these constants' ordinals: DIVIDER 0, SEARCH_RESULT 1, CONTACT_ENTRY 2,
     * UNKNOWN 3. getItemViewType, onCreateViewHolder and the context-menu search check all compare
     * ordinals, so they stay consistent if the constants are reordered.
     */
    @Keep
    enum class ViewType { DIVIDER, SEARCH_RESULT, CONTACT_ENTRY, UNKNOWN }

    /**
     * Gets the menu, the long-pressed entry, every currently selected entry, and whether the
     * pressed row is a search result.
     */
    fun interface ContextMenuListener {
        fun showContextMenu(
            menu: android.view.ContextMenu?,
            contactEntry: ContactList.Entry,
            selectedEntries: ArrayList<ContactList.Entry>,
            isSearchResult: Boolean,
        )
    }

    var itemHelper: ContactListHost? = null
    /**
     * Registries that broadcast to any number of listeners; the adapter itself never registers
     * one.
     */
    val actionNotifier = CallbackRegistry<ActionListener>()
    val contextMenuNotifier = CallbackRegistry<ContextMenuListener>()
    /**
     * Backing list indexed by adapter position. getItemCount, getItemViewType, getItemId and all
     * holders read it directly.
     */
    val entries: ArrayList<ChatContactItem> = ArrayList()
    var selectedPositions: ArrayList<Int?> = ArrayList()

    /**
     * Shared by all three row types, so every row gets the same tap behaviour and the same
     * long-press context menu.
     */
    open inner class ContactListViewHolderBase(holder: ViewBinding) :
        RecyclerView.ViewHolder(holder.root), View.OnCreateContextMenuListener {
        init {
            // Tapping a row toggles its selection (ContactClickListener kind 2), which ends by asking
            // action listeners to refresh. Search results add their own button action in bind.
            holder.root.setOnClickListener(ContactClickListener(this, this@ContactListAdapter, 2))
            holder.root.setOnCreateContextMenuListener(this)
        }

        open fun bind(chatContactItem: ChatContactItem) { }

        override fun onCreateContextMenu(
            menu: android.view.ContextMenu?,
            v: View?,
            menuInfo: android.view.ContextMenu.ContextMenuInfo?,
        ) {
            // bindingAdapterPosition can be -1 while the holder is detached or an update is
            // pending. The range check makes the menu do nothing in that case.
            val position = bindingAdapterPosition
            val item = if (position in 0..<entries.size) entries[position] else null
            if (null != item) {
                contextMenuNotifier.notify {
                    showContextMenu(
                        menu,
                        item.contactEntry,
                        entries.filter(ChatContactItem::selected)
                            .map(ChatContactItem::contactEntry) as ArrayList<ContactList.Entry>,
                        getItemViewType(bindingAdapterPosition) == ViewType.SEARCH_RESULT.ordinal,
                    )
                }
            }
        }
    }

    /**
     * Holder for a normal contact row: name, presence icon and favorite star.
     */
    internal inner class ContactListViewHolderContactListItem(
        private val binding: ContactItemBinding,
    ) : ContactListViewHolderBase(binding) {
        /**
         * Read again from the current position on each access, so it follows list changes that
         * happened after bind. It is null when the position is invalid.
         */
        private val currentItem: ChatContactItem?
            get() {
                val valid = bindingAdapterPosition in 0..<entries.size
                return if (valid) entries[bindingAdapterPosition] else null
            }

        /**
         * The lock is checked on the item captured at bind, but the toggle acts on the item now at
         * this position. The toast is shown before setFavorite, and the new value is always the
         * opposite of the current favorite flag.
         */
        private fun onFavoriteClicked(item: ChatContactItem) {
            // Locked entries (the default callee) are not toggled
            if (listener.isFavoriteLocked(item.contactEntry)) return

            currentItem?.let {
                if (it.contactEntry.favorite) {
                    listener.showToast(R.string.removing_favorite)
                    listener.setFavorite(it.contactEntry, false)
                } else {
                    listener.showToast(R.string.adding_favorite)
                    listener.setFavorite(it.contactEntry, true)
                }
            }
        }

        /**
         * Unlike the base version, this copies the selected entries into a new ArrayList. When the
         * position is invalid the notify loop still runs but calls no listener.
         */
        override fun onCreateContextMenu(
            menu: android.view.ContextMenu?,
            v: View?,
            menuInfo: android.view.ContextMenu.ContextMenuInfo?,
        ) {
            val item = currentItem?.contactEntry
            contextMenuNotifier.notify {
                if (null != item) {
                    showContextMenu(
                        menu,
                        item,
                        ArrayList(entries.filter(ChatContactItem::selected).map(ChatContactItem::contactEntry)),
                        getItemViewType(bindingAdapterPosition) == ViewType.SEARCH_RESULT.ordinal
                    )
                }
            }
        }

        override fun bind(item: ChatContactItem) {
            // Update by presence and favorite status.
            binding.usernameText.text = ContactNameFormatter.getDisplayName(item.contactEntry, false).ifEmpty {
                binding.root.context.getString(R.string.unknown)
            }
            // Set again on every bind because holders are recycled; otherwise the lambda would
            // keep the item from an earlier binding.
            binding.favoriteStar.setOnClickListener { onFavoriteClicked(item) }
            binding.root.isSelected = item.selected

            item.contactEntry.let { contactEntry ->
                when {
                    // Precedence is blocked, then presence, then radio. A blocked contact with
                    // presence AVAILABLE still gets the blocked icon. IN_CALL shows its status
                    // icon even when hasPresence is false.
                    contactEntry.blocked -> {
                        binding.presenceIcon.setBackgroundResource(R.drawable.user_blocked)
                        setTagIfNotNull(
                            binding.presenceIcon,
                            binding.root.context.resources.getString(R.string.tag_presence_Blocked),
                        )
                    }
                    contactEntry.hasPresence || contactEntry.presence == Presence.IN_CALL -> {
                        StatusIconMapper.instance.setStatusIcon(
                            binding.presenceIcon,
                            contactEntry.presence,
                        )
                        binding.presenceIcon.let {
                            setTagIfNotNull(
                                it,
                                getPresenceText(binding.root.context, contactEntry.presence),
                            )
                        }
                    }
                    else -> {
                        binding.presenceIcon.setBackgroundResource(R.drawable.user_blue)
                        setTagIfNotNull(
                            binding.presenceIcon,
                            binding.root.context.resources.getString(R.string.tag_presence_Radio),
                        )
                    }
                }
            }
            // Display modes of 3 and above show a live star. Lower modes draw a transparent star
            // tagged as empty, but the star's click listener is still set.
            if (displayMode >= 3) {
                // Only INVISIBLE is switched back to VISIBLE; a star set to GONE stays hidden.
                if (binding.favoriteStar.visibility == View.INVISIBLE) {
                    binding.favoriteStar.visibility = View.VISIBLE
                }
                when {
                    // A locked default callee wins over the favorite flag, so a locked favorite
                    // shows the default-callee star.
                    listener.isFavoriteLocked(item.contactEntry) -> {
                        binding.favoriteStar.tag =
                            binding.root.context.resources.getString(R.string.tag_favStar_DefaultCallee)
                        binding.favoriteStar.setImageResource(R.drawable.ic_star_default_callee)
                    }
                    item.contactEntry.favorite -> {
                        binding.favoriteStar.tag =
                            binding.root.context.resources.getString(R.string.tag_favStar_Full)
                        binding.favoriteStar.setImageResource(R.drawable.ic_star_full)
                    }
                    else -> {
                        binding.favoriteStar.tag =
                            binding.root.context.resources.getString(R.string.tag_favStar_Empty)
                        binding.favoriteStar.setImageResource(R.drawable.ic_star_empty)
                    }
                }
            } else {
                binding.favoriteStar.tag = binding.root.context.resources.getString(R.string.tag_favStar_Empty)
                binding.favoriteStar.setImageResource(R.drawable.ic_star_transparent)
            }
        }

        internal fun setTagIfNotNull(view: ImageView?, tag: String) {
            view?.let { it.tag = tag }
        }
    }

    /**
     * Dividers have no data to draw, but they still get the base click and context-menu wiring.
     */
    internal inner class DividerViewHolder(binding: ListDividerItemBinding) : ContactListViewHolderBase(binding) {
        override fun bind(item: ChatContactItem) { }
    }

    internal inner class SearchResultViewHolder(private val binding: SearchItemBindingBase) :
        ContactListViewHolderBase(binding) {

        override fun bind(item: ChatContactItem) {
            // Search rows show selection with the activated state, while contact rows use the
            // selected state.
            binding.rootLayout.isActivated = item.selected
            binding.resultText.text = ContactNameFormatter.getDisplayName(item.contactEntry, false).run {
                ifEmpty { binding.root.context.getString(R.string.unknown) }
            }
            // Notify action listeners that this search result has been selected
            binding.searchButton.setOnClickListener {
                actionNotifier.notify {
                    onContactSelected(item.contactEntry)
                    onListRefreshed()
                }
            }
        }
    }

    /**
     * Returns the contact id widened to Long, or -1 when the position is out of range.
     */
    override fun getItemId(position: Int): Long = if (position in entries.indices) {
        entries[position].contactEntry.id.toLong()
    } else {
        -1
    }

    /**
     * The divider flag is checked before the search-result flag, so an item with both flags
     * becomes DIVIDER (0). Positions outside the list give UNKNOWN (3).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position in entries.indices) {
            when {
                entries[position].divider -> ViewType.DIVIDER.ordinal
                entries[position].searchResult -> ViewType.SEARCH_RESULT.ordinal
                else -> ViewType.CONTACT_ENTRY.ordinal
            }
        } else {
            ViewType.UNKNOWN.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because every holder made in onCreateViewHolder extends
        // ContactListViewHolderBase. entries[position] throws if the position is past the end of
        // the list.
        val base = holder as ContactListViewHolderBase
        getItemViewType(position)
        base.bind(entries[position])
    }

    /**
     * UNKNOWN falls through to the contact-row layout along with CONTACT_ENTRY.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        ViewType.DIVIDER.ordinal -> DividerViewHolder(ListDividerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        ViewType.SEARCH_RESULT.ordinal -> SearchResultViewHolder(SearchItemBindingBase.inflate(LayoutInflater.from(parent.context), parent, false))
        else -> ContactListViewHolderContactListItem(ContactItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Matches on contact id. A non-empty list without the id gives -1 from indexOfFirst, while an
     * empty list gives 0, so callers cannot treat 0 as a sure match.
     */
    fun indexOfContact(contactEntry: ContactList.Entry): Int {
        entries.takeUnless(List<ChatContactItem>::isEmpty)?.run {
            return indexOfFirst { it.contactEntry.id == contactEntry.id }
        } ?: run {
            return 0 // An empty list yields position 0.
        }
    }

    /** Checks if at least one item in this adapter is selected */
    fun hasSelectedEntries(): Boolean = entries.any(ChatContactItem::selected)

    /***
     * Replace entries in this adapter with an updated set of entries,
     * reusing the DiffUtil results
     */
    fun replaceEntries(newList: ArrayList<ChatContactItem>, comparator: CoreFacade) {
        // Builds a new ArrayList from the copied items, so the adapter never holds the caller's
        // list object.
        val newEntries = ArrayList<ChatContactItem>().apply { addAll(newList.map(ChatContactItem::copy)) }
        val diffCallback = ContactDiffCallback(entries, newEntries, comparator)
        // The diff has to be calculated while entries still holds the old items, because the
        // callback was given this same list. Clearing it first would diff against an empty list.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        entries.clear()
        entries.addAll(newEntries)
        // Dispatched only after the swap, so the RecyclerView sees the new contents when it
        // rebinds the changed positions.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = entries.size
}
