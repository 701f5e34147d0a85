/*
 * Binds a received-image row. Four ids fill slots 1 to 4. The constructor maps the tree, passes
 * the image, sender name and timestamp views to ImageTextBinding, and marks itself dirty. Since
 * there are no variables, each bind cycle only resets the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ReceiveImageBinding extends ImageTextBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.mainView, 1);
        viewIdIndex.put(R.id.txtTimeStampImv, 2);
        viewIdIndex.put(R.id.txtSenderNameImv, 3);
        viewIdIndex.put(R.id.imageBeingReceivedImv, 4);
    }

    public long dirtyFlags;

    public ReceiveImageBinding(DataBindingComponent bindingComponent, View root) {
        // Array size 5: the root ConstraintLayout in slot 0, and mainView plus three content views
        // in slots 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private ReceiveImageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views are passed in the order image, sender name, timestamp, which is slots 4, 3, 2,
        // the reverse of the order in viewIdIndex.
        super(bindingComponent, root, (ImageView) bindings[4], (TextView) bindings[3], (TextView) bindings[2]);
        this.dirtyFlags = -1L;
        ConstraintLayout mainView = (ConstraintLayout) bindings[1];
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Leaves dirtyFlags at 1 and requests a rebind, so a bind pass follows and clears the
        // flag.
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
