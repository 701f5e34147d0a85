/*
 * Binds a bar of three image buttons inside a ConstraintLayout, mapping five slots by view id and
 * passing the root and the buttons at slots 2, 3 and 4 to ControlBarBinding. With no variables,
 * the only state is dirtyFlags: invalidateAll sets it and requests a rebind, hasPendingBindings
 * reads it and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ButtonBarBinding extends ControlBarBinding {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.guideline, 1);
    sViewIdIndex.put(R.id.geo_select_button, 2);
    sViewIdIndex.put(R.id.show_all_button, 3);
    sViewIdIndex.put(R.id.tri_me_button, 4);
  }

  public long dirtyFlags = -1;
  public ButtonBarBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewIdIndex));
  }

  private ButtonBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base fields are rootLayout, playButton, nextButton and stopButton, so geo_select_button
    // ends up in playButton, show_all_button in nextButton and tri_me_button in stopButton; the
    // guideline at slot 1 is not kept.
    super(bindingComponent, root, (ConstraintLayout) bindings[0], 
        (ImageButton) bindings[2], 
        (ImageButton) bindings[3], 
        (ImageButton) bindings[4]);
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
