/*
 * Binds a full-screen image screen: a CoordinatorLayout root holding an app bar with a toolbar and
 * title, and a gesture image view. The constructor maps five slots by view id and passes every one
 * of them to ImageViewerBindingBase, in that base's parameter order. The layout has no variables,
 * so the remaining methods only set, test and clear dirtyFlags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.syscom.eptt.android.R;

public final class ImmersiveImageBinding extends ImageViewerBindingBase {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.appbar, 1);
    sViewIdIndex.put(R.id.toolbar, 2);
    sViewIdIndex.put(R.id.txtToolBarTitle, 3);
    sViewIdIndex.put(R.id.imvImmersiveMode, 4);
  }

  public long dirtyFlags = -1;
  public ImmersiveImageBinding(DataBindingComponent bindingComponent, View root) {
    // Five slots for indices 0 to 4, the image view at 4 being the highest.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewIdIndex));
  }

  private ImmersiveImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // App bar, root, image view, toolbar, title: every slot from 0 to 4 is passed on, though not
    // in slot order.
    super(bindingComponent, root, (AppBarLayout) bindings[1], 
        (CoordinatorLayout) bindings[0], 
        (GestureImageView) bindings[4], 
        (Toolbar) bindings[2], 
        (TextView) bindings[3]);
    // Clears the CoordinatorLayout root's layout tag after mapping.
    rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Nonzero until executeBindings runs, so hasPendingBindings returns true in between.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
    }
  }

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
