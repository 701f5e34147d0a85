/*
 * Holds an icon and three text views of a row, each final and set once from the constructor, and
 * passes zero observed local fields to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ListRowBinding extends ViewDataBinding {
  public final ImageView iconView;

  public final TextView labelText;

  public final TextView valueText;

  public final TextView detailText;

  public ListRowBinding(Object bindingComponent, View root, ImageView iconView,
      TextView labelText, TextView valueText, TextView detailText) {
    super(bindingComponent, root, 0);
    this.iconView = iconView;
    this.labelText = labelText;
    this.valueText = valueText;
    this.detailText = detailText;
  }
}
