/*
 * Fills CallScreenBaseBinding's seven view fields from an inflated tree: mapBindings gathers the
 * root and six id'd views into a seven-slot array, and the private constructor casts them into the
 * parent's fields. After tagging the root with itself it invalidates once; executeBindings only
 * resets the dirty flag, since no layout variables or expressions feed the views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public final class CallScreenBinding extends CallScreenBaseBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.talkerViewLayout, 1);
    // The id is spelled imvInCallRecoding, and its slot 2 feeds the field of the same name.
    // Renaming either side must keep this pairing.
    sViewsWithIds.put(R.id.imvInCallRecoding, 2);
    sViewsWithIds.put(R.id.txtCallStatus, 3);
    sViewsWithIds.put(R.id.imvInClassicCallMess, 4);
    sViewsWithIds.put(R.id.imvAudioPath, 5);
    sViewsWithIds.put(R.id.rvInCallPart, 6);
  }

  public long mDirtyFlags = -1L;

  public CallScreenBinding(DataBindingComponent bindingComponent, View root) {
    // mapBindings walks the tree under root and puts each view whose id is in sViewsWithIds at its
    // slot; an id missing from the tree leaves that slot, and so its field, null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private CallScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot goes to its id's field, e.g. slot 5 (imvAudioPath) is the second argument; a view
    // of another class under one of these ids throws ClassCastException here.
    super(bindingComponent, root, (RelativeLayout) bindings[0], (ImageView) bindings[5],
        (ImageView) bindings[2], (ImageView) bindings[4], (RecyclerView) bindings[6],
        (ConstraintLayout) bindings[1], (TextView) bindings[3]);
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
