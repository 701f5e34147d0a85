/*
 * Binds channel_list_frag. The constructor maps the view tree into a three-slot array, passes the
 * refresh container and channel list to AbstractRefreshListBinding, and then marks the binding
 * dirty. Since there are no variables, executeBindings only clears the flag, and
 * hasPendingBindings reports whether a rebind is still owed.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public final class ChannelListFragmentBinding extends AbstractRefreshListBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.channelRefreshContainer, 1);
        viewIdIndex.put(R.id.rv_channel_list, 2);
    }

    public long dirtyFlags;

    public ChannelListFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Size 3 covers slot 0, the root ConstraintLayout, plus the two ids in viewIdIndex.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private ChannelListFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (SwipeRefreshLayout) bindings[1], (RecyclerView) bindings[2]);
        // Every bit set, but invalidateAll() replaces it with 1 before construction ends.
        this.dirtyFlags = -1;
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // This sets dirtyFlags to 1 and requests a rebind, so hasPendingBindings returns true
        // until executeBindings runs.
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

    /**
     * No local fields are observed, so there is never a change to act on. Returning false tells
     * the library that no rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
