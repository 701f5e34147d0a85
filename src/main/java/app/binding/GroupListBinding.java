package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public final class GroupListBinding extends RefreshListBinding {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.swl_group_list, 1);
    sViewIdIndex.put(R.id.rv_group_list, 2);
  }

  public long dirtyFlags = -1;
  /**
   * Binds a group list screen, mapping three slots by view id: slot 1 is the SwipeRefreshLayout,
   * slot 2 the RecyclerView and slot 0 the ConstraintLayout root. The list and refresh layout go
   * to RefreshListBinding; the root is used only to clear its tag. dirtyFlags is the only state,
   * since the layout binds no variables.
   */
  public GroupListBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewIdIndex));
  }

  private GroupListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // swl_group_list reaches the base as swipeRefresh and rv_group_list as rvGroupList, listed in
    // the base's parameter order.
    super(bindingComponent, root, (RecyclerView) bindings[2], 
        (SwipeRefreshLayout) bindings[1]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Locked because executeBindings, run by the rebind this schedules, also writes
        // dirtyFlags.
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
