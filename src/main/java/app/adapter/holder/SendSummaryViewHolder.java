/*
 * Shows the delivered and read lines of a sent message, as text and as a coloured background, from
 * a recipient count and the number of those recipients who received and read it. A single
 * recipient gets plain delivered/undelivered and read/unread wording, while several recipients get
 * summaries built from the counts and the total. The constructor only stores the binding,
 * formatter, context and click callback, and bindSummary writes to whichever two TextViews the
 * caller passes.
 */
package app.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.SentMessageBaseBinding;
import app.format.TimeFormatter;
import app.util.CommonUtils;

import com.syscom.eptt.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SendSummaryViewHolder extends RecyclerView.ViewHolder {
    public final SentMessageBaseBinding binding;
    public final TimeFormatter dateFormatter;
    public final Context context;
    public final Function1<String, Unit> onClick;

    public static final int viewType = 0;

    /**
     * Each background is green when its count reaches the total, red when the count is 0 or less,
     * and yellow in between. For example, a total of 3 with 2 delivered and 0 read gives a yellow
     * delivered line and a red read line.
     */
    public final void bindSummary(TextView txtCTMRead, TextView txtCTMDelivered, int totalSentTo, int numDelivered, int numRead) {
        int readIcon;
        int icon;


        if (totalSentTo > 0) {
            // With one recipient any positive count means yes, so counts above 1 are treated the
            // same as 1.
            if (totalSentTo == 1) {
                txtCTMDelivered.setText(context.getString((numDelivered > 0 ? R.string.delivered : R.string.undelivered)));
                txtCTMRead.setText(context.getString((numRead > 0)?  R.string.read : R.string.unread));
            } else {
                // The summaries receive their arguments in the order count first, then total.
                String readSummary = this.context.getString(R.string.read_summary, numRead, totalSentTo);
                String deliverSummary = this.context.getString(R.string.delivered_summary, numDelivered,  totalSentTo);
                txtCTMDelivered.setText(deliverSummary);
                txtCTMRead.setText(readSummary);
            }
            // The >= test also turns counts above the total green.
            if (numDelivered >= totalSentTo)
            {
                icon = R.drawable.send_delivered_green_bubble;
            } else if(numDelivered <= 0 )
            {icon = R.drawable.send_delivered_red_bubble;}
            else {icon =R.drawable.send_message_yellow_bubble;}
            txtCTMDelivered.setBackgroundResource(icon);
            if (numRead >= totalSentTo)
            {readIcon = R.drawable.send_delivered_green_bubble;} else if (numRead <= 0)
            { readIcon = R.drawable.send_delivered_red_bubble;}
            else {readIcon =R.drawable.send_message_yellow_bubble;}
            txtCTMRead.setBackgroundResource(readIcon);

        } else {
            // With a total of 0 or less, only the texts change; the backgrounds keep whatever a
            // previous bind set.
            txtCTMDelivered.setText(context.getString(R.string.undelivered));
            txtCTMRead.setText(context.getString(R.string.unread));
        }
    }
    public SendSummaryViewHolder(SentMessageBaseBinding binding, TimeFormatter dateFormatter, Context ctx, Function1<? super String, Unit> onClick) {
        super(binding.getRoot());
        CommonUtils.checkNotNullParam(dateFormatter, "dateFormatter");
        CommonUtils.checkNotNullParam(ctx, "ctx");
        this.binding = binding;
        this.dateFormatter = dateFormatter;
        this.context = ctx;
        this.onClick = (Function1<String, Unit>) onClick;
    }

}
