/*
 * Holds final references to two ImageViews, two ConstraintLayouts and five TextViews of an
 * inflated summary row. SentMessageSummaryBinding fills them from nine mapped slots in an order
 * that differs from slot order. It then clears rootLayout's plain tag. This constructor registers
 * the root and component with ViewDataBinding first and then assigns each field once.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the sent message summary row, with nine views, each final and set once.
 */
public abstract class SentMessageSummaryBaseBinding extends ViewDataBinding {
  public static final int layoutId;

  static {
    // Assigned only here, so layoutId is always 0.
    layoutId = 0;
  }

  public final ImageView imvAttachmentIconSend;

  public final ImageView imvMessageIconSend;

  public final ConstraintLayout newMessageIndicatorSend;

  public final ConstraintLayout rootLayout;

  public final TextView txtDeliveryStatus;

  public final TextView txtGroupOrAdhcoContact;

  public final TextView txtReadStatus;

  public final TextView txtSentSummary;

  public final TextView txtTimeStamp;

  public SentMessageSummaryBaseBinding(Object _bindingComponent, View _root,
      ImageView imvAttachmentIconSend, ImageView imvMessageIconSend,
      ConstraintLayout newMessageIndicatorSend, ConstraintLayout rootLayout,
      TextView txtDeliveryStatus, TextView txtGroupOrAdhcoContact, TextView txtReadStatus,
      TextView txtSentSummary, TextView txtTimeStamp) {
    // No observable local fields, hence 0.
    super(_bindingComponent, _root, 0);
    this.imvAttachmentIconSend = imvAttachmentIconSend;
    this.imvMessageIconSend = imvMessageIconSend;
    this.newMessageIndicatorSend = newMessageIndicatorSend;
    // The subclass passes its slot 0 here, the root of the mapped row.
    this.rootLayout = rootLayout;
    this.txtDeliveryStatus = txtDeliveryStatus;
    this.txtGroupOrAdhcoContact = txtGroupOrAdhcoContact;
    this.txtReadStatus = txtReadStatus;
    this.txtSentSummary = txtSentSummary;
    this.txtTimeStamp = txtTimeStamp;
  }
}
