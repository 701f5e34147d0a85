/*
 * Abstract parent that keeps a ConstraintLayout, one ImageView and three TextViews as final fields
 * assigned once in its constructor; unlike SentImageOnlyMessageBaseBinding it also keeps
 * mainImageLayout, and it has no inflate method.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class SentImageMessageBaseBinding extends ViewDataBinding {
  public final ConstraintLayout mainImageLayout;

  public final ImageView imageOnlyMessSent;

  public final TextView txtDeliveredStateImgSent;

  public final TextView txtReadImageSent;

  public final TextView txtTimeStampImageSent;

  public SentImageMessageBaseBinding(Object _bindingComponent, View _root,
      ConstraintLayout mainImageLayout, ImageView imageOnlyMessSent,
      TextView txtDeliveredStateImgSent, TextView txtReadImageSent, TextView txtTimeStampImageSent) {
    // With zero local fields the library sets up no observable-field listeners for this binding.
    super(_bindingComponent, _root, 0);
    this.mainImageLayout = mainImageLayout;
    this.imageOnlyMessSent = imageOnlyMessSent;
    this.txtDeliveredStateImgSent = txtDeliveredStateImgSent;
    this.txtReadImageSent = txtReadImageSent;
    this.txtTimeStampImageSent = txtTimeStampImageSent;
  }
}
