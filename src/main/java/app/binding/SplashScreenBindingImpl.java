/*
 * Builds the concrete binding for AbstractSplashBinding's layout. mapBindings fills a five-slot
 * array from the static table, and the constructor casts three slots into the base-class fields
 * under a ConstraintLayout root. The binding then stores itself on the root view and marks itself
 * dirty; executeBindings only clears that mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class SplashScreenBindingImpl extends AbstractSplashBinding  {

  /**
   * The table order differs from the constructor's: version is slot 2, progress is 3 and
   * progress_bar is 4, while logo in slot 1 is never passed on.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.logo, 1);
    viewIdMap.put(R.id.version, 2);
    viewIdMap.put(R.id.progress, 3);
    viewIdMap.put(R.id.progress_bar, 4);
  }
  public long mDirtyFlags = -1L;

  public SplashScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIdMap));
  }

  private SplashScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // bindings[3] becomes progressText, bindings[4] becomes progressBar and bindings[2] becomes
    // versionText. A wrong index between 2 and 3 would swap the two TextView fields without a
    // compile error.
    super(bindingComponent, root,
        (TextView) bindings[3],
        (ProgressBar) bindings[4],
        (TextView) bindings[2]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    // Lets the library find this binding from the root view.
    root.setTag(R.id.dataBinding, this);
    // Marks the binding dirty and schedules a rebind.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        return mDirtyFlags != 0;
    }
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  /**
   * Any id is accepted, the value is ignored, and true is returned.
   */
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
