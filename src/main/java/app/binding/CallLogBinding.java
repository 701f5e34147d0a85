/*
 * Binds a call-log row layout. The view-id table gives the direction icon, call type and timestamp
 * their slots. The constructor maps the inflated tree into that array and hands the views to
 * AbstractCallLogBinding. A single dirty flag then drives a bind cycle that has nothing to bind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class CallLogBinding extends AbstractCallLogBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.iv_direction, 1);
        viewIdIndex.put(R.id.tv_callType, 2);
        viewIdIndex.put(R.id.tv_timestamp, 3);
    }

    public long dirtyFlags;

    public CallLogBinding(DataBindingComponent bindingComponent, View root) {
        // Array size 4 is one more than the highest slot, 3. Slot 0 holds the ConstraintLayout
        // that is passed on as rootLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private CallLogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass constructor's order, not slot order: slot 1 for the
        // icon, slot 0 for the layout, then slots 2 and 3.
        super(bindingComponent, root, (ImageView) bindings[1], (ConstraintLayout) bindings[0], (TextView) bindings[2], (TextView) bindings[3]);
        this.dirtyFlags = -1;
        rootLayout.setTag(null);
        // Stores this binding on the root view under R.id.dataBinding so that
        // DataBindingUtil.getBinding can find it from the view.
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
        return false;
    }
}
