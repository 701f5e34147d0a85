/*
 * Holds a single typed reference to a toolbar, set once by a subclass through the constructor;
 * this type has no static inflate.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractToolbarBinding extends ViewDataBinding {

  @NonNull
  public final Toolbar toolbar;

  public AbstractToolbarBinding(@Nullable Object component, @NonNull View root, Toolbar toolbar) {
    super(component, root, 0);
    this.toolbar = toolbar;
  }
}
