/*
 * Binds a layout whose CoordinatorLayout root holds an app bar and a toolbar. mapBindings fills a
 * 3-slot array, the toolbar goes to AbstractToolbarBinding, and the dirty-flag methods record only
 * whether a rebind is pending, since no variables exist.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.syscom.eptt.android.R;

public final class AppBarToolbarBinding extends AbstractToolbarBinding {
  /**
   * Values 1 and 2 leave slot 0 for the root, which gives the size 3 passed to mapBindings.
   */
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.appBar, 1);
    VIEW_IDS.put(R.id.toolbar, 2);
  }

  public AppBarToolbarBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 3, null, VIEW_IDS));
  }
  private AppBarToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Only the toolbar is kept; if the layout has no toolbar id, this slot is null rather than an
    // error.
    super(bindingComponent, root,
        (Toolbar) bindings[2]);
    // the app bar is only type-checked
    AppBarLayout appBar = (AppBarLayout) bindings[1];
    ((CoordinatorLayout) bindings[0]).setTag(null);
    // Stores this binding on the root after the root's plain tag is cleared, so the binding can be
    // found from the view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
}

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    // Any nonzero flag counts as pending, the initial -1 included.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }
  // dirty flag
  public long mDirtyFlags = -1;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // the layout declares no variables
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
