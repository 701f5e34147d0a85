package app.messaging.ui;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.DpadMessageBaseBinding;
import app.format.TimeFormatter;
import app.function.Function1;
import app.kotlin.UnitObject;
import app.util.CommonUtils;

import com.milalia.eptt.android.dpad.messaging.DpadContextMenuPopulator;
import com.syscom.eptt.android.R;

/**
 * View holder for a message item in the recycler view adapter.
 */
public final class MessageListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Message binding whose root view backs this holder.
     */
    public final DpadMessageBaseBinding binding;

    /**
     * Formatter for message dates.
     */
    public final TimeFormatter dateFormatter;

    /**
     * Invoked with the image when its context menu is created.
     */
    public final Function1<String, UnitObject> onImageClick;

    /**
     * Populates the context menu for an image.
     */
    public final DpadContextMenuPopulator menuHandler;

    /**
     * View context.
     */
    public final Context context;

    /**
     * A null binding fails at binding.getRoot(). dateFormatter, ctx and dpadMenuHandler are
     * null-checked, while onImageClick is stored unchecked.
     */
    public MessageListViewHolder(DpadMessageBaseBinding binding, TimeFormatter dateFormatter,
                                 Context ctx, DpadContextMenuPopulator dpadMenuHandler, Function1<? super String, UnitObject> onImageClick) {
        super(binding.getRoot());
        CommonUtils.checkNotNullParam(dateFormatter, "dateFormatter");
        CommonUtils.checkNotNullParam(ctx, "ctx");
        CommonUtils.checkNotNullParam(dpadMenuHandler, "dpadMenuHandler");
        this.binding = binding;
        this.dateFormatter = dateFormatter;
        this.context = ctx;
        this.menuHandler = dpadMenuHandler;
        this.onImageClick = (Function1<String, UnitObject>) onImageClick;
    }

    /**
     * Shows the delivery and read status text and colors for the given member counts.
     */
    public final void bindReadStatus(TextView readStatusView, TextView deliveryStatusView, int totalMembers, int memberAckCount, int memberReadCount) {
        // If totalMembers is zero or negative, the texts show undelivered and unread, and both
        // text colors stay as the view already had them.
        if (totalMembers > 0) {
            // With a single member, each text is a plain yes or no: any positive count means
            // delivered or read.
            if (totalMembers == 1) {
                deliveryStatusView.setText(this.context.getString(memberAckCount > 0 ? R.string.delivered : R.string.undelivered));
                readStatusView.setText(this.context.getString(memberReadCount > 0 ? R.string.read : R.string.unread));
            } else {
                deliveryStatusView.setText(this.context.getString(R.string.delivered_summary, new Object[]{Integer.valueOf(memberAckCount), Integer.valueOf(totalMembers)}));
                readStatusView.setText(this.context.getString(R.string.read_summary, new Object[]{Integer.valueOf(memberReadCount), Integer.valueOf(totalMembers)}));
            }
            // A count that reaches totalMembers is green, a partial count is yellow_start, and
            // none is red. With 5 members, 5 is green, 2 is yellow_start and 0 is red. A count
            // above totalMembers also shows green.
            deliveryStatusView.setTextColor(memberAckCount >= totalMembers ? this.context.getColor(R.color.green) : memberAckCount > 0 ? this.context.getColor(R.color.yellow_start) : this.context.getColor(R.color.red));
            readStatusView.setTextColor(memberReadCount >= totalMembers ? this.context.getColor(R.color.green) : memberReadCount > 0 ? this.context.getColor(R.color.yellow_start) : this.context.getColor(R.color.red));
        } else {
            deliveryStatusView.setText(this.context.getString(R.string.undelivered));
            readStatusView.setText(this.context.getString(R.string.unread));
        }
    }
}
