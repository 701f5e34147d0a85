/*
 * Click handler shared by several list rows: kind chooses the action, and owner and target hold
 * the objects that action needs, cast on each click. Kind 0 reports a chosen image attachment, 1
 * an audio path choice and 2 a channel search result. Kind 3 toggles a contact's selection in a
 * ContactsAdapter, 4 counts taps on the about screen, and any other kind passes a message's image
 * string to a view holder callback. An owner or target of the wrong type for the kind throws
 * ClassCastException at click time rather than at construction.
 */
package com.milalia.eptt.android.adapter;

import android.net.Uri;
import android.view.View;

import app.callevent.ChatContactItem;
import app.contacts.AttachmentAdapter;
import app.contacts.ContactsAdapter;
import app.adapter.holder.SendSummaryViewHolder;
import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.messaging.ChatMessage;

import com.milalia.eptt.android.PttAppMain;
import com.milalia.eptt.android.domain.audiopath.AudioPath;
import com.milalia.eptt.android.fragment.AboutFragment;
import com.milalia.eptt.android.model.ESChatChannel;
import com.syscom.eptt.android.R;

import java.util.ArrayList;

public final class AppClickListener implements View.OnClickListener {
    /**
     * Chooses the onClick branch; every value above 4 uses the last branch.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    /**
     * Arguments are stored as given, and nothing checks their types until a click arrives.
     */
    public AppClickListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AttachmentAdapter attachmentAdapter = (AttachmentAdapter) this.owner;
                Uri image = (Uri) this.target;
                AttachmentAdapter.Listener listener = attachmentAdapter.listener;
                // A listener that was never assigned raises Kotlin's lateinit exception, so the
                // click fails loudly instead of being dropped.
                if (listener == null) {
                    throw new UninitializedPropertyAccessException("lateinit property listener has not been initialized");
                }
                listener.onImageSelected(image);
                return;
            }
            case 1: {
                AudioPathListAdapter audioPathListAdapter = (AudioPathListAdapter) this.owner;
                AudioPath path = (AudioPath) this.target;
                audioPathListAdapter.getListeners().notify(new PathSelectedAction(path));
                return;
            }
            case 2: {
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) this.owner;
                ESChatChannel channel = (ESChatChannel) this.target;
                ChannelListAdapter.ListManagementListener listManagementListener = channelListAdapter.getListManagementListener();
                // The optional list-management refresh runs before the search-result listeners are
                // told about the channel.
                if (listManagementListener != null) {
                    listManagementListener.onRefresh();
                }
                channelListAdapter.getListeners().notify(l -> { l.onSearchResultClick(channel); return Unit.INSTANCE; });
                return;
            }
            case 3: {
                ContactsAdapter.ContactViewHolder holder = (ContactsAdapter.ContactViewHolder) this.owner;
                ContactsAdapter contactsAdapter = (ContactsAdapter) this.target;
                View rowView = holder.binding.getRoot();
                // The row's look flips even when holder.getAdapterPosition() is outside entries. In that case
                // selectedEntries is unchanged, but both listener calls still run.
                rowView.setActivated(!rowView.isActivated());
                ChatContactItem item = null;
                // The position is range-checked because getAdapterPosition returns -1 while a row
                // has no position, and it may also exceed the current entries.
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < contactsAdapter.entries.size()) {
                    item = contactsAdapter.entries.get(holder.getAdapterPosition());
                }
                if (item != null) {
                    // Membership toggles, so a selected item is removed and an unselected one
                    // added; two clicks restore the previous selection.
                    if (contactsAdapter.selectedEntries.contains(item)) {
                        contactsAdapter.selectedEntries.remove(item);
                    } else {
                        contactsAdapter.selectedEntries.add(item);
                    }
                }
                ContactsAdapter.Listener listener = contactsAdapter.listener;
                if (listener != null) {
                    listener.onRefresh();
                }
                // The listener field is read again for the second call, which receives the whole
                // current selection as contact entries, in the order they were added.
                ContactsAdapter.Listener selectionListener = contactsAdapter.listener;
                if (selectionListener != null) {
                    ArrayList<ChatContactItem> selectedEntries = contactsAdapter.selectedEntries;
                    // collectionSizeOrDefault presizes the result to the selection's size, so a
                    // selection of 3 gives a list sized 3.
                    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedEntries, 10));
                    for (ChatContactItem selectedItem : selectedEntries) {
                        list.add(selectedItem.contactEntry);
                    }
                    selectionListener.onEntriesUpdated(list);
                }
                contactsAdapter.notifyItemChanged(holder.getAdapterPosition());
                return;
            }
            case 4: {
                PttAppMain app = (PttAppMain) this.owner;
                AboutFragment aboutFragment = (AboutFragment) this.target;
                // Each click adds one to the app-wide counter, and only the click that makes it
                // exactly 6 shows the message: 5 becoming 6 shows it, while 6 becoming 7 shows
                // nothing.
                app.setState(app.getState() + 1);
                if (app.getState() == 6) {
                    String message = aboutFragment.getString(R.string.auto_call_tester_activated);
                    aboutFragment.showMessage(message, 1);
                }
                return;
            }
            default: {
                SendSummaryViewHolder viewHolder = (SendSummaryViewHolder) this.owner;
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
