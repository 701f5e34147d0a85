package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseRootBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  /**
   * Exposes no views. Only the root is reachable, through getRoot().
   */
  public BaseRootBinding(
      Object _bindingComponent,
      View _root
      ) {
    super(_bindingComponent, _root, 0);
  }
}
