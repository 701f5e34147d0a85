/*
 * Binds the image picker layout, which has no variables. mapBindings fills eight slots: the root
 * LinearLayout in slot 0 and seven id-mapped views in slots 1 to 7, six of which go to the base as
 * fields. Rebinding does no view work; it only sets and clears one dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

public final class ImagePickerBinding extends ImagePickerBaseBinding  {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerContainer, 1);
        sViewsWithIds.put(R.id.btnCancelSelection, 2);
        sViewsWithIds.put(R.id.txtSelectedImagesCount, 3);
        sViewsWithIds.put(R.id.btnSelectionDone, 4);
        sViewsWithIds.put(R.id.rvImagePicker, 5);
        sViewsWithIds.put(R.id.progress, 6);
        sViewsWithIds.put(R.id.tvEmpty, 7);
    }

    public ImagePickerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ImagePickerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map in the base's parameter order: 2 and 4 are the buttons, 6 is the progress bar,
        // 5 is the list, and 7 and 3 are the texts.
        super(bindingComponent, root
            , (ImageButton) bindings[2]
            , (ImageButton) bindings[4]
            , (ProgressBar) bindings[6]
            , (RecyclerView) bindings[5]
            , (TextView) bindings[7]
            , (TextView) bindings[3]
            );
        // Throws ClassCastException if the view in slot 1 is not a ConstraintLayout.
        ConstraintLayout headerContainer = (ConstraintLayout) bindings[1];
        ((LinearLayout) bindings[0]).setTag(null);
        // Lets DataBindingUtil.getBinding(root) find this binding.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 1 marks the whole binding dirty. requestRebind then schedules executeBindings.
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is no view work, so executing only resets the flag.
            mDirtyFlags = 0;
        }
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;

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
