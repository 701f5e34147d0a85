/*
 * Binds the about header layout, whose root LinearLayout sits in slot 0 and whose
 * about_headerConfig view sits in slot 1. The public constructor maps the inflated view tree into
 * that two-slot array. The private one casts the slots, clears the root's tag, attaches itself to
 * the view and marks itself dirty. No values are pushed into views: executeBindings only clears
 * the dirty flag that invalidateAll set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class AboutHeaderBinding
extends AboutHeaderBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.about_headerConfig, 1);
    }

    public AboutHeaderBinding(DataBindingComponent bindingComponent, View view) {
        // Size 2 is slot 0 for the root plus the single id registered above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2, null, viewIndexMap));
    }

    private AboutHeaderBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view);
        TextView textView = (TextView) bindings[1];
        ((LinearLayout)bindings[0]).setTag(null);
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
