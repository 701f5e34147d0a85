/*
 * Binds a group member list item to MemberBaseBinding, filling its check box, image and two text
 * fields from a six-slot array whose slot 0 is the root ConstraintLayout. Construction clears that
 * root's plain tag, stores the binding on the view under R.id.dataBinding and marks it dirty.
 * executeBindings only resets the flag and writes nothing into the views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.syscom.eptt.android.R;

public final class GroupMemberBinding
extends MemberBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.ivPresenceGrpMembers, 1);
        viewIndexMap.put(R.id.txtGroupMemberName, 2);
        viewIndexMap.put(R.id.txtCustomerDep, 3);
        viewIndexMap.put(R.id.txtMemberType, 4);
        viewIndexMap.put(R.id.checkboxDeleteUser, 5);
    }

    public GroupMemberBinding(DataBindingComponent bindingComponent, View view) {
        // Six slots cover the root plus the five ids above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6, null, viewIndexMap));
    }

    private GroupMemberBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Base parameters map as follows: checkBox gets checkboxDeleteUser (slot 5), avatarView
        // gets ivPresenceGrpMembers (slot 1), departmentView gets txtCustomerDep (slot 3) and
        // typeView gets txtGroupMemberName (slot 2). So typeView holds the member name view, not
        // txtMemberType.
        super(bindingComponent, view, (MaterialCheckBox) bindings[5], (ImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
        TextView textView3 = (TextView) bindings[4];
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
