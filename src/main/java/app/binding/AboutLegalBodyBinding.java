/*
 * Binds a layout whose six TextViews carry about_ ids to LegalTextBinding: the public constructor
 * has mapBindings gather the root and those views into an array, and the private one casts each
 * slot and hands the TextViews up. A dirty flag word, guarded by this object's lock, is set by
 * invalidateAll and cleared by executeBindings, which writes nothing to the views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class AboutLegalBodyBinding extends LegalTextBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.about_versionVal, 1);
    sViewsWithIds.put(R.id.about_copyRight, 2);
    sViewsWithIds.put(R.id.about_webSite, 3);
    sViewsWithIds.put(R.id.about_licenseInfo, 4);
    sViewsWithIds.put(R.id.about_privacyPolicy, 5);
    sViewsWithIds.put(R.id.about_legalNotice, 6);
  }

  /**
   * -1L sets every bit, so hasPendingBindings is true even before the constructor's invalidateAll
   * runs.
   */
  public long mDirtyFlags = -1L;

  public AboutLegalBodyBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
  }

  private AboutLegalBodyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, (TextView) bindings[2], (TextView) bindings[6], (TextView) bindings[4],
        (TextView) bindings[5], (TextView) bindings[1], (TextView) bindings[3]);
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
