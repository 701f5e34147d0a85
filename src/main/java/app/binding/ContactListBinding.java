/*
 * Binds a list screen in which a SwipeRefreshLayout wraps a RecyclerView, mapping three slots by
 * view id and passing the list at slot 2 and the refresh layout at slot 1 to the base class. The
 * layout binds no variables, so dirtyFlags alone records whether a rebind is pending, and
 * executeBindings only resets it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public final class ContactListBinding extends RecyclerRefreshBindingBase {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.dpadRefreshContacts, 1);
    sViewIdIndex.put(R.id.dpRvContacts, 2);
  }

  public long dirtyFlags = -1;
  public ContactListBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewIdIndex));
  }

  private ContactListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base takes the list first and the refresh layout second, the reverse of their slot
    // order.
    super(bindingComponent, root, (RecyclerView) bindings[2], 
        (SwipeRefreshLayout) bindings[1]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    // Locked because the rebind that requestRebind schedules also writes dirtyFlags.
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
