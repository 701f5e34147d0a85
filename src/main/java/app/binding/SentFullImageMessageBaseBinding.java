/*
 * Abstract parent that keeps one ImageView and four TextViews as final fields, set once in its
 * constructor from views a subclass has already cast; it declares no inflate method and tracks
 * zero observable fields.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SentFullImageMessageBaseBinding extends ViewDataBinding {
  public final ImageView imageFullMessSent;

  public final TextView txtDeliveredState;

  public final TextView txtMessageContent;

  public final TextView txtRead;

  public final TextView txtTimeStamp;

  public SentFullImageMessageBaseBinding(Object _bindingComponent, View _root,
      ImageView imageFullMessSent, TextView txtDeliveredState,
      TextView txtMessageContent, TextView txtRead, TextView txtTimeStamp) {
    super(_bindingComponent, _root, 0);
    this.imageFullMessSent = imageFullMessSent;
    this.txtDeliveredState = txtDeliveredState;
    this.txtMessageContent = txtMessageContent;
    this.txtRead = txtRead;
    this.txtTimeStamp = txtTimeStamp;
  }
}
