/*
 * Fills ContactItemBinding's four view fields from an inflated contact_list_item tree: mapBindings
 * places the root in slot 0 and iv_presence, tv_username and fav_star in slots 1 to 3, and the
 * private constructor casts each slot into its field. The root's plain tag is cleared, this
 * binding is stored under the dataBinding tag, and a single invalidate leaves a dirty flag that
 * executeBindings resets without changing any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class ContactItemImplBinding extends ContactItemBinding {
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_presence, 1);
    sViewsWithIds.put(R.id.tv_username, 2);
    sViewsWithIds.put(R.id.fav_star, 3);
  }

  public long mDirtyFlags = -1L;

  public ContactItemImplBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ContactItemImplBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order is root, fav_star (3), iv_presence (1), tv_username (2), matching the
    // parent's favoriteStar, presenceIcon and usernameText parameters.
    super(bindingComponent, root, (ConstraintLayout) bindings[0], (ImageView) bindings[3],
        (ImageView) bindings[1], (AppCompatTextView) bindings[2]);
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
