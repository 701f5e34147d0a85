/*
 * Shows one received-message row and supplies its long-press context menu. The constructor
 * registers the holder as the context-menu listener of the row's root view. When the menu opens,
 * the holder's adapter position selects an entry from the messages list passed in by the caller,
 * and that entry goes to the menu handler; the holder only reads that list and never changes it.
 * bindReceived sets the time, unread badge and new-message indicator. It then passes the text and
 * attachment icon to MessageRowText and shows the thread title that MessageRowText builds from the
 * group id and the two use cases.
 */
package app.adapter.holder;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ContactItemBaseBinding;
import app.call3.GroupListController;
import app.format.TimeFormatter;
import app.messaging.ContactEntry;
import app.status.ContactStatus;
import app.ui.text.TextInputHelper;
import app.util.CommonUtils;
import app.viewmodel.MessageToolBarTitle;

import com.milalia.eptt.android.contextmenus.handler.MessageContextMenuHandler;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import java.util.ArrayList;

public final class ReceivedMessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    public final ContactItemBaseBinding binding;

    public final TimeFormatter dateFormatter;

    /**
     * Not null-checked, unlike most constructor arguments; it is passed unchanged to
     * buildThreadTitle on every bind.
     */
    public final Integer groupId;

    public final MessageContextMenuHandler menuHandler;

    /**
     * Indexed by adapter position when the context menu opens, so it must be in the same order as
     * the rows it backs.
     */
    public final ArrayList<ContactEntry> messages;

    public final GroupListController groupUseCase;

    public final ContactListUseCase contactUseCase;

    public final Context context;
    public ReceivedMessageViewHolder(ContactItemBaseBinding binding, TimeFormatter dateFormatter, Integer groupId, MessageContextMenuHandler menuHandler, ArrayList<ContactEntry> messages, GroupListController groupUseCase, ContactListUseCase contactUseCase, Context context) {
        super(binding.getRoot());
        CommonUtils.checkNotNullParam(dateFormatter, "dateForm");
        CommonUtils.checkNotNullParam(menuHandler, "menuHandler");
        CommonUtils.checkNotNullParam(messages, "messages");
        CommonUtils.checkNotNullParam(groupUseCase, "grpUsc");
        CommonUtils.checkNotNullParam(contactUseCase, "contListUsc");
        CommonUtils.checkNotNullParam(context, "cxt");
        this.binding = binding;
        this.dateFormatter = dateFormatter;
        this.groupId = groupId;
        this.menuHandler = menuHandler;
        this.messages = messages;
        this.groupUseCase = groupUseCase;
        this.contactUseCase = contactUseCase;
        this.context = context;
        // Registered once here, so every row built through this constructor offers the menu
        // without any extra setup in bind.
        this.binding.getRoot().setOnCreateContextMenuListener((View.OnCreateContextMenuListener)this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (menu != null) {
            ContactEntry contact;
            // getAdapterPosition() returns -1 while the holder has no position, and the list may
            // be shorter than the adapter, so both bounds are checked before get() to avoid an
            // IndexOutOfBoundsException; in either case no items are added.
            if (getAdapterPosition() >= 0 && getAdapterPosition() < messages.size()) {
                contact = messages.get(getAdapterPosition());
            } else {
                contact = null;
            }
            if (contact != null) {
                Debugger.i("MLRVH", "onCreateContextMenu");
                this.menuHandler.addMenuItems(menu, contact);
            }
        }
    }


    public final void bindReceived(ContactEntry message, ContactStatus contactsMessageStatus) {

        // A null message returns before any view is touched, so a reused row keeps whatever it
        // last showed.
        if (message==null) {
            return;
        }

        ContactItemBaseBinding binding = this.binding;
        ConstraintLayout indicator;
        boolean possibleNewMessages;

        ContactItemBaseBinding ib = binding;
        ib.invalidateAll();
        TextInputHelper.addLinksSafely(ib.subtitleView);
        ib.timeView.setText(this.dateFormatter.formatTime(message.timestamp));
        // For example, unreadCount 0 gives the plain received icon and hides the indicator, while
        // 3 gives the red variant and shows it. A null status throws here.
        possibleNewMessages = contactsMessageStatus.unreadCount > 0;
        ImageView rxReceived = ib.badgeView;
        rxReceived.setImageResource(possibleNewMessages ? R.drawable.ic_message_received_blue_red : R.drawable.ic_message_received_blue);
        indicator = binding.primaryContainer;
        CommonUtils.setVisible(indicator, possibleNewMessages);
        ImageView imvAttachmentIconRx = binding.iconView;
        TextView txtReceiveSummary = binding.subtitleView;
        MessageRowText.bindMessageText(message,
                imvAttachmentIconRx,
                txtReceiveSummary,
                this.context);
        MessageToolBarTitle title = MessageRowText.buildThreadTitle(
                message,
                this.groupId,
                this.groupUseCase,
                this.contactUseCase);
        TextView view = binding.titleView;
        // A resId of -1 means the title carries a literal label; any other value is looked up as a
        // string resource.
        view.setText(title.resId != -1 ? view.getContext().getString(title.resId) : title.label);
    }
}
