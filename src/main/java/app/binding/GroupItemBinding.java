/*
 * Binds a group list item onto ContactRowBinding: the root ConstraintLayout in slot 0 and the
 * iv_group_presence, tv_group_name, tv_group_type and fav_star_groups views in slots 1 to 4 are
 * cast and passed to the base. The rest matches the other no-variable bindings: one dirty flag
 * under the object's lock, set to 1 by invalidateAll and cleared to 0 by executeBindings, with no
 * view writes.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class GroupItemBinding
extends ContactRowBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.iv_group_presence, 1);
        viewIndexMap.put(R.id.tv_group_name, 2);
        viewIndexMap.put(R.id.tv_group_type, 3);
        viewIndexMap.put(R.id.fav_star_groups, 4);
    }

    public GroupItemBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, null, viewIndexMap));
    }

    private GroupItemBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The base dictates the order: fav_star_groups from slot 4 comes first, then the root from
        // slot 0, then slots 1, 2 and 3. The name and type views must be AppCompatTextView, or
        // their casts throw ClassCastException.
        super(bindingComponent, view, (ImageView) bindings[4], (ConstraintLayout) bindings[0], (ImageView) bindings[1], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[3]);
        this.container.setTag(null);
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
