/*
 * Fills SentMessageSummaryBaseBinding from a tree with eight id'd views: mapBindings gathers them
 * and the root into nine slots, and the private constructor casts all nine and passes them up. It
 * then clears the tag on the inherited rootLayout, tags the root with itself and invalidates;
 * executeBindings only clears the dirty flag.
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

public final class SentMessageSummaryBinding extends SentMessageSummaryBaseBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imvMessageIconSend, 1);
    sViewsWithIds.put(R.id.imvAttachmentIconSend, 2);
    sViewsWithIds.put(R.id.txtGroupOrAdhcoContact, 3);
    sViewsWithIds.put(R.id.txtSentSummary, 4);
    sViewsWithIds.put(R.id.txtDeliveryStatus, 5);
    sViewsWithIds.put(R.id.txtReadStatus, 6);
    sViewsWithIds.put(R.id.txtTimeStamp, 7);
    sViewsWithIds.put(R.id.newMessageIndicatorSend, 8);
  }

  public long mDirtyFlags = -1L;

  public SentMessageSummaryBinding(DataBindingComponent bindingComponent, View root) {
    // Nine slots: root at 0 and ids at 1 to 8, so an id added at slot 9 needs length 10.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private SentMessageSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments run in id-name order, not slot order: imvAttachmentIconSend (2),
    // imvMessageIconSend (1), newMessageIndicatorSend (8), root (0), txtDeliveryStatus (5),
    // txtGroupOrAdhcoContact (3), txtReadStatus (6), txtSentSummary (4), txtTimeStamp (7).
    super(bindingComponent, root, (ImageView) bindings[2], (ImageView) bindings[1],
        (ConstraintLayout) bindings[8], (ConstraintLayout) bindings[0], (TextView) bindings[5],
        (TextView) bindings[3], (TextView) bindings[6], (TextView) bindings[4], (TextView) bindings[7]);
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
