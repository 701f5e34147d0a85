/*
 * Shows contacts in a RecyclerView, one row per ChatContactItem in entries. A row is marked
 * activated when its item is also in selectedEntries. Each row gets a presence icon whose tag
 * holds a text label, and it shows the formatted contact name, or the unknown string when that
 * name is empty. Row clicks are wired once per view holder to AppClickListener kind 3, which gets
 * the holder and this adapter. Both lists are public and filled from outside, so callers must
 * notify the adapter after changing them for rows to be rebound.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.ContactItemBinding;
import app.callevent.ChatContactItem;
import app.dynamite.ContactNameFormatter;
import app.ui2.StatusIconMapper;

import com.milalia.eptt.android.adapter.AppClickListener;
import com.milalia.eptt.android.adapter.ContactListAdapter;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.Presence;
import com.syscom.eptt.android.R;

import java.util.ArrayList;
import java.util.List;

public final class ContactsAdapter extends RecyclerView.Adapter {
    public Listener listener;
    /**
     * The rows in display order; getItemCount and onBindViewHolder read it directly.
     */
    public final ArrayList<ChatContactItem> entries = new ArrayList<>();
    /**
     * Selection is tested with contains, so it depends on ChatContactItem equality; items that are
     * not also in entries have no visible effect.
     */
    public final ArrayList<ChatContactItem> selectedEntries = new ArrayList<>();

    @Override
    public final int getItemCount() {
        return entries.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        ContactItemBinding inflate = ContactItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
        return new ContactViewHolder(inflate);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        Object obj = this.entries.get(position);
        ChatContactItem entry = (ChatContactItem) obj;
        // Both branches set the state because holders are recycled: a row last bound to a selected
        // item must be cleared.
        if (this.selectedEntries.contains(entry)) {
            holder.binding.getRoot().setActivated(true);
        } else {
            holder.binding.getRoot().setActivated(false);
        }
        ContactList.Entry contactEntry = entry.contactEntry;
        // Icon precedence: blocked first; next, a contact without presence whose presence value is
        // not IN_CALL gets the radio icon; otherwise the icon mapped from presence.
        if (contactEntry.blocked) {
            ImageView imageView = holder.binding.presenceIcon;
            imageView.setBackgroundResource(R.drawable.user_blocked);
            // The tag gives the icon a text label for the blocked state.
            String string = holder.binding.getRoot().getContext().getResources().getString(R.string.tag_presence_Blocked);
            ContactViewHolder.setTagLabel(imageView, string);
        } else if (!contactEntry.hasPresence && contactEntry.presence != Presence.IN_CALL) {
            holder.binding.presenceIcon.setBackgroundResource(R.drawable.user_blue);
            ContactItemBinding itemBinding = holder.binding;
            ImageView imageView = itemBinding.presenceIcon;
            String string = itemBinding.getRoot().getContext().getResources().getString(R.string.tag_presence_Radio);
            ContactViewHolder.setTagLabel(imageView, string);
        } else {
            int presence = entry.contactEntry.presence;
            // A presence value missing from the map clears the icon background.
            Integer num = StatusIconMapper.iconByStatus.get(presence);
            if (num != null) {
                int intValue = num.intValue();
                ImageView statusIcon = holder.binding.presenceIcon;
                statusIcon.setBackgroundResource(intValue);
                // This integer tag is replaced by the presence text set below, so the icon ends up
                // with a string tag in every branch.
                statusIcon.setTag(Integer.valueOf(intValue));
            } else {
                holder.binding.presenceIcon.setBackgroundResource(0);
            }
            ContactItemBinding itemBinding2 = holder.binding;
            ImageView labelledIcon = itemBinding2.presenceIcon;
            Context context = itemBinding2.getRoot().getContext();
            // The label is looked up even when the icon map has no entry for the presence value.
            ContactViewHolder.setTagLabel(labelledIcon, ContactListAdapter.Companion.getPresenceText(context, entry.contactEntry.presence));
        }
        TextView textView = holder.binding.usernameText;
        // The false argument is passed unchanged to ContactNameFormatter; an empty result is shown
        // as the unknown string instead of a blank name.
        String formatName = ContactNameFormatter.formatName(entry.contactEntry, false);
        if (formatName.length() == 0) {
            formatName = holder.binding.getRoot().getContext().getString(R.string.unknown);
        }
        textView.setText(formatName);
    }

    public interface Listener {
        void onEntriesUpdated(List<? extends ContactList.Entry> entries);

        void onRefresh();
    }

    public final class ContactViewHolder extends RecyclerView.ViewHolder {
        public final ContactItemBinding binding;

        public ContactViewHolder(ContactItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The click listener is set once when the holder is created, not on each bind, and it
            // is given the holder and adapter rather than a particular contact.
            binding.getRoot().setOnClickListener(new AppClickListener(this, ContactsAdapter.this, 3));
        }

        /**
         * Stores str as the view's tag; a null view is ignored.
         */
        public static final void setTagLabel(ImageView imageView, String str) {
            if (imageView != null) {
                imageView.setTag(str);
            }
        }
    }

}
