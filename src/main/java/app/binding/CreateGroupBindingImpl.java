/*
 * Builds the concrete binding for AbstractCreateGroupBinding's layout. mapBindings fills a
 * ten-slot array from the static id table, and the private constructor casts seven of those slots
 * into the base-class fields. The root ConstraintLayout sits in slot 0. After wiring, the binding
 * stores itself on the root view and marks itself dirty. Nothing is bound, so executeBindings only
 * resets the dirty mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.syscom.eptt.android.R;

public final class CreateGroupBindingImpl extends AbstractCreateGroupBinding  {

  /**
   * Slots 2 (body) and 3 (textInputLayout) are resolved but never passed on, so those views have
   * no field.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.create_group_toolbar, 1);
    viewIdMap.put(R.id.body, 2);
    viewIdMap.put(R.id.textInputLayout, 3);
    viewIdMap.put(R.id.create_group_edit_text, 4);
    viewIdMap.put(R.id.create_group_radio_group, 5);
    viewIdMap.put(R.id.member_radio_button, 6);
    viewIdMap.put(R.id.personal_radio_button, 7);
    viewIdMap.put(R.id.createGroupRefreshContainer, 8);
    viewIdMap.put(R.id.create_group_rv, 9);
  }
  public long mDirtyFlags = -1L;

  public CreateGroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots: the root at 0 and the nine mapped ids at 1 through 9. An id absent from the tree
    // leaves its slot null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, viewIdMap));
  }

  private CreateGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // For example, R.id.create_group_edit_text maps to 4, so bindings[4] becomes
    // createGroupEditText, and R.id.create_group_toolbar maps to 1, so bindings[1] becomes
    // createGroupToolbar.
    super(bindingComponent, root,
        (TextInputEditText) bindings[4],
        (RadioGroup) bindings[5],
        (SwipeRefreshLayout) bindings[8],
        (RecyclerView) bindings[9],
        (Toolbar) bindings[1],
        (RadioButton) bindings[6],
        (RadioButton) bindings[7]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    // Lets the library find this binding again from the root view.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Any nonzero value makes hasPendingBindings report true until executeBindings runs.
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
   * Every id is accepted and the value dropped, with true returned.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // the layout declares no variables
    return true;
  }

  /**
   * No observed fields exist, so the answer is always no rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
