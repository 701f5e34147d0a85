/*
 * Holds final references to a ConstraintLayout, an ImageView and four TextViews of an inflated
 * row. A subclass maps them, and the constructor stores each one after the base class has taken
 * the root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Base for a sent image-with-text message of the D-pad screens (dpad_sent_image_text_view).
 */
public abstract class DpadSentImageBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView imageFullMessSent;

  public final TextView txtDeliveredState;

  public final TextView txtMessageContent;

  public final TextView txtRead;

  public final TextView txtTimeStamp;

  public DpadSentImageBinding(Object _bindingComponent, View _root, ConstraintLayout rootLayout,
      ImageView imageFullMessSent, TextView txtDeliveredState, TextView txtMessageContent,
      TextView txtRead, TextView txtTimeStamp) {
    // No observable local fields, so these views change only when code sets them directly.
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.imageFullMessSent = imageFullMessSent;
    this.txtDeliveredState = txtDeliveredState;
    this.txtMessageContent = txtMessageContent;
    this.txtRead = txtRead;
    this.txtTimeStamp = txtTimeStamp;
  }
}
