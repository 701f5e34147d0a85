/*
 * Concrete binding for an image message row: the root ConstraintLayout takes slot 0, mainView slot
 * 1, and the sender name, timestamp and image ids slots 2 to 4. Only slots 2, 3 and 4 reach
 * ImageMessageBaseBinding. The binding holds just a dirty flag, set to 1 at construction and reset
 * to 0 by executeBindings without touching any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ImageMessageBinding
extends ImageMessageBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.mainView, 1);
        viewIndexMap.put(R.id.txtSenderNameImv, 2);
        viewIndexMap.put(R.id.txtTimeStampImv, 3);
        viewIndexMap.put(R.id.imageBeingReceivedImv, 4);
    }

    public ImageMessageBinding(DataBindingComponent bindingComponent, View view) {
        // Five slots: the root plus the four ids above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, null, viewIndexMap));
    }

    private ImageMessageBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The image in slot 4 is passed first to fill iconView, then slot 2 fills senderNameView
        // and slot 3 fills timeStampView.
        super(bindingComponent, view, (ImageView) bindings[4], (TextView) bindings[2], (TextView) bindings[3]);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[1];
        ((ConstraintLayout)bindings[0]).setTag(null);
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
        // Any nonzero value counts as pending, including the initial -1 before invalidateAll runs.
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
