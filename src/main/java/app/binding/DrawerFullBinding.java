/*
 * Binds the drawer layout variant that has all twelve views, including the divider, the right
 * fragment container and the view_layout wrapper. mapBindings fills a 12-slot array, and every
 * DrawerBaseBinding field gets a cast slot. No variables exist, so executeBindings only clears the
 * dirty flag that invalidateAll sets.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.syscom.eptt.android.R;

public final class DrawerFullBinding extends DrawerBaseBinding {
  /**
   * Eleven ids take slots 1 to 11 and slot 0 is the root, which gives the size 12 passed to
   * mapBindings.
   */
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.toolbar, 1);
    VIEW_IDS.put(R.id.tabs, 2);
    VIEW_IDS.put(R.id.btn_emergency, 3);
    VIEW_IDS.put(R.id.view_layout, 4);
    VIEW_IDS.put(R.id.viewPager2, 5);
    VIEW_IDS.put(R.id.divider, 6);
    VIEW_IDS.put(R.id.rightFragmentContainer, 7);
    VIEW_IDS.put(R.id.txtConfigureFrags, 8);
    VIEW_IDS.put(R.id.snackbar_anchor, 9);
    VIEW_IDS.put(R.id.btn_ptt, 10);
    VIEW_IDS.put(R.id.nav_view, 11);
  }

  public DrawerFullBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 12, null, VIEW_IDS));
  }
  private DrawerFullBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow DrawerBaseBinding's parameter order, not slot order; for example, slot 10
    // is btn_ptt and goes second.
    super(bindingComponent, root,
        (Button) bindings[3],
        (Button) bindings[10],
        (View) bindings[6],
        (DrawerLayout) bindings[0],
        (NavigationView) bindings[11],
        (FragmentContainerView) bindings[7],
        (LinearLayout) bindings[9],
        (TabLayout) bindings[2],
        (Toolbar) bindings[1],
        (TextView) bindings[8],
        (ConstraintLayout) bindings[4],
        (ViewPager2) bindings[5]);
    // The drawer is slot 0, the root; its plain tag is cleared, and then the binding is stored
    // under R.id.dataBinding.
    this.drawer.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // Marks the binding dirty and requests a rebind, so hasPendingBindings stays true until
    // executeBindings runs.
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
    // No observable fields are tracked, so field changes never cause a rebind.
    return false;
  }
}
