/*
 * Shows one sent-message row, with delivery and read summaries, a combined status icon, the
 * message text and the thread title, and supplies the row's long-press context menu. The
 * constructor registers the holder as the root view's context-menu listener. When the menu opens,
 * the adapter position selects an entry from the messages list shared with the caller, and that
 * entry is passed to the menu handler. bindSent takes the entry's total, received and opened
 * counts, uses them reduced by one for the summary texts, and uses the raw counts for the status
 * icon. It then hands the text and attachment view to MessageRowText and sets the title that
 * MessageRowText builds.
 */
package app.adapter.holder;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.SentMessageSummaryBaseBinding;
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

public final class SentMessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    public final SentMessageSummaryBaseBinding binding;
    public final TimeFormatter dateFormatter;
    public final Integer groupId;
    public final ArrayList<ContactEntry> messages;
    public final Context context;
    public final MessageContextMenuHandler menuHandler;
    public final app.call3.GroupListController groupUseCase;
    public final ContactListUseCase contactUseCase;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        if (menu != null) {
            ContactEntry contact;
            // getAdapterPosition() is -1 when the holder has no position, so both bounds are
            // checked before indexing; out of range, no menu items are added.
            if (getAdapterPosition() >= 0 && getAdapterPosition() < messages.size()) {
                contact = messages.get(getAdapterPosition());
            } else {
                contact = null;
            }
            if (contact != null) {
                Debugger.i("MLSVH", "onCreateContextMenu");
                this.menuHandler.addMenuItems(menu, contact);
            }
        }
    }

    /**
     * A null entry returns before any view is touched, so a reused row keeps its previous content.
     * A null status is not checked and throws further down.
     */
    public final void bindSent(ContactEntry entry, ContactStatus contactsMessageStatus) {
        if (entry==null) {
            return;
        }
        ConstraintLayout indicator;
        String readSummary; String deliverSummary; boolean possibleNewMessages;
        TextView txtTimeStamp; android.view.View statusIcon;


        int iconDrawble;
        SentMessageSummaryBaseBinding binding = this.binding;
        binding.invalidateAll();
        TextInputHelper.addLinksSafely(binding.txtSentSummary);
        // Each count drops by one, and a value of 1 or less becomes 0. For example, total 4,
        // received 3 and opened 1 become 3, 2 and 0.
        int totalSentTo = entry.total;
        if (totalSentTo > 1 )
        {totalSentTo = totalSentTo-1;}
        else{totalSentTo = 0;}
        int numDelivered = entry.received;
        if (numDelivered > 1 )
        {numDelivered = numDelivered-1;}
        else{numDelivered = 0;}
        int numRead = entry.opened;
        if (numRead > 1 )
        {numRead = numRead-1;}
        else{numRead = 0;}
        txtTimeStamp = binding.txtTimeStamp;
        txtTimeStamp.setText(this.dateFormatter.formatTime(entry.timestamp));
        // Any positive unread count shows the new-message indicator; otherwise it is hidden.
        possibleNewMessages = contactsMessageStatus.unreadCount > 0;
        indicator = binding.newMessageIndicatorSend;
        CommonUtils.setVisible(indicator, possibleNewMessages);
        // Unlike SendSummaryViewHolder, this always uses the summary format, even when the reduced
        // total is 0 or 1. With the example above it gets 2 and 3.
        deliverSummary =  this.context.getString(R.string.delivered_summary, numDelivered, totalSentTo);
        readSummary = this.context.getString(R.string.read_summary, numRead, totalSentTo);
        binding.txtDeliveryStatus.setText(deliverSummary);
        binding.txtReadStatus.setText(readSummary);
        statusIcon = binding.imvMessageIconSend;
        // The icon uses the raw entry counts, not the reduced ones. No deliveries gives red_red.
        // All delivered gives green_green only when opened equals total, green_red when
        // opened is at most 1, and otherwise green_yellow. Partial delivery gives yellow_red or
        // yellow_yellow on the same read test. With total 1 and opened 1, the <=1 test
        // runs first, giving green_red.
        if (entry.received <1)
        {iconDrawble = R.drawable.ic_message_sent_red_red; } else {
            if (entry.received == entry.total)
            {
                if ( entry.opened <= 1 ) {
                    iconDrawble = R.drawable.ic_message_sent_green_red;
                }
                else  if (entry.opened == entry.total){
                    iconDrawble = R.drawable.ic_message_sent_green_green;
                } else { iconDrawble = R.drawable.ic_message_sent_green_yellow;}
            }
            else
            { if (entry.opened <= 1  )  {iconDrawble = R.drawable.ic_message_sent_yellow_red;}
              else { iconDrawble = R.drawable.ic_message_sent_yellow_yellow;}
            }
        }
        // The icon goes on the view's background, not its image.
        statusIcon.setBackgroundResource(iconDrawble);

        ImageView imageView = binding.imvAttachmentIconSend;
        TextView textView = binding.txtSentSummary;
        MessageRowText.bindMessageText(entry, imageView, textView, this.context);
        MessageToolBarTitle title = MessageRowText.buildThreadTitle(
                entry,
                this.groupId,
                this.groupUseCase,
                this.contactUseCase);
        TextView group = binding.txtGroupOrAdhcoContact;
        // A resId of -1 selects the literal label; any other value is read as a string resource.
        group.setText(title.resId != -1 ? group.getContext().getString(title.resId) : title.label);
    }


    public SentMessageViewHolder(SentMessageSummaryBaseBinding binding, TimeFormatter dateFormatter, Integer groupId, ArrayList<ContactEntry> messages, Context context, MessageContextMenuHandler menuHandler, app.call3.GroupListController groupUseCase, ContactListUseCase contactUseCase) {
        super(binding.getRoot());
        CommonUtils.checkNotNullParam(dateFormatter, "dateFormatter");
        CommonUtils.checkNotNullParam(messages, "messages");
        CommonUtils.checkNotNullParam(context, "cxt");
        CommonUtils.checkNotNullParam(menuHandler, "menuHandler");
        CommonUtils.checkNotNullParam(groupUseCase, "grpUsc");
        CommonUtils.checkNotNullParam(contactUseCase, "contListUsc");
        this.binding = binding;
        this.dateFormatter = dateFormatter;
        this.groupId = groupId;
        this.messages = messages;
        this.context = context;
        this.menuHandler = menuHandler;
        this.groupUseCase =groupUseCase;
        this.contactUseCase = contactUseCase;
        // Registering here means every row built through this constructor offers the menu.
        this.binding.getRoot().setOnCreateContextMenuListener(this);
    }}
