/*
 * Fills SentImageOnlyMessageBaseBinding from an inflated tree: mapBindings puts the root and five
 * id'd views into six slots, and the private constructor hands four up, checks mainImageLayout's
 * class without keeping it, and clears the root's plain tag. State is one long of dirty flags
 * under this object's lock, raised by invalidateAll and dropped to 0 by executeBindings, which
 * updates no view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class SentImageOnlyMessageBinding extends SentImageOnlyMessageBaseBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mainImageLayout, 1);
    sViewsWithIds.put(R.id.txtTimeStampImageSent, 2);
    sViewsWithIds.put(R.id.txtDeliveredStateImgSent, 3);
    sViewsWithIds.put(R.id.txtReadImageSent, 4);
    sViewsWithIds.put(R.id.imageOnlyMessSent, 5);
  }

  public long mDirtyFlags = -1L;

  public SentImageOnlyMessageBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private SentImageOnlyMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments: slot 5 image, 3 delivered state, 4 read, 2 timestamp; slot 1 has no field in the
    // parent.
    super(bindingComponent, root, (ImageView) bindings[5], (TextView) bindings[3], (TextView) bindings[4],
        (TextView) bindings[2]);
    // cast kept only for its type check
    ConstraintLayout mainImageLayout = (ConstraintLayout) bindings[1];
    ((ConstraintLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1L;
    }
    // Asks the library to schedule a binding pass; that pass's executeBindings is what lets
    // hasPendingBindings return false again.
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
