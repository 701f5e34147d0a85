package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.syscom.eptt.android.R;

/**
 * Binds a group member row, with the ConstraintLayout root in slot 0 and five mapped ids in slots
 * 1 to 5.
 */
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

    public GroupMemberBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // 6 covers slots 0 to 5.
        Object[] bindings = GroupMemberBinding.j(bindingComponent, view, 6, null, viewIndexMap);
        MaterialCheckBox materialCheckBox = (MaterialCheckBox)bindings[5];
        ImageView imageView = (ImageView)bindings[1];
        TextView textView = (TextView)bindings[3];
        TextView textView2 = (TextView)bindings[2];
        TextView textView3 = (TextView)bindings[4];
        // The checkbox is slot 5 and the presence icon slot 1. The base's two TextView parameters
        // get slots 3 and 2 in that order.
        super(bindingComponent, view, materialCheckBox, imageView, textView, textView2);
        ((ConstraintLayout)bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.g();
    }

    @Override
    public final void a() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean e() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void g() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        this.k();
    }
}
