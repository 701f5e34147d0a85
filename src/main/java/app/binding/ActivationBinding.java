/*
 * Binds the activation screen layout to view references, with no variables or expressions. The
 * public constructor has the data binding library map the layout's views into an 18-slot array.
 * The private constructor casts those slots and hands them to AbstractHomeBinding. The dirty-flag
 * methods only record whether a rebind is pending. Each cast fixes the view type the layout must
 * have, and a mismatch fails construction with ClassCastException.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.syscom.eptt.android.R;

public final class ActivationBinding extends AbstractHomeBinding {
  /**
   * Maps each view id to its slot in the mapBindings array; slot 0 holds the root, so values run 1
   * to 17 and the size passed below is 18.
   */
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.innerConstraintLayout, 1);
    VIEW_IDS.put(R.id.appBar, 2);
    VIEW_IDS.put(R.id.toolbar, 3);
    VIEW_IDS.put(R.id.quit, 4);
    VIEW_IDS.put(R.id.logo, 5);
    VIEW_IDS.put(R.id.editTextWrapper, 6);
    VIEW_IDS.put(R.id.activationCodeEditText, 7);
    VIEW_IDS.put(R.id.provisionButton, 8);
    VIEW_IDS.put(R.id.imeiClearButton, 9);
    VIEW_IDS.put(R.id.help, 10);
    VIEW_IDS.put(R.id.freeTrialText, 11);
    VIEW_IDS.put(R.id.fabBtnCoordinatorLayout, 12);
    VIEW_IDS.put(R.id.emailfab, 13);
    VIEW_IDS.put(R.id.emailText, 14);
    VIEW_IDS.put(R.id.footer, 15);
    VIEW_IDS.put(R.id.copyright, 16);
    VIEW_IDS.put(R.id.version, 17);
  }

  public ActivationBinding(DataBindingComponent bindingComponent, View root) {
    // If the inflated layout lacks an id listed in VIEW_IDS, its slot stays null, and a null slot
    // casts without error, so the matching field is null.
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 18, null, VIEW_IDS));
  }
  private ActivationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's parameter order, not slot order; the null fills the
    // eighth position, where ProvisionBinding passes its imgHamburger view.
    super(bindingComponent, root,
        (TextInputEditText) bindings[7],
        (TextView) bindings[16],
        (FloatingActionButton) bindings[13],
        (CoordinatorLayout) bindings[12],
        (TextView) bindings[11],
        (ImageView) bindings[10],
        (TextView) bindings[9],
        null,
        (ConstraintLayout) bindings[1],
        (Button) bindings[8],
        (LinearLayout) bindings[4],
        (ScrollView) bindings[0],
        (TextView) bindings[17]);
    // the remaining views are only type-checked
    AppBarLayout appBar = (AppBarLayout) bindings[2];
    TextInputLayout editTextWrapper = (TextInputLayout) bindings[6];
    TextView emailText = (TextView) bindings[14];
    ConstraintLayout footer = (ConstraintLayout) bindings[15];
    ImageView logo = (ImageView) bindings[5];
    Toolbar toolbar = (Toolbar) bindings[3];
    // Clears the view's plain tag only; keyed tags such as the one set on the next line are
    // separate and unaffected.
    this.scrollContainer.setTag(null);
    root.setTag(R.id.dataBinding, this);
    // Sets the flag to 1 and requests a rebind, so hasPendingBindings reports true until an
    // executeBindings pass clears it.
    invalidateAll();
}

  @Override
  public final void executeBindings() {
    // There is nothing to bind, so a pass only resets the flag, under the same lock that
    // hasPendingBindings and invalidateAll use.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    // Any nonzero flag counts as pending, both the initial -1 and the 1 written by invalidateAll.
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
    // The request is made after the lock is released, so the monitor is held only for the flag
    // write.
    requestRebind();
  }
  // dirty flag
  public long mDirtyFlags = -1;

  /**
   * Any id is ignored and still reported as set.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // the layout declares no variables
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so change notifications never mark this binding dirty.
    return false;
  }
}
