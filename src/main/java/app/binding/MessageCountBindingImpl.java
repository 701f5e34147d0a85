/*
 * Builds the concrete binding for a layout whose root is a LinearLayout. mapBindings fills a
 * two-slot array, and only slot 0, the root, reaches SingleButtonBinding; txtNewMessCount in slot
 * 1 is found but kept nowhere. The binding then stores itself on the root view and marks itself
 * dirty, and executeBindings only clears that mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class MessageCountBindingImpl extends SingleButtonBinding  {

  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.txtNewMessCount, 1);
  }
  public long mDirtyFlags = -1L;

  public MessageCountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: the root at 0 and txtNewMessCount at 1.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, viewIdMap));
  }

  private MessageCountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root must be a LinearLayout, or the cast throws ClassCastException. The tag cleared next
    // is on the inherited contentView.
    super(bindingComponent, root,
        (LinearLayout) bindings[0]);
    ((LinearLayout) contentView).setTag(null);
    // Lets the library find this binding again from the root view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // Schedules executeBindings for a later frame.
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
   * Accepts any id, drops the value and returns true.
   */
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
