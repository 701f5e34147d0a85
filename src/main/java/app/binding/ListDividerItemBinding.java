package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class ListDividerItemBinding extends ViewDataBinding {

  /**
   * Holds the constructor's root argument, not the _root passed to super.
   */
  public final ConstraintLayout root;

  public ListDividerItemBinding(
      Object _bindingComponent,
      View _root,
      ConstraintLayout root) {
    super(_bindingComponent, _root, 0);
    this.root = root;
  }

  /**
   * Inflates the view hierarchy specified in the layout resource file and registers it with the data
   * binding component.
   *
   * @param inflater The LayoutInflater that is used to inflate the View.
   * @param parent The parent that into which this layout is might be attached.
   * @return The ListDividerItemBinding that has been inflated and registered with the data binding
   *     component.
   */
  public static ListDividerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // the default component, null unless the app sets one
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // With attachToParent false, parent only supplies layout params, and the caller must add the
    // view itself.
    return (ListDividerItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.list_divider_item, parent, false, component);
  }

  /**
   * Inflates list_divider_item; with attachToRoot false, root only supplies layout params.
   */
  public static ListDividerItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    return (ListDividerItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.list_divider_item, root, attachToRoot, component);
  }
}
