/*
 * Fills SentImageMessageBaseBinding from an inflated tree: mapBindings gathers the root and five
 * id'd views into six slots, and the private constructor casts five of them into the parent's
 * fields. It then stores itself under the dataBinding tag and invalidates once; executeBindings
 * only zeroes the dirty flag.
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

public final class SentImageMessageBinding extends SentImageMessageBaseBinding {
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

  public SentImageMessageBinding(DataBindingComponent bindingComponent, View root) {
    // Length 6 is one past the highest slot, 5 for imageOnlyMessSent; an id added at slot 6 would
    // need length 7.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private SentImageMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The field mainImageLayout receives slot 1, the view whose id is mainImageLayout. Slot 0 is
    // the root.
    super(bindingComponent, root, (ConstraintLayout) bindings[1], (ImageView) bindings[5],
        (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[2]);
    // cast kept only for its type check
    ConstraintLayout imageLayout = (ConstraintLayout) bindings[1];
    // This clears the root's plain tag.
    root.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // Sets the dirty flag to 1 and requests a rebind; hasPendingBindings stays true until
    // executeBindings resets the flag to 0.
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
    // Clearing under the same lock as invalidateAll keeps the 64-bit flag from being read
    // half-written by another thread; a later invalidateAll makes it 1 again.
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
