/*
 * Abstract base for a binding with no named views or variables. Subclasses such as
 * SingleRootBinding supply the rebinding methods, and inflate builds one from empty_frag through
 * the library's default component.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class BaseRootBinding extends ViewDataBinding {
  public static final int LOCAL_FIELD_COUNT;

  static {
    LOCAL_FIELD_COUNT = 0;
  }

  public BaseRootBinding(
      Object _bindingComponent,
      View _root
      ) {
    // The 0 is the count of observable local fields and matches LOCAL_FIELD_COUNT.
    super(_bindingComponent, _root, 0);
  }

  /**
   * Inflates empty_frag; with attachToRoot false, root only supplies layout params.
   */
  public static BaseRootBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (BaseRootBinding) ViewDataBinding.inflateInternal(inflater, R.layout.empty_frag, root, attachToRoot, component);
  }
}
