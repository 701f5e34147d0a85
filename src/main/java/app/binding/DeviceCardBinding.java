package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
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
     * 4 matches the slot count passed to mapBindings below.
     */
    public static final ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(4);
    public long dirtyFlags = -1L;

    static {
        // Header and body layouts are included into the container at index 1
        DeviceCardBinding.includedLayouts.setIncludes(1, new String[]{"about_frag_card_view_device_header", "about_frag_card_view_device_body"}, new int[]{2, 3}, new int[]{R.layout.about_frag_card_view_device_header, R.layout.about_frag_card_view_device_body});
    }

    public DeviceCardBinding(DataBindingComponent bindingComponent, View view) {
        // No viewIndexMap is used. Slot 0 is the CardView root, slot 1 the LinearLayout, and slots
        // 2 and 3 are those listed in includedLayouts.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, includedLayouts, null));
    }

    private DeviceCardBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, (AbstractTextPairBinding) bindings[3], (CardView) bindings[0], (BaseBinding) bindings[2]);
        // Link the included bindings to this parent binding
        if (this.body != null) {
            setContainedBinding(this.body);
        }
        this.cardView.setTag(null);
        if (this.deviceBody != null) {
            setContainedBinding(this.deviceBody);
        }
        ((LinearLayout)bindings[1]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public final void executeBindings() {
        // Own flags are cleared under the lock; executeBindingsOn() then runs on body and header outside it.
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
        executeBindingsOn(this.deviceBody);
        executeBindingsOn(this.body);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are checked under the lock and the children afterwards, so the result is
            // true if any of the three is pending.
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.deviceBody.hasPendingBindings()) {
            return true;
        }
        if (this.body.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // The own pending flag is 4 rather than 1; hasPendingBindings() only tests for nonzero.
            this.dirtyFlags = 4L;
        }
        // Both children are marked before requestRebind() is called on this binding.
        this.deviceBody.invalidateAll();
        this.body.invalidateAll();
        requestRebind();
    }

    @Override
    public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The same owner goes to this binding and to both children.
        super.setLifecycleOwner(lifecycleOwner);
        this.deviceBody.setLifecycleOwner(lifecycleOwner);
        this.body.setLifecycleOwner(lifecycleOwner);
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
