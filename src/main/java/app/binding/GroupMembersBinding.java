/*
 * Binds the group members screen. Nine view ids get slots 1 to 9, and the constructor maps the
 * tree into a ten-slot array. It passes the group icon, member list, swipe-refresh layout and
 * three text views to SwipeListBinding, then marks itself dirty. Later bind cycles only clear the
 * flag, because the layout declares no variables or observed fields.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public final class GroupMembersBinding extends SwipeListBinding {

    public static final SparseIntArray viewIdIndex = new SparseIntArray();

    static {
        viewIdIndex.put(R.id.groupMembersHeader, 1);
        viewIdIndex.put(R.id.ivGroupIcon, 2);
        viewIdIndex.put(R.id.txtGroupName, 3);
        viewIdIndex.put(R.id.txtGroupType, 4);
        viewIdIndex.put(R.id.groupMembersDivider, 5);
        viewIdIndex.put(R.id.grpMemberListView, 6);
        viewIdIndex.put(R.id.swl_group_member_list, 7);
        viewIdIndex.put(R.id.rv_groupMembers, 8);
        viewIdIndex.put(R.id.txtLoadingGrpMembers, 9);
    }

    public long dirtyFlags;

    public GroupMembersBinding(DataBindingComponent bindingComponent, View root) {
        // Size 10 is one more than the highest slot, 9. Slot 0 is the root ConstraintLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private GroupMembersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed out of order to match the superclass parameters: 2, 8, 7, 3, 4, 9.
        // Swapping two views of the same type, such as the TextViews in slots 3, 4 and 9, still
        // compiles but binds the wrong view.
        super(bindingComponent, root, (ImageView) bindings[2], (RecyclerView) bindings[8], (SwipeRefreshLayout) bindings[7], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[9]);
        // Every bit set, but invalidateAll() replaces it with 1 before the constructor returns.
        this.dirtyFlags = -1;
        View groupMembersDivider = (View) bindings[5];
        ConstraintLayout groupMembersHeader = (ConstraintLayout) bindings[1];
        ConstraintLayout grpMemberListView = (ConstraintLayout) bindings[6];
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        // Registers this binding on the root view under R.id.dataBinding so it can be looked up
        // from the view later.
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
