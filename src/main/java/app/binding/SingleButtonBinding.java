/*
 * Keeps one view, typed only as View, passed in by a subclass constructor along with zero observed
 * local fields.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class SingleButtonBinding extends ViewDataBinding {
  public final View contentView;

  public SingleButtonBinding(Object bindingComponent, View root, View contentView) {
    super(bindingComponent, root, 0);
    this.contentView = contentView;
  }
}
