/*
 * Concrete binding for the call widget list. The root ConstraintLayout lands in slot 0 and
 * rv_call_widget_list2 in slot 1 of the array that mapBindings returns, and both pass straight to
 * the base fields. The constructor ends with invalidateAll, so a fresh binding reports pending
 * work until executeBindings clears the flag; that pass changes no view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public final class CallWidgetListBinding
extends CallWidgetListBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.rv_call_widget_list2, 1);
    }

    public CallWidgetListBinding(DataBindingComponent bindingComponent, View view) {
        // Two slots: index 0 for the root and index 1 for the RecyclerView id.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, null, viewIndexMap));
    }

    private CallWidgetListBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, (ConstraintLayout) bindings[0], (RecyclerView) bindings[1]);
        // cwRoot is slot 0, so this clears the root's plain tag. The binding is stored under
        // R.id.dataBinding next.
        this.cwRoot.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Resetting to 0 is the whole rebind, because the layout has nothing to write into its
            // views.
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
