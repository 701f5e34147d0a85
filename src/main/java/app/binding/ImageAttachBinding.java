/*
 * Binds the image-attachment layout. Four ids fill slots 1 to 4, and the constructor maps the tree
 * into a five-slot array. It passes the attachImageToSend and detachImage views up to
 * AbstractImagePairBinding, and from then on the binding tracks only one dirty flag, which
 * executeBindings clears.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ImageAttachBinding extends AbstractImagePairBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.thumbnailBounds, 1);
        viewIdIndex.put(R.id.attachImageToSend, 2);
        viewIdIndex.put(R.id.detachImage, 3);
        viewIdIndex.put(R.id.selectedImage, 4);
    }

    public long dirtyFlags;

    public ImageAttachBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root FrameLayout in slot 0 plus the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private ImageAttachBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes firstImageView and slot 3 becomes secondImageView. The selectedImage view
        // in slot 4 is not passed up.
        super(bindingComponent, root, (ImageView) bindings[2], (ImageView) bindings[3]);
        // Every bit set, but invalidateAll() below replaces it with 1.
        this.dirtyFlags = -1;
        ImageView selectedImage = (ImageView) bindings[4];
        FrameLayout thumbnailBounds = (FrameLayout) bindings[1];
        FrameLayout frameLayout = (FrameLayout) bindings[0];
        frameLayout.setTag(null);
        // This lets DataBindingUtil.getBinding return this object for the root view.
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
     * Returns true from construction until the first executeBindings, and again after each
     * invalidateAll.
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
