/*
 * Binds a layout whose only id'd view is about_headerLegal: mapBindings fills a two-slot array,
 * the root in slot 0 and the header in slot 1, and no field keeps either view. The binding then
 * tags the root with itself and invalidates, leaving one dirty flag that executeBindings clears
 * without touching any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class AboutLegalHeaderBinding extends AboutLegalHeaderBaseBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.about_headerLegal, 1);
  }

  public long mDirtyFlags = -1L;

  public AboutLegalHeaderBinding(DataBindingComponent bindingComponent, View root) {
    // Length 2 is the root slot plus one id slot; an id mapped to slot 2 or higher would overrun
    // the array.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private AboutLegalHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root);
    // cast kept only for its type check
    TextView headerLegal = (TextView) bindings[1];
    ((LinearLayout) bindings[0]).setTag(null);
    // Stores this binding under the dataBinding key, so a lookup by that key on the root view
    // returns it.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
      return;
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
