package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class ReceivedMessageSummaryBinding extends ContactItemBaseBinding {
  /**
   * The ids take slots 1 to 6; slot 0 is the root ConstraintLayout.
   */
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.imvMessageIconRx, 1);
    sViewsWithIds.put(R.id.imvAttachmentIconRx, 2);
    sViewsWithIds.put(R.id.txtMessRx, 3);
    sViewsWithIds.put(R.id.txtTimeStamp, 4);
    sViewsWithIds.put(R.id.txtReceiveSummary, 5);
    sViewsWithIds.put(R.id.newMessageIndicatorRx, 6);
  }

  public long mDirtyFlags = -1L;

  public ReceivedMessageSummaryBinding(DataBindingComponent bindingComponent, View root) {
    // 7 slots: the root plus the six ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private ReceivedMessageSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order here is not slot order: the badge is imvMessageIconRx, the attachment icon
    // imvAttachmentIconRx, and the root in slot 0 is the fourth argument. The subtitle, time and
    // title are txtReceiveSummary, txtTimeStamp and txtMessRx, as the row's holder reads them.
    super(bindingComponent, root, (ImageView) bindings[1], (ImageView) bindings[2],
        (ConstraintLayout) bindings[6], (ConstraintLayout) bindings[0], (TextView) bindings[5],
        (TextView) bindings[4], (TextView) bindings[3]);
    secondaryContainer.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    // Every read and write of mDirtyFlags in this class holds this instance's lock.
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
