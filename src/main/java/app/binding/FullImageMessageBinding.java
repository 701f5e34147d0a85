/*
 * Binds a full image message row, extending ListRowBinding with four views: an image and three
 * text views taken from slots 1, 5, 3 and 4. The root ConstraintLayout in slot 0 has its tag
 * cleared, and the binding is stored on the view under R.id.dataBinding, which is where
 * DataBindingUtil looks to map a view back to its binding.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class FullImageMessageBinding
extends ListRowBinding {
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending. The constructor's invalidateAll() then sets it to 1,
     * and executeBindings() clears it to 0.
     */
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.fullImageBeingReceived, 1);
        viewIndexMap.put(R.id.mainView, 2);
        viewIndexMap.put(R.id.fullTxtSenderName, 3);
        viewIndexMap.put(R.id.fullTxtTimeStamp, 4);
        viewIndexMap.put(R.id.fullTxtMessageContent, 5);
    }

    public FullImageMessageBinding(DataBindingComponent bindingComponent, View view) {
        // Six slots: the root at slot 0 plus the five ids above, mainView included.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6, null, viewIndexMap));
    }

    private FullImageMessageBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // ListRowBinding receives fullImageBeingReceived, then fullTxtMessageContent (slot 5),
        // fullTxtSenderName (slot 3) and fullTxtTimeStamp (slot 4), in that order.
        // FullMessageBinding differs: it passes the sender name first.
        super(bindingComponent, view, (ImageView) bindings[1], (TextView) bindings[5], (TextView) bindings[3], (TextView) bindings[4]);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[2];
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
