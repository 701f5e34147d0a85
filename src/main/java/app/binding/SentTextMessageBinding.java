/*
 * Fills DpadSentImageBinding from a layout with the ids imageFullMessSent, layoutMain and four
 * TextViews: mapBindings gathers the root and six views into seven slots, and the private
 * constructor passes the root, image and four TextViews up while keeping no field for layoutMain.
 * invalidateAll sets the flag to 1 and requests a rebind; executeBindings sets it to 0 and writes
 * no view.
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

public final class SentTextMessageBinding extends DpadSentImageBinding {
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

  public SentTextMessageBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private SentTextMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Same id-to-slot table as SentFullImageMessageBinding, but here the root in slot 0 goes up as
    // the first view argument.
    super(bindingComponent, root, (ConstraintLayout) bindings[0], (ImageView) bindings[1],
        (TextView) bindings[4], (TextView) bindings[6], (TextView) bindings[5], (TextView) bindings[3]);
    // cast kept only for its type check
    ConstraintLayout layoutMain = (ConstraintLayout) bindings[2];
    rootLayout.setTag(null);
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
    // Reading under the lock pairs with invalidateAll and executeBindings, so the 64-bit flag is
    // never seen half-written.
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
