package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

/**
 * Binding for the device header. Slot 0 is the root LinearLayout and slot 1 is the header
 * TextView, so mapBindings gets 2 slots.
 */
public final class DeviceHeaderBinding extends BaseBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.IdRes.about_headerDevice, 1);
    }

    public long dirtyFlags;

    public DeviceHeaderBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private DeviceHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // Every bit set, but g() replaces it with 1 before the constructor returns.
        this.dirtyFlags = -1;
        TextView aboutHeaderDevice = (TextView) bindings[1];
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        linearLayout.setTag(null);
        root.setTag(R.IdRes.dataBinding, this);
        g();
    }

    @Override
    public final void a() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public final boolean e() {
        // Read under the same lock that a() and g() use to write it.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void g() {
        synchronized (this) {
            dirtyFlags = 1;
        }

        k();
    }
}
