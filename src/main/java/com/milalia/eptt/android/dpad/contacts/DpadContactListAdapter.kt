/*
 * Binds chat contact items to RecyclerView rows for D-pad navigation and forwards row events to
 * three callback registries. Clicks toggle an item's selected flag, notify contact listeners and
 * rebind the row. Focus changes report the focused item or null, and context menus receive the
 * current selection. Rows whose id matches focusedItemId reclaim focus when attached.
 */
package com.milalia.eptt.android.dpad.contacts

import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionListener
import app.callback.ContactMenuListener
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.Presence
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.contacts.ContactActionListener
import app.binding.ContactItemBinding
import app.dynamite.ContactNameFormatter
import app.callevent.ChatContactItem
import app.ui2.StatusIconMapper
import util.CallbackRegistry
import app.call3.CoreFacade
import app.util.CommonUtils

/**
 * A row whose id matches selectedEntry gets the callee star instead of the favorite star, but only
 * when supportsPresence holds.
 */
class DpadContactListAdapter(
    val commonUseCase: CoreFacade,
    val selectedEntry: ContactList.Entry?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val contextMenuListeners = CallbackRegistry<ContactMenuListener>()
    val contactListeners = CallbackRegistry<ContactActionListener>()
    val focusListeners = CallbackRegistry<ActionListener>()

    /**
     * Every lookup reads this list by position, so any change to it needs a matching adapter
     * notify call to keep positions in step.
     */
    var entries: ArrayList<ChatContactItem> = arrayListOf()
    
    /**
     * This value is fixed at construction from callCount; when it is false, binding hides the star
     * on every row.
     */
    val supportsPresence = commonUseCase.callCount >= 3

    var focusedItemId = -1L

    override fun getItemId(position: Int): Long {
        // Out-of-range positions give -1, which is also the value that disables focus matching.
        return entries.getOrNull(position)?.contactEntry?.id?.toLong() ?: -1L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ContactItemBinding.inflate(inflater, parent, false)
        val holder = DpadContactViewHolder(binding)
        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val dpadHolder = holder as DpadContactViewHolder
        // This runs on every attach, including when a row scrolls back into view, so the row whose
        // id equals focusedItemId requests focus again; the result of that request is only logged.
        if (focusedItemId > -1 && dpadHolder.itemId == focusedItemId) {
            val result = dpadHolder.itemView.requestFocus()
            Debugger.sv("DCLA", "onViewAttachedToWindow requestFocus focused=$result name=${dpadHolder.contact?.contactEntry?.username} itemId=${dpadHolder.itemId} pos=${dpadHolder.layoutPosition}")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = entries[position]
        val dpadHolder = holder as DpadContactViewHolder
        val binding = dpadHolder.binding
        val itemEntry = item.contactEntry

        val rawName = ContactNameFormatter.format(itemEntry, false)
        binding.usernameText.text = rawName.ifEmpty {
            holder.binding.root.context.getString(R.string.unknown)
        }

        // Without presence information a neutral icon is shown, unless the presence is IN_CALL
        if (itemEntry.blocked) {
            binding.presenceIcon.setBackgroundResource(R.drawable.user_blocked)
        } else if (!itemEntry.hasPresence && itemEntry.presence != Presence.IN_CALL) {
            binding.presenceIcon.setBackgroundResource(R.drawable.user_blue)
        } else {
            StatusIconMapper.instance.setStatusIcon(binding.presenceIcon, itemEntry.presence)
        }

        // Holders are recycled, so each branch sets the star explicitly, and the early return
        // ranks the callee star above the favorite star.
        if (supportsPresence && itemEntry.id == selectedEntry?.id) {
            dpadHolder.setFavoriteIcon(R.drawable.ic_star_default_callee)
            dpadHolder.binding.root.isSelected = item.selected
            return
        }
        if (supportsPresence && itemEntry.favorite) {
            dpadHolder.setFavoriteIcon(R.drawable.ic_star_full)
        } else {
            CommonUtils.setGone(binding.favoriteStar)
        }
        dpadHolder.binding.root.isSelected = item.selected
    }

    override fun getItemCount(): Int = entries.size

    /**
     * Items are matched by contact id, not by identity; a null item, a null id or no match returns
     * -1.
     */
    fun indexOf(item: ChatContactItem?): Int {
        for ((index, value) in entries.withIndex()) {
            val id = value.contactEntry.id
            val entryId = item?.contactEntry?.id
            if (item != null && entryId != null && id == entryId) {
                return index
            }
        }
        return -1
    }

    /**
     * Each listener finds its item through contact, which uses the holder's current adapter
     * position.
     */
    inner class DpadContactViewHolder(val binding: ContactItemBinding) :
        RecyclerView.ViewHolder(binding.root),
        View.OnCreateContextMenuListener
        , View.OnClickListener
        , View.OnFocusChangeListener {

        init {
            binding.root.setOnCreateContextMenuListener(this)
            binding.root.setOnClickListener(this@DpadContactViewHolder)
            binding.root.onFocusChangeListener = this@DpadContactViewHolder

        }

        override fun onCreateContextMenu(menu: ContextMenu, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
            val contactItem = contact ?: return
            contextMenuListeners.notify {
                val contactEntry = contactItem.contactEntry
                // The long-pressed entry is passed separately and need not be among the selected
                // items in normalSelected.
                val normalSelected = entries
                    .filter { it.selected }
                    .map { it.contactEntry }
                    .toCollection(ArrayList())
                onCreateContextMenu(menu, contactEntry, normalSelected)
            }
        }

        override fun onClick(view: View?) {
            val contactItem = contact ?: run {
                Debugger.i("DCLA", "onClick contact entry is null")
                return
            }
            // The flag is stored on the item so that rebinds keep it; selecting reports
            // onContactClick and deselecting reports onContactInfo.
            contactItem.selected = !contactItem.selected
            view?.isSelected = contactItem.selected
            contactListeners.notify {
                if (contactItem.selected) {
                    onContactClick(contactItem)
                } else {
                    onContactInfo(contactItem)
                }
            }
            this@DpadContactListAdapter.notifyItemChanged(adapterPosition)
        }

        override fun onFocusChange(view: View?, focus: Boolean) {
            // Only the contact_item view gaining focus reports an item; losing focus, or any other
            // view id, sends null.
            val clipEntry = if (view?.id == R.id.contact_item) {
                if (focus) {
                    contact
                } else null
            } else null
            focusListeners.notify {
                onEvent(clipEntry)
            }
        }

        // The item at this holder's position, or null when the position is outside the list
        val contact: ChatContactItem?
            get() = if (adapterPosition < 0 || adapterPosition >= entries.size) {
                null
            } else entries[adapterPosition]

        // Visibility is restored here because an earlier bind of this recycled holder may have
        // hidden the star.
        fun setFavoriteIcon(resId: Int) {
            val favoriteStar = binding.favoriteStar
            CommonUtils.setVisible(favoriteStar)
            favoriteStar.setBackgroundResource(resId)
        }
    }

}
