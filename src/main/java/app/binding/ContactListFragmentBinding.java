/*
 * Connects a layout holding contactsRefreshContainer and rv_contact_list to
 * RefreshListBaseBinding: mapBindings fills three slots, root first, and the private constructor
 * passes the SwipeRefreshLayout and RecyclerView up. Its only state is a dirty flag word, set to 1
 * by invalidateAll and cleared by executeBindings, which assigns nothing to the views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public final class ContactListFragmentBinding extends RefreshListBaseBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.contactsRefreshContainer, 1);
    sViewsWithIds.put(R.id.rv_contact_list, 2);
  }

  /**
   * Starts at -1L so hasPendingBindings is true from construction; invalidateAll then sets 1L, and
   * executeBindings brings it to 0, after which hasPendingBindings returns false.
   */
  public long mDirtyFlags = -1L;

  public ContactListFragmentBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private ContactListFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0, the root, is not passed up; it is cast to ConstraintLayout only so its plain tag can
    // be cleared.
    super(bindingComponent, root, (SwipeRefreshLayout) bindings[1], (RecyclerView) bindings[2]);
    ((ConstraintLayout) bindings[0]).setTag(null);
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
