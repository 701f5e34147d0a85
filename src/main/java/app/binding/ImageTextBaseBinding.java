/*
 * Abstract parent for in_call_view_list_item bindings, holding the root ConstraintLayout, an
 * ImageView and a TextView that a subclass constructor supplies. Its inflate method has the
 * library inflate that layout with the default component and casts the binding it returns to this
 * type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class ImageTextBaseBinding extends ViewDataBinding {
  public static final int layoutId;

  static {
    layoutId = 0;
  }

  public final ImageView avatarImage;

  public final ConstraintLayout rootLayout;

  public final TextView statusText;

  public ImageTextBaseBinding(Object _bindingComponent, View _root,
      ConstraintLayout rootLayout, ImageView avatarImage, TextView statusText) {
    // The constructor takes rootLayout first, then avatarImage and statusText, which differs from
    // the field order above.
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.avatarImage = avatarImage;
    this.statusText = statusText;
  }


  /**

   * Inflates in_call_view_list_item; with attachToRoot false, root only supplies layout params.

   */

  public static ImageTextBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {

      DataBindingComponent component = DataBindingUtil.getDefaultComponent();

      // A binding of another type for this layout makes the cast throw ClassCastException.
      return (ImageTextBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.in_call_view_list_item, root, attachToRoot, component);

  }
}
