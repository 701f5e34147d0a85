/*
 * Builds the concrete binding for a layout with one image view and one text view under a
 * ConstraintLayout root. mapBindings fills a three-slot array by the static id table, and the
 * constructor passes the root and both views to ImageTextBaseBinding. The binding then stores
 * itself on the root view and marks itself dirty; with no variables, executeBindings only clears
 * that mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class CallViewPresenceBindingImpl extends ImageTextBaseBinding  {

  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.ivCallViewPresence, 1);
    viewIdMap.put(R.id.txtInCallPartName, 2);
  }
  public long mDirtyFlags = -1L;

  public CallViewPresenceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root at 0, ivCallViewPresence at 1 and txtInCallPartName at 2.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIdMap));
  }

  private CallViewPresenceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The slot order fixes which base-class parameter each view fills. A view of another type
    // under one of these ids throws ClassCastException.
    super(bindingComponent, root,
        (ConstraintLayout) bindings[0],
        (ImageView) bindings[1],
        (TextView) bindings[2]);
    rootLayout.setTag(null);
    // Lets the library recover this binding from the root view later.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Defers executeBindings to a later frame.
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  /**
   * Returns true for any id without storing the value.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // the layout declares no variables
    return true;
  }

  /**
   * Nothing is observed, so no change ever triggers a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
