/*
 * RecyclerView adapter that shows contacts with a presence icon and a formatted name, drawing a
 * row as activated when its item is in selectedEntries. Callers fill both public lists, and the
 * adapter reads them only while binding. Each view holder gets a DispatchingClickListener built
 * with kind 0 for its row clicks, and selectionListeners holds the SelectionListener callbacks.
 */
package com.milalia.eptt.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ContactItemBinding;
import util.CallbackRegistry;
import app.callevent.ChatContactItem;
import app.dynamite.ContactNameFormatter;
import app.ui2.StatusIconMapper;

import com.milalia.eptt.core.common.ContactList;
import com.syscom.eptt.android.R;

import java.util.ArrayList;

public final class ContactPresenceAdapter extends RecyclerView.Adapter {
    /**
     * Rows to show in display order; getItemCount is its size.
     */
    public final ArrayList<ChatContactItem> entries;
    /**
     * Items drawn as activated; membership is tested with contains, so ChatContactItem's equals
     * decides it.
     */
    public final ArrayList<ChatContactItem> selectedEntries;
    public final CallbackRegistry<SelectionListener> selectionListeners;

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<ChatContactItem> items);
    }

    public ContactPresenceAdapter() {
        this.entries = new ArrayList<>();
        this.selectedEntries = new ArrayList<>();
        this.selectionListeners = new CallbackRegistry<>();
    }

    @Override
    public final int getItemCount() {
        return this.entries.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ContactPresenceViewHolder contactPresenceViewHolder = (ContactPresenceViewHolder) viewHolder;
        Object obj = this.entries.get(i);
        ChatContactItem item = (ChatContactItem) obj;
        ContactItemBinding contactItemBinding = contactPresenceViewHolder.binding;
        // Activation is set on every bind because a recycled row otherwise keeps the state of its
        // previous item.
        contactItemBinding.rootLayout.setActivated(this.selectedEntries.contains(item));
        ContactList.Entry entry = item.contactEntry;
        // A blocked contact shows the blocked icon whatever its presence value.
        if (entry.blocked) {
            contactItemBinding.presenceIcon.setBackgroundResource(R.drawable.user_blocked);
            // The tag mirrors the background resource id, and is null when no icon is set.
            contactItemBinding.presenceIcon.setTag(Integer.valueOf(R.drawable.user_blocked));
        } else {
            // The presence value is looked up in StatusIconMapper.iconByStatus, which yields null
            // for an unmapped presence.
            Integer icon = StatusIconMapper.iconByStatus.get(entry.presence);
            // When the presence has no mapped icon, the background and tag are cleared so nothing
            // from a previous bind remains.
            if (icon != null) {
                int resId = icon.intValue();
                View view = contactItemBinding.presenceIcon;
                view.setBackgroundResource(resId);
                view.setTag(Integer.valueOf(resId));
            } else {
                contactItemBinding.presenceIcon.setBackgroundResource(0);
                contactItemBinding.presenceIcon.setTag(null);
            }
        }
        contactItemBinding.usernameText.setText(ContactNameFormatter.format(item.contactEntry, false));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ContactItemBinding inflate = ContactItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup);
        return new ContactPresenceViewHolder(inflate);
    }

    public final class ContactPresenceViewHolder extends RecyclerView.ViewHolder {

        public final ContactItemBinding binding;

        public ContactPresenceViewHolder(ContactItemBinding contactItemBinding) {
            super(contactItemBinding.rootLayout);
            this.binding = contactItemBinding;
            // Each holder gets its own listener, built with the holder and the outer adapter, so
            // the row can be found from the holder when clicked.
            contactItemBinding.rootLayout.setOnClickListener(new DispatchingClickListener(this, ContactPresenceAdapter.this, 0));
        }
    }
}
