/*
 * Click handler whose kind picks one action, with owner and target cast to that action's types on
 * every click. Kind 0 moves an audio path row to the top, and 1 reports a channel's transmit
 * button. Kind 2 toggles a contact in a ContactListAdapter and clears entries that conflict with
 * it. Any other kind passes a message's image string to a view holder callback.
 */
package com.milalia.eptt.android.adapter;

import android.view.View;

import app.callevent.ChatContactItem;
import contacts.ContactListHost;
import app.adapter.holder.DateSeparatorViewHolder;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.messaging.ChatMessage;

import com.milalia.eptt.android.model.ESChatChannel;

import java.util.ArrayList;

public final class ContactClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public ContactClickListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AudioPathListAdapter audioPathListAdapter = (AudioPathListAdapter) this.owner;
                AudioPathListAdapter.AudioPathListViewHolder holder = (AudioPathListAdapter.AudioPathListViewHolder) this.target;
                AudioPathListAdapter.Companion.moveToTop(audioPathListAdapter, holder.getAdapterPosition());
                return;
            }
            case 1: {
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) this.owner;
                ESChatChannel channel = (ESChatChannel) this.target;
                channelListAdapter.getListeners().notify(l -> { l.onTxButtonClick(channel); return Unit.INSTANCE; });
                return;
            }
            case 2: {
                ContactListAdapter.ContactListViewHolderBase holder = (ContactListAdapter.ContactListViewHolderBase) this.owner;
                ContactListAdapter contactListAdapter = (ContactListAdapter) this.target;
                // The click is ignored when the position is -1, lies beyond entries, or points at
                // a divider row.
                if (holder.getAdapterPosition() > -1 && holder.getAdapterPosition() < contactListAdapter.getEntries().size() && !contactListAdapter.getEntries().get(holder.getAdapterPosition()).divider) {
                    ChatContactItem item = contactListAdapter.getEntries().get(holder.getAdapterPosition());
                    // The selected flag is flipped in place, and its new value decides whether the
                    // host hears onContactClick or onItemRemoved.
                    boolean selected = item.selected ^= true;
                    ContactListHost actionListener = contactListAdapter.getItemHelper();
                    if (actionListener != null) {
                        if (selected) {
                            actionListener.onContactClick(item);
                        } else {
                            actionListener.onItemRemoved(item);
                        }
                    }
                    contactListAdapter.notifyItemChanged(holder.getAdapterPosition());
                    // Entries that may not stay selected together with the toggled one
                    ArrayList<ChatContactItem> entries = contactListAdapter.getEntries();
                    ArrayList<ChatContactItem> conflicting = new ArrayList<>();
                    for (ChatContactItem other : entries) {
                        // If the toggled item is a search result, every selected entry conflicts;
                        // otherwise every search-result entry conflicts, selected or not. Toggling
                        // search result 7 while regular contacts 3 and 4 are selected deselects 3
                        // and 4 and reports each as removed.
                        if (item.searchResult ? other.selected : other.searchResult) {
                            conflicting.add(other);
                        }
                    }
                    for (ChatContactItem other : conflicting) {
                        // Entries sharing the toggled item's contact id are skipped, so the
                        // toggled item keeps the state it was just given.
                        if (other.contactEntry.id != item.contactEntry.id) {
                            other.selected = false;
                            ContactListHost otherActionListener = contactListAdapter.getItemHelper();
                            if (otherActionListener != null) {
                                otherActionListener.onItemRemoved(other);
                            }
                            // The other row's position is found from its contact entry, since its
                            // place in conflicting differs from its place in entries.
                            contactListAdapter.notifyItemChanged(contactListAdapter.indexOfContact(other.contactEntry));
                        }
                    }
                    ContactListAdapter.Listener listener = contactListAdapter.getListener();
                    ArrayList<ChatContactItem> entriesIn = contactListAdapter.getEntries();
                    ArrayList<ChatContactItem> selectedItems = new ArrayList<>();
                    for (ChatContactItem entry : entriesIn) {
                        if (entry.selected) {
                            selectedItems.add(entry);
                        }
                    }
                    ArrayList selectedContacts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
                    for (ChatContactItem entry : selectedItems) {
                        selectedContacts.add(entry.contactEntry);
                    }
                    // The listener learns whether any entry is still selected once conflicts are
                    // cleared; for example, no selected entries gives false.
                    listener.onSearchModeChanged(!new ArrayList<>(selectedContacts).isEmpty());
                    // Action listeners are asked to refresh last, after every row update.
                    contactListAdapter.getActionNotifier().notify(l -> { l.onRefresh(); return Unit.INSTANCE; });
                }
                return;
            }
            default: {
                DateSeparatorViewHolder viewHolder = (DateSeparatorViewHolder) this.owner;
                ChatMessage message = (ChatMessage) this.target;
                Function1<String, Unit> onClick = viewHolder.onClick;
                String image = message.image;
                // A message without an image passes an empty string, so the callback never
                // receives null.
                onClick.invoke(image == null ? "" : image);
                return;
            }
        }
    }
}
