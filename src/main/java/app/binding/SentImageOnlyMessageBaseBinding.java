/*
 * Abstract parent that keeps one ImageView and three TextViews as final fields, each assigned once
 * in its constructor from views a subclass casts; it has no inflate method and passes zero
 * observable fields to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SentImageOnlyMessageBaseBinding extends ViewDataBinding {
  public final ImageView imageOnlyMessSent;

  public final TextView txtDeliveredStateImgSent;

  public final TextView txtReadImageSent;

  public final TextView txtTimeStampImageSent;

  public SentImageOnlyMessageBaseBinding(Object _bindingComponent, View _root,
      ImageView imageOnlyMessSent, TextView txtDeliveredStateImgSent,
      TextView txtReadImageSent, TextView txtTimeStampImageSent) {
    super(_bindingComponent, _root, 0);
    this.imageOnlyMessSent = imageOnlyMessSent;
    this.txtDeliveredStateImgSent = txtDeliveredStateImgSent;
    this.txtReadImageSent = txtReadImageSent;
    this.txtTimeStampImageSent = txtTimeStampImageSent;
  }
}
