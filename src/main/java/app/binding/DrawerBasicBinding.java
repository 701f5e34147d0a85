/*
 * Binds the drawer layout variant that has no divider, side fragment container or view_layout
 * wrapper. mapBindings fills a 9-slot array, and the constructor casts the slots into
 * DrawerBaseBinding's fields, passing null for the three absent views. The dirty-flag methods only
 * track whether a rebind is pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syscom.eptt.android.R;

public final class DrawerBasicBinding extends DrawerBaseBinding {
  /**
   * Values 1 to 8 leave slot 0 for the DrawerLayout root; a new id needs a new value and a larger
   * size in mapBindings.
   */
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.toolbar, 1);
    VIEW_IDS.put(R.id.tabs, 2);
    VIEW_IDS.put(R.id.btn_emergency, 3);
    VIEW_IDS.put(R.id.viewPager2, 4);
    VIEW_IDS.put(R.id.txtConfigureFrags, 5);
    VIEW_IDS.put(R.id.snackbar_anchor, 6);
    VIEW_IDS.put(R.id.btn_ptt, 7);
    VIEW_IDS.put(R.id.nav_view, 8);
  }

  public DrawerBasicBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 9, null, VIEW_IDS));
  }
  private DrawerBasicBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The nulls sit in the divider, rightFragmentContainer and viewLayout positions, so those base
    // fields stay null in this variant.
    super(bindingComponent, root,
        (Button) bindings[3],
        (Button) bindings[7],
        null,
        (DrawerLayout) bindings[0],
        (NavigationView) bindings[8],
        null,
        (LinearLayout) bindings[6],
        (TabLayout) bindings[2],
        (Toolbar) bindings[1],
        (TextView) bindings[5],
        null,
        (ViewPager2) bindings[4]);
    // drawer is slot 0, the root, so this clears the root's plain tag before the binding is stored
    // on it.
    this.drawer.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
}

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    // The initial -1 and the 1 from invalidateAll both count as pending until executeBindings
    // writes 0.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }
  // dirty flag
  public long mDirtyFlags = -1;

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
