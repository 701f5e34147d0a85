/*
 * Feeds a RecyclerView from a list of ContactEntry items, choosing one of two row layouts by
 * comparing each entry's senderUid with the user id read once from the configuration at
 * construction. On bind it takes the entry's contextInfo timestamp as a conversation id. It asks
 * the ContextPositionStore for that conversation's position, unread count and new-message count,
 * packs them into a ContactStatus, and passes the entry and status to the sent or received holder.
 * Each bind also installs a click listener and a long-click listener, and the latter records the
 * entry and position in pendingLongPress. The adapter's methods are synchronized on the adapter,
 * and both holder types receive the same items list object the adapter uses.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.holder.ReceivedMessageViewHolder;
import app.adapter.holder.SentMessageViewHolder;
import app.binding.ContactItemBaseBinding;
import app.binding.SentMessageSummaryBaseBinding;
import app.call3.ContextPositionStore;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.contextmenu.ContextItem;
import app.format.TimeFormatter;
import app.privaren.KeyTiming;
import app.messaging.ContactEntry;
import app.status.ContactStatus;
import app.util.CommonUtils;

import com.milalia.eptt.android.adapter.DispatchingClickListener;
import com.milalia.eptt.android.contextmenus.handler.MessageContextMenuHandler;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;

public final class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final TimeFormatter dateFormatter;
    public final MessageContextMenuHandler contextMenuHandler;
    public final Context context;
    public final ContextPositionStore conversationUseCase;
    public final GroupListController groupUseCase;
    public final ContactListUseCase contactListUseCase;
    /**
     * Null when the configuration is null; the value is captured once, so a user id set later in
     * the configuration is not seen here.
     */
    public final Integer currentUserId;
    /**
     * Last long-pressed entry with its bind-time position, written by MessageLongClickListener;
     * starts as a pair with no entry and position -1.
     */
    public ContextItem<ContactEntry> pendingLongPress;
    public ActionListener callbacks;
    /**
     * Backing list; getItems returns this same object and onCreateViewHolder passes it to every
     * holder, so edits through any of them are seen by all.
     */
    public ArrayList<ContactEntry> items;

    public MessageListAdapter(CoreFacade commonUseCase, TimeFormatter dateFormatter, MessageContextMenuHandler contextMenuHandler, Context context, ContextPositionStore convThreadUsc, GroupListController grpUsc, ContactListUseCase contListUsc) {
        super();
        this.dateFormatter = dateFormatter;
        this.contextMenuHandler = contextMenuHandler;
        this.context = context;
        this.conversationUseCase = convThreadUsc;
        this.groupUseCase = grpUsc;
        this.contactListUseCase = contListUsc;
        Configuration cfg = commonUseCase.getConfiguration();
        Integer id = cfg == null ? null : cfg.userId;
        this.currentUserId = id;
        this.pendingLongPress = new ContextItem<ContactEntry>(null, -1);
        this.items = new ArrayList<ContactEntry>();
    }

    // 1 for messages of the current user, 2 for all others
    @Override
    public final synchronized int getItemViewType(int position) {
        // getItem yields null for an out-of-range position, so both ids can be null here. Example:
        // with currentUserId 7, an entry from sender 7 gets type 1 and one from sender 9 gets type
        // 2.
        ContactEntry entry = this.getItem(position);
        Integer userId = entry == null ? null : entry.senderUid;
        Integer userId2 = this.currentUserId;
        if (!CommonUtils.equalsNullable(userId, userId2)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public final synchronized void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactEntry contact = this.getItem(position);
        // ctxId stays null when the entry, its contextInfo or its timestamp is missing, or when
        // the timestamp equals -1.
        Long ctxId = null;
        KeyTiming kt = contact == null ? null : contact.contextInfo;
        Long callctxId = kt == null ? null : kt.timestamp;
        // -1 marks an entry without a conversation id
        if (callctxId == null || callctxId.longValue() != -1L) {
            ctxId = callctxId;
        }

        // These -1 defaults reach ContactStatus unchanged when there is no conversation id.
        int callpos = -1;
        int unreadCount = -1;
        int lastReadPos = -1;
        if (ctxId != null) {
                long id = ctxId;
                callpos = this.conversationUseCase.getContextPosition(id);
                unreadCount = this.conversationUseCase.getUnreadCount(id);
                lastReadPos = this.conversationUseCase.getNewMessageCount(id);
            }
        // Constructor order is position, then the getNewMessageCount result held in lastReadPos,
        // then the unread count.
        ContactStatus status = new ContactStatus(
                callpos,
                lastReadPos,
                unreadCount);
        Debugger.i("MESSLA", String.valueOf(status));
        // Listeners are replaced on every bind so a recycled row never acts on the entry it showed
        // before.
        holder.itemView.setOnClickListener(new DispatchingClickListener(contact, this, 4));
        // The holder's own view type decides the cast, matching the type it was created for; any
        // other type binds nothing but still gets both listeners.
        switch(holder.getItemViewType()) {
            case 1: ((SentMessageViewHolder)holder).bindSent(contact, status);
                    break;
            case 2: ((ReceivedMessageViewHolder)holder).bindReceived(contact, status);
                    break;
            default:
                    break;
        }
        // The listener keeps the position as of this bind, not the holder's current adapter
        // position.
        holder.itemView.setOnLongClickListener(new MessageLongClickListener(this, contact, position));
    }

    @Override
    public final synchronized RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ArrayList<ContactEntry> list = this.getItems();
        switch(type) {
            case 1: {
                // attachToParent is false because RecyclerView adds the row view itself; the
                // trailing null leaves the default binding component in use.
                SentMessageSummaryBaseBinding binding =
                        (SentMessageSummaryBaseBinding) DataBindingUtil.inflate(
                                inflater,
                                R.layout.message_list_row_send,
                                parent,
                                false,
                                null);
                TimeFormatter dateFormatter = this.dateFormatter;
                Integer currentUserId = this.currentUserId;
                Context context = this.context;
                return
                        new SentMessageViewHolder(
                                binding,
                                dateFormatter,
                                currentUserId,
                                list,
                                context,
                                this.contextMenuHandler,
                                this.groupUseCase,
                                this.contactListUseCase);
            }
            case 2: {
                ContactItemBaseBinding binding =
                        (ContactItemBaseBinding) DataBindingUtil.inflate(
                                inflater,
                                R.layout.message_list_row_rx,
                                parent,
                                false,
                                null);
                return
                        new ReceivedMessageViewHolder(
                                binding,
                                this.dateFormatter,
                                this.currentUserId,
                                this.contextMenuHandler,
                                list,
                                this.groupUseCase,
                                this.contactListUseCase,
                                this.context);
            }
            // getItemViewType returns only 1 or 2, so this branch is reached only when some other
            // caller passes a different type.
            default: {
                String message = this.context.getResources().getString(R.string.invalid_view_type);
                throw new IllegalArgumentException(message);
            }
        }
    }

    /**
     * Empties the shared list in place, so holders holding it see it empty too, then rebinds every
     * row.
     */
    public final synchronized void clearItems() {
        this.getItems().clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for a negative or too-large position; getItemViewType and
     * onBindViewHolder pass that null on.
     */
    public final synchronized ContactEntry getItem(int pos) {
        ArrayList<ContactEntry> list = this.getItems();
        if (pos >= 0 && pos < list.size()) {
            return list.get(pos);
        }

        return null;
    }

    @Override
    public final synchronized int getItemCount() {
        return this.getItems().size();
    }

    /**
     * Returns the live list, not a copy; callers that change it must notify the adapter
     * themselves, as clearItems does.
     */
    public final synchronized ArrayList<ContactEntry> getItems() {
        return this.items;
    }
}
