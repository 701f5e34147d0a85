/*
 * Builds the concrete binding for AbstractSupportMessageBinding's layout. mapBindings fills a
 * ten-slot array from the static table. The private constructor casts five of the slots into the
 * base-class fields, with the root CoordinatorLayout in slot 0. The binding then stores itself on
 * the root view and marks itself dirty; executeBindings only clears the mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.syscom.eptt.android.R;

public final class SupportMessageBindingImpl extends AbstractSupportMessageBinding  {

  /**
   * appBar at 1 and the ids at 4, 6 and 8 are resolved but passed nowhere, so no field reaches
   * those views.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.appBar, 1);
    viewIdMap.put(R.id.toolbar, 2);
    viewIdMap.put(R.id.send_icon, 3);
    viewIdMap.put(R.id.email_address_layout, 4);
    viewIdMap.put(R.id.email_adr, 5);
    viewIdMap.put(R.id.phone_number_layout, 6);
    viewIdMap.put(R.id.phone_num, 7);
    viewIdMap.put(R.id.support_message_text_layout, 8);
    viewIdMap.put(R.id.msg, 9);
  }
  public long mDirtyFlags = -1L;

  public SupportMessageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, viewIdMap));
  }

  private SupportMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The arguments follow the base order emailAdr, messageInput, phoneInput, so the slots go 5,
    // 9, 7 rather than in ascending order. msg feeds messageInput and phone_num feeds phoneInput;
    // all three are TextInputEditText, so a wrong index still compiles.
    super(bindingComponent, root,
        (TextInputEditText) bindings[5],
        (TextInputEditText) bindings[9],
        (TextInputEditText) bindings[7],
        (ImageView) bindings[3],
        (Toolbar) bindings[2]);
    ((CoordinatorLayout) bindings[0]).setTag(null);
    // Lets the library recover this binding from the root view.
    root.setTag(R.id.dataBinding, this);
    // Sets the dirty mark and schedules executeBindings for a later frame.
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
   * Returns true for any id without storing the value.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // the layout declares no variables
    return true;
  }

  /**
   * Nothing is observed, so no rebind is requested.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
