/*
 * Binds a map settings panel inside a NestedScrollView, mapping fourteen slots by view id and
 * passing the close image, zoom SeekBar, five buttons and root to MapControlsBinding. Grouping
 * views and zoom labels are mapped but not kept. No variables are declared, so dirtyFlags is the
 * only state: invalidateAll sets it and requests a rebind, hasPendingBindings tests it and
 * executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class MapSettingsBinding extends MapControlsBinding {
  public static final SparseIntArray sViewIdIndex;
  static {
    sViewIdIndex = new SparseIntArray();
    sViewIdIndex.put(R.id.configuration_layout, 1);
    sViewIdIndex.put(R.id.mode, 2);
    sViewIdIndex.put(R.id.map_mode_button_standard, 3);
    sViewIdIndex.put(R.id.map_mode_button_satellite, 4);
    sViewIdIndex.put(R.id.map_mode_button_terrain, 5);
    sViewIdIndex.put(R.id.details, 6);
    sViewIdIndex.put(R.id.map_details_button_traffic, 7);
    sViewIdIndex.put(R.id.map_details_button_3d, 8);
    sViewIdIndex.put(R.id.cluster_zoom, 9);
    sViewIdIndex.put(R.id.cluster_zoom_local, 10);
    sViewIdIndex.put(R.id.cluster_zoom_label, 11);
    sViewIdIndex.put(R.id.cluster_zoom_global, 12);
    sViewIdIndex.put(R.id.close, 13);
  }

  public long dirtyFlags = -1;
  public MapSettingsBinding(DataBindingComponent bindingComponent, View root) {
    // Fourteen slots cover indices 0 to 13, the close view at 13 being the highest.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewIdIndex));
  }

  private MapSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Only slots 0, 3, 4, 5, 7, 8, 9 and 13 are passed, in the base constructor's order; slots 1,
    // 2, 6, 10, 11 and 12 stay behind. The five buttons share one type, so a swapped slot would
    // silently bind the wrong button, for example satellite (4) into mapModeButtonStandard.
    super(bindingComponent, root, (ImageView) bindings[13], 
        (SeekBar) bindings[9], 
        (Button) bindings[8], 
        (Button) bindings[7], 
        (Button) bindings[4], 
        (Button) bindings[3], 
        (Button) bindings[5], 
        (NestedScrollView) bindings[0]);
    // scrollView is slot 0, the root, so this clears the root's layout tag after mapping.
    scrollView.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Locked because the rebind that requestRebind schedules resets dirtyFlags.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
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
