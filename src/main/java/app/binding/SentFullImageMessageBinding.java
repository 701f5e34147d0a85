/*
 * Fills SentFullImageMessageBaseBinding from an inflated tree: mapBindings gathers the root and
 * six id'd views into seven slots, and the private constructor casts them, passing five up and
 * leaving layoutMain without a field. A dirty flag word, guarded by this object's lock, is set by
 * invalidateAll, read by hasPendingBindings and zeroed by executeBindings, which leaves the views
 * as they are.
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

public final class SentFullImageMessageBinding extends SentFullImageMessageBaseBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imageFullMessSent, 1);
    sViewsWithIds.put(R.id.layoutMain, 2);
    sViewsWithIds.put(R.id.txtTimeStamp, 3);
    sViewsWithIds.put(R.id.txtDeliveredState, 4);
    sViewsWithIds.put(R.id.txtRead, 5);
    sViewsWithIds.put(R.id.txtMessageContent, 6);
  }

  public long mDirtyFlags = -1L;

  public SentFullImageMessageBinding(DataBindingComponent bindingComponent, View root) {
    // Seven slots: root at 0 plus the six ids at 1 to 6; a slot for an id absent from the tree
    // stays null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private SentFullImageMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots go to the parent by field, not by number: 1 image, 4 delivered state, 6 content, 5
    // read, 3 timestamp.
    super(bindingComponent, root, (ImageView) bindings[1], (TextView) bindings[4], (TextView) bindings[6],
        (TextView) bindings[5], (TextView) bindings[3]);
    // cast kept only for its type check
    ConstraintLayout layoutMain = (ConstraintLayout) bindings[2];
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
