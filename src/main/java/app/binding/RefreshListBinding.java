/*
 * Holds the RecyclerView and SwipeRefreshLayout of a refreshable list and inflates group_list_frag
 * through data binding with the default component. inflate casts the result of inflateInternal to
 * this abstract type, so callers reach both views without knowing the concrete subclass.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public abstract class RefreshListBinding extends ViewDataBinding {
  public final RecyclerView rvGroupList;

  public final SwipeRefreshLayout swipeRefresh;

  public static final int bindingIndex = 0;

  public RefreshListBinding(Object bindingComponent, View root,
      RecyclerView rvGroupList, SwipeRefreshLayout swipeRefresh) {
    // Zero observed local fields; the list binds no observables.
    super(bindingComponent, root, 0);
    this.rvGroupList = rvGroupList;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * Inflates group_list_frag; with attachToRoot false, root only supplies layout params.
   */
  public static RefreshListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    DataBindingComponent component = DataBindingUtil.getDefaultComponent();
    // The cast succeeds only when the binding created for group_list_frag is a RefreshListBinding;
    // otherwise it throws ClassCastException.
    return (RefreshListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.group_list_frag, root, attachToRoot, component);
  }
}
