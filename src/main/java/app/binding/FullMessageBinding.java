/*
 * Concrete binding for a full message row: mapBindings places the root ConstraintLayout in slot 0
 * and five views in slots 1 to 5, and the private constructor passes four of them to
 * FullMessageBaseBinding. Slot numbers differ from FullImageMessageBinding for the same ids: here
 * fullTxtTimeStamp is slot 3 and fullTxtSenderName is slot 4, the reverse of that class. Indices
 * therefore can't be copied between the two.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class FullMessageBinding
extends FullMessageBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.fullImageBeingReceived, 1);
        viewIndexMap.put(R.id.mainView, 2);
        viewIndexMap.put(R.id.fullTxtTimeStamp, 3);
        viewIndexMap.put(R.id.fullTxtSenderName, 4);
        viewIndexMap.put(R.id.fullTxtMessageContent, 5);
    }

    public FullMessageBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6, null, viewIndexMap));
    }

    private FullMessageBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Passes sender name (4), timestamp (3) and content (5) to the base's three TextView
        // parameters in that order.
        super(bindingComponent, view, (ImageView) bindings[1], (TextView) bindings[4], (TextView) bindings[3], (TextView) bindings[5]);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[2];
        ((ConstraintLayout)bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Construction ends with the flag at 1 and a rebind requested, so the first pass runs
        // through executeBindings and sets the flag to 0.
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

    /**
     * Returns false for every field id, since no field is observed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
