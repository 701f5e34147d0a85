/*
 * Binds a list row with an icon, a name, a remove icon and a drag handle inside a
 * ConstraintLayout, mapping six slots by view id and passing five of them to IconRowBindingBase.
 * The guideline at slot 1 is mapped but not kept. With no variables, invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear dirtyFlags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class DraggableItemBinding extends IconRowBindingBase {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.guideline, 1);
    sViewIdIndex.put(R.id.iv_icon, 2);
    sViewIdIndex.put(R.id.tv_name, 3);
    sViewIdIndex.put(R.id.iv_remove, 4);
    sViewIdIndex.put(R.id.iv_handle, 5);
  }

  public long dirtyFlags = -1;
  public DraggableItemBinding(DataBindingComponent bindingComponent, View root) {
    // Six slots cover indices 0 to 5, the handle at 5 being the highest.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewIdIndex));
  }

  private DraggableItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base takes root, handle (slot 5), icon (2), remove (4) and name (3); three of these are
    // ImageViews, so a slot swap among them would compile and run yet point the fields at the
    // wrong views.
    super(bindingComponent, root, (ConstraintLayout) bindings[0], 
        (ImageView) bindings[5], 
        (ImageView) bindings[2], 
        (ImageView) bindings[4], 
        (TextView) bindings[3]);
    // Clears the root's layout tag after mapping.
    rootLayout.setTag(null);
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
