/*
 * Binds a layout with one button and one text view, mapping three slots by view id but keeping
 * only the button at slot 1 as the base's contentView. No variables are declared, so the lifecycle
 * methods only manage dirtyFlags: invalidateAll sets it to 0x1 and requests a rebind, and
 * executeBindings sets it back to 0.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ComposeSampleBinding extends SingleButtonBinding {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.btnNavCompose, 1);
    sViewIdIndex.put(R.id.txtSample, 2);
  }

  public long dirtyFlags = -1;
  public ComposeSampleBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewIdIndex));
  }

  private ComposeSampleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // txtSample at slot 2 is mapped but not passed on; the root at slot 0 is used only to clear
    // its tag.
    super(bindingComponent, root, (Button) bindings[1]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    // Lets the binding be found again from the root view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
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
