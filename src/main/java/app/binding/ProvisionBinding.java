/*
 * Binds the provisioning screen to view references, with no variables. mapBindings fills a 13-slot
 * array, and the private constructor casts the slots into AbstractHomeBinding's fields, passing
 * null for views this layout lacks. The dirty-flag methods only record a pending rebind.
 * ActivationBinding fills the same base, so some fields it sets are null here.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.syscom.eptt.android.R;

public final class ProvisionBinding extends AbstractHomeBinding {
  /**
   * Values 1 to 12 leave slot 0 for the ScrollView root, which gives the size 13 passed to
   * mapBindings.
   */
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();
  static {
    VIEW_IDS.put(R.id.innerConstraintLayout, 1);
    VIEW_IDS.put(R.id.appBar, 2);
    VIEW_IDS.put(R.id.toolbar, 3);
    VIEW_IDS.put(R.id.imgHamburger, 4);
    VIEW_IDS.put(R.id.logo, 5);
    VIEW_IDS.put(R.id.editTextWrapper, 6);
    VIEW_IDS.put(R.id.activationCodeEditText, 7);
    VIEW_IDS.put(R.id.provisionButton, 8);
    VIEW_IDS.put(R.id.freeTrialText, 9);
    VIEW_IDS.put(R.id.footer, 10);
    VIEW_IDS.put(R.id.copyright, 11);
    VIEW_IDS.put(R.id.version, 12);
  }

  public ProvisionBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root,
        ViewDataBinding.mapBindings(bindingComponent, root, 13, null, VIEW_IDS));
  }
  private ProvisionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The nulls stand where ActivationBinding passes its email button, button container, help,
    // clear-button and quit views, so those base fields stay null on this screen. imgHamburger
    // takes the eighth position, which ActivationBinding leaves null.
    super(bindingComponent, root,
        (TextInputEditText) bindings[7],
        (TextView) bindings[11],
        null,
        null,
        (TextView) bindings[9],
        null,
        null,
        (ImageView) bindings[4],
        (ConstraintLayout) bindings[1],
        (Button) bindings[8],
        null,
        (ScrollView) bindings[0],
        (TextView) bindings[12]);
    // the remaining views are only type-checked
    AppBarLayout appBar = (AppBarLayout) bindings[2];
    TextInputLayout editTextWrapper = (TextInputLayout) bindings[6];
    ConstraintLayout footer = (ConstraintLayout) bindings[10];
    ImageView logo = (ImageView) bindings[5];
    Toolbar toolbar = (Toolbar) bindings[3];
    // Clears the plain tag of the view held in scrollContainer before the binding is stored on the
    // root.
    this.scrollContainer.setTag(null);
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
    // The request is made after the lock is released, so the monitor covers only the flag write.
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
