/*
 * Builds the concrete binding for the views of AbstractCallSettingsBinding. A static table maps
 * each view id to a slot number, and mapBindings walks the inflated tree and fills a 24-slot array
 * by that table. The private constructor then casts the slots and hands them to the base class.
 * The root view takes slot 0, which the table never names. After wiring, the binding stores itself
 * on the root view and marks itself dirty; since nothing is bound, executeBindings only clears
 * that mark.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.syscom.eptt.android.R;

public final class CallSettingsBindingImpl extends AbstractCallSettingsBinding {

  /**
   * Slots run from 1 to 23 with no gaps. The size passed to mapBindings must stay one above the
   * highest slot, or a mapped view would fall outside the array.
   */
  public static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(R.id.radio_button_strip, 1);
    viewIdMap.put(R.id.auto_call_radio_default, 2);
    viewIdMap.put(R.id.auto_call_radio_history, 3);
    viewIdMap.put(R.id.auto_call_radio_recording, 4);
    viewIdMap.put(R.id.auto_call_radio_custom, 5);
    viewIdMap.put(R.id.act_start_stop_button, 6);
    viewIdMap.put(R.id.appBar, 7);
    viewIdMap.put(R.id.toolbar, 8);
    viewIdMap.put(R.id.group_title, 9);
    viewIdMap.put(R.id.spinner, 10);
    viewIdMap.put(R.id.switcharoo, 11);
    viewIdMap.put(R.id.layout6_email_after_call_num, 12);
    viewIdMap.put(R.id.input_6_email_after_call_num, 13);
    viewIdMap.put(R.id.layout2_floor_idle_duration, 14);
    viewIdMap.put(R.id.input2_floor_idle_duration, 15);
    viewIdMap.put(R.id.layout3_delay_between_calls, 16);
    viewIdMap.put(R.id.input3_delay_between_calls, 17);
    viewIdMap.put(R.id.layout4_floor_granted_duration, 18);
    viewIdMap.put(R.id.input4_floor_granted_duration, 19);
    viewIdMap.put(R.id.layout5_start_delay, 20);
    viewIdMap.put(R.id.input5_start_delay, 21);
    viewIdMap.put(R.id.layout1_voice_bursts_per_call, 22);
    viewIdMap.put(R.id.input1_voice_bursts_per_call, 23);
  }
  /**
   * Starts with all bits set; the constructor's invalidateAll then replaces it with 0x1. Reads and
   * writes in the methods below happen under the instance lock.
   */
  public long mDirtyFlags = -1L;

  public CallSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings puts each view into the slot its id maps to. For example,
    // R.id.act_start_stop_button maps to 6, so bindings[6] becomes startStopButton. An id missing
    // from the tree leaves its slot null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 24, null, viewIdMap));
  }

  private CallSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast must match the real view type in the layout, or a ClassCastException is thrown
    // here. Slots 7 and 9 are filled but not passed on, so no field reaches those views.
    super(bindingComponent, root,
        (AppCompatButton) bindings[6],
        (RadioButton) bindings[5],
        (RadioButton) bindings[2],
        (RadioButton) bindings[3],
        (RadioButton) bindings[4],
        (TextInputEditText) bindings[23],
        (TextInputEditText) bindings[15],
        (TextInputEditText) bindings[17],
        (TextInputEditText) bindings[19],
        (TextInputEditText) bindings[21],
        (TextInputEditText) bindings[13],
        (TextInputLayout) bindings[22],
        (TextInputLayout) bindings[14],
        (TextInputLayout) bindings[16],
        (TextInputLayout) bindings[18],
        (TextInputLayout) bindings[20],
        (TextInputLayout) bindings[12],
        (RadioGroup) bindings[1],
        (AppCompatSpinner) bindings[10],
        (SwitchMaterial) bindings[11],
        (Toolbar) bindings[8]);
    ((ScrollView) bindings[0]).setTag(null);
    // Storing the binding under R.id.dataBinding lets the library find it again from the root
    // view, for example through DataBindingUtil.getBinding.
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind schedules executeBindings for a later frame rather than running it now.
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
   * Accepts any id and value, stores nothing, and returns true in every case.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // the layout declares no variables
    return true;
  }

  /**
   * There are no observed objects, so a change report never calls for a rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
