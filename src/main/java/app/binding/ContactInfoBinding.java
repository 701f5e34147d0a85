package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class ContactInfoBinding extends ContactInfoBaseBinding {
  /**
   * Each id maps to its own slot, so no two of the three may be equal.
   */
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.diag_contact_info_child, 1);
    VIEW_IDS.put(R.id.info, 2);
    VIEW_IDS.put(R.id.okay, 3);
  }

  public ContactInfoBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_IDS));
  }
  private ContactInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is the root, passed as diagContactInfoRoot, and slot 1 is the child layout.
    super(bindingComponent, root,
        (ConstraintLayout) bindings[1],
        (ConstraintLayout) bindings[0],
        (TextView) bindings[2],
        (Button) bindings[3]);
    // diagContactInfoRoot and root are the same view, so this clears the root's tag after mapping.
    this.diagContactInfoRoot.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // Starts dirty. executeBindings only resets the flag.
    invalidateAll();
}

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }
  // dirty flag
  public long mDirtyFlags = -1;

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
