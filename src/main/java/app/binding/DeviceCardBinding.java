package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.syscom.eptt.android.R;

/**
 * Binds a device card whose header and body come from included layouts, each with its own child
 * binding.
 */
public final class DeviceCardBinding
extends DeviceCardBaseBinding {
    /**
     * 4 matches the slot count passed to j below.
     */
    public static final ViewDataBinding.c_2 includedLayouts = new ViewDataBinding.c_2(4);
    public long dirtyFlags = -1L;

    static {
        // Header and body layouts are included into the container at index 1
        DeviceCardBinding.includedLayouts.a(1, new String[]{"about_frag_card_view_device_header", "about_frag_card_view_device_body"}, new int[]{2, 3}, new int[]{R.layout.about_frag_card_view_device_header, R.layout.about_frag_card_view_device_body});
    }

    public DeviceCardBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // No viewIndexMap is used. Slot 0 is the CardView root, slot 1 the LinearLayout, and slots
        // 2 and 3 are those listed in includedLayouts.
        Object[] bindings = DeviceCardBinding.j(bindingComponent, view, 4, includedLayouts, null);
        AbstractTextPairBinding abstractTextPairBinding = (AbstractTextPairBinding)bindings[3];
        CardView cardView = (CardView)bindings[0];
        BaseBinding baseBinding = (BaseBinding)bindings[2];
        super(bindingComponent, view, abstractTextPairBinding, cardView, baseBinding);
        // Link the included bindings to this parent binding
        ViewDataBinding viewDataBinding = this.deviceHeader;
        if (viewDataBinding != null) {
            viewDataBinding.j = this;
        }
        this.cardView.setTag(null);
        viewDataBinding = this.deviceBody;
        if (viewDataBinding != null) {
            viewDataBinding.j = this;
        }
        ((LinearLayout)bindings[1]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.g();
    }

    @Override
    public final void a() {
        // Own flags are cleared under the lock; c() is then called on body and header outside it.
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        this.deviceBody.c();
        this.deviceHeader.c();
    }

    @Override
    public final boolean e() {
        synchronized (this) {
            // Own flags are checked under the lock and the children afterwards, so the result is
            // true if any of the three is pending.
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.deviceBody.e()) {
            return true;
        }
        if (this.deviceHeader.e()) {
            return true;
        }
        return false;
    }

    @Override
    public final void g() {
        synchronized (this) {
            // The own pending flag is 4 rather than 1; e() only tests for nonzero.
            this.dirtyFlags = 4L;
        }
        // Both children are marked before k() is called on this binding.
        this.deviceBody.g();
        this.deviceHeader.g();
        this.k();
    }

    @Override
    public final void l(LifecycleOwner lifecycleOwner) {
        // The same owner goes to this binding and to both children.
        super.l(lifecycleOwner);
        this.deviceBody.l(lifecycleOwner);
        this.deviceHeader.l(lifecycleOwner);
    }
}
