/*
 * Binds a LinearLayout holding a summary TextView and a names TextView. The constructor maps three
 * slots and passes only the summary view up to AbstractTextBinding. After that it runs the same
 * dirty-flag cycle as the other bindings, with nothing to bind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class SummaryBinding extends AbstractTextBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.summary, 1);
        viewIdIndex.put(R.id.names, 2);
    }

    public long dirtyFlags;

    public SummaryBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root LinearLayout at 0, summary at 1 and names at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private SummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[1]);
        // Every bit set, but invalidateAll() below replaces it with 1.
        this.dirtyFlags = -1;
        // The cast throws ClassCastException during construction if the names view is not a
        // TextView, even though it is kept only in this local.
        TextView names = (TextView) bindings[2];
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        linearLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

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
        // With no observed fields, a field change never asks for a rebind.
        return false;
    }
}
