/*
 * Binds a Bluetooth settings screen: a ScrollView root holding five headset-type radio buttons, a
 * scan list with a progress indicator, a toolbar, a scan title and two LinearLayouts. The
 * constructor maps sixteen slots by view id and passes twelve of them to the base class in the
 * order its constructor declares. No variables are bound, so invalidateAll, hasPendingBindings and
 * executeBindings only set, test and clear dirtyFlags, while requestRebind schedules the next
 * binding pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.syscom.eptt.android.R;

public final class BluetoothSettingsBinding extends BluetoothBaseBinding {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.ptt_button_setting_root, 1);
    sViewIdIndex.put(R.id.headset_type, 2);
    sViewIdIndex.put(R.id.rb_headset_toggle, 3);
    sViewIdIndex.put(R.id.rb_headset_two_pulse, 4);
    sViewIdIndex.put(R.id.rb_headset_bt_spp, 5);
    sViewIdIndex.put(R.id.rb_headset_bt_le, 6);
    sViewIdIndex.put(R.id.rb_headset_none, 7);
    sViewIdIndex.put(R.id.tv_headset_type_title, 8);
    sViewIdIndex.put(R.id.tv_ble_scan_title, 9);
    sViewIdIndex.put(R.id.rv_ble_scan_list, 10);
    sViewIdIndex.put(R.id.appBar, 11);
    sViewIdIndex.put(R.id.bt_toolbar, 12);
    sViewIdIndex.put(R.id.scan_in_progress_indicator, 13);
    sViewIdIndex.put(R.id.bluetooth_layout, 14);
    sViewIdIndex.put(R.id.bonded_filter_layout, 15);
  }

  public long dirtyFlags = -1;
  public BluetoothSettingsBinding(DataBindingComponent bindingComponent, View root) {
    // Ids run to 15, so 16 slots are needed; slot 0 is the ScrollView root, and slots 1, 2, 8 and
    // 11 are mapped but not passed on.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewIdIndex));
  }

  private BluetoothSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order: toolbar, the radio buttons
    // for bt_le, bt_spp, none, toggle and two_pulse, then list, indicator, root, title and the two
    // layouts. All five radio buttons share one type, so swapping two of their slots would still
    // compile and run while pointing fields at the wrong buttons.
    super(bindingComponent, root, (Toolbar) bindings[12], 
        (AppCompatRadioButton) bindings[6], 
        (AppCompatRadioButton) bindings[5], 
        (AppCompatRadioButton) bindings[7], 
        (AppCompatRadioButton) bindings[3], 
        (AppCompatRadioButton) bindings[4], 
        (RecyclerView) bindings[10], 
        (LinearProgressIndicator) bindings[13], 
        (ScrollView) bindings[0], 
        (TextView) bindings[9],
        (LinearLayout) bindings[14],
        (LinearLayout) bindings[15]);
    // Clears the ScrollView root's layout tag after mapping.
    rootLayout.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Done under the lock because executeBindings, scheduled by requestRebind, also writes
        // dirtyFlags.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // Only this binding's own flag counts; the layout includes no child bindings to ask.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      dirtyFlags = 0;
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
