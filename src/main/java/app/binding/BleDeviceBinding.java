package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syscom.eptt.android.R;

/**
 * Binds a BLE device row: icon, name and status in slots 1 to 3, with the ConstraintLayout root in
 * slot 0.
 */
public final class BleDeviceBinding
extends BleDeviceBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.iv_ble_device, 1);
        viewIndexMap.put(R.id.tv_ble_device, 2);
        viewIndexMap.put(R.id.tv_ble_status, 3);
    }

    public BleDeviceBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // 4 covers slots 0 to 3.
        Object[] bindings = BleDeviceBinding.j(bindingComponent, view, 4, null, viewIndexMap);
        ConstraintLayout constraintLayout = (ConstraintLayout)bindings[0];
        ImageView imageView = (ImageView)bindings[1];
        TextView textView = (TextView)bindings[2];
        TextView textView2 = (TextView)bindings[3];
        super(bindingComponent, view, constraintLayout, imageView, textView, textView2);
        // rootLayout is slot 0, so this clears the root's plain tag. The binding itself is stored
        // under R.id.dataBinding next.
        this.rootLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.g();
    }

    @Override
    public final void a() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean e() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void g() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.k();
    }
}
