/*
 * Maps a label-and-value info card into twelve slots by view id and hands seven of them, six text
 * views and the ConstraintLayout root, to the base class. The layout binds no variables, so
 * dirtyFlags is the only state: invalidateAll sets it and schedules a rebind, hasPendingBindings
 * tests it, and executeBindings only clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class AboutInfoBinding extends CardHeaderBinding {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.about_userNameLabel, 1);
    sViewIdIndex.put(R.id.about_fullNameLabel, 2);
    sViewIdIndex.put(R.id.about_customerLabel, 3);
    sViewIdIndex.put(R.id.about_departmentLabel, 4);
    sViewIdIndex.put(R.id.about_serverLabel, 5);
    sViewIdIndex.put(R.id.guideline, 6);
    sViewIdIndex.put(R.id.about_usernameVal, 7);
    sViewIdIndex.put(R.id.about_fullNameVal, 8);
    sViewIdIndex.put(R.id.about_customerVal, 9);
    sViewIdIndex.put(R.id.about_departmentVal, 10);
    sViewIdIndex.put(R.id.serverVal, 11);
  }

  public long dirtyFlags = -1;
  public AboutInfoBinding(DataBindingComponent bindingComponent, View root) {
    // Twelve slots cover indices 0 to 11; the count must exceed the highest index in sViewIdIndex,
    // 11 for serverVal.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewIdIndex));
  }

  private AboutInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 1, 2, 3, 5 and 6, the labels and the guideline, are mapped but not passed on.
    super(bindingComponent, root, (TextView) bindings[9], 
        (TextView) bindings[4], 
        (TextView) bindings[10], 
        (TextView) bindings[8], 
        (TextView) bindings[7], 
        (ConstraintLayout) bindings[0], 
        (TextView) bindings[11]);
    // Clears the root's layout tag once the root has been mapped.
    rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Any nonzero value makes hasPendingBindings return true until executeBindings resets it
        // to 0.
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
