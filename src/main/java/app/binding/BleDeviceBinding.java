/*
 * Builds the BLE device row binding from an inflated view. mapBindings fills a four-slot array,
 * with the root in slot 0 and the three ids in slots 1 to 3, and the private constructor hands
 * those slots to the base fields. After construction the dirty flag is 1, so hasPendingBindings
 * reports true until executeBindings runs and sets it to 0. No view content is set either way.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class BleDeviceBinding
extends BleDeviceBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.iv_ble_device, 1);
        viewIndexMap.put(R.id.tv_ble_device, 2);
        viewIndexMap.put(R.id.tv_ble_status, 3);
    }

    public BleDeviceBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, null, viewIndexMap));
    }

    private BleDeviceBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot order matches the base parameters one to one: iv_ble_device becomes iconView,
        // tv_ble_device becomes titleView and tv_ble_status becomes statusView. A view of another
        // type at any of these ids makes its cast throw ClassCastException.
        super(bindingComponent, view, (ConstraintLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        this.rootLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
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
