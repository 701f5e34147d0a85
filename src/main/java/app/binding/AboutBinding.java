package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

/**
 * Binding for the About screen. Slot 0 is the root ConstraintLayout, and slots 1 to 5 come from
 * viewIdIndex.
 */
public final class AboutBinding extends AbstractTextPairBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.about_hardwareLabel, 1);
        viewIdIndex.put(R.id.about_androidLabel, 2);
        viewIdIndex.put(R.id.guideline, 3);
        viewIdIndex.put(R.id.about_hardwareVal, 4);
        viewIdIndex.put(R.id.about_androidVal, 5);
    }

    public long dirtyFlags;

    public AboutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private AboutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5 becomes aboutAndroidVal and slot 4 becomes aboutHardwareVal, the reverse of their
        // slot order.
        super(bindingComponent, root, (TextView) bindings[5], (TextView) bindings[4]);
        // Every bit set, but invalidateAll() replaces it with 1 before construction ends.
        this.dirtyFlags = -1;
        TextView aboutAndroidLabel = (TextView) bindings[2];
        TextView aboutHardwareLabel = (TextView) bindings[1];
        Guideline guideline = (Guideline) bindings[3];
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    /**
     * Returns true while dirtyFlags is non-zero. After construction this holds until executeBindings() clears
     * it.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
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
