/*
 * Binds a device list screen, mapping three slots by view id and passing the RecyclerView at slot
 * 2, the ConstraintLayout root at slot 0 and the TextView at slot 1 to DeviceListBaseBinding. No
 * variables are bound, so dirtyFlags is the whole state: invalidateAll sets it, hasPendingBindings
 * tests it and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public final class DeviceListBinding extends DeviceListBaseBinding {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.tv_no_devices, 1);
    sViewIdIndex.put(R.id.apw_list, 2);
  }

  public long dirtyFlags = -1;
  public DeviceListBinding(DataBindingComponent bindingComponent, View root) {
    // Three slots hold the root plus the two ids in sViewIdIndex, whose highest index is 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewIdIndex));
  }

  private DeviceListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (RecyclerView) bindings[2], 
        (ConstraintLayout) bindings[0], 
        (TextView) bindings[1]);
    // apwRoot is slot 0, the root itself, so this clears the root's layout tag after mapping.
    apwRoot.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Locked because the rebind scheduled by requestRebind resets dirtyFlags.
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
