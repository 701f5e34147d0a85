/*
 * Binds the send message row layout, which holds two included layouts and thirteen id-mapped
 * views. mapBindings fills sixteen slots, and the constructor hands the groups, the text views and
 * both child bindings to the base. With no variables, a rebind clears this binding's flag and then
 * runs the slot 1 include followed by the slot 2 include. Invalidation and pending checks also
 * reach both children.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class SentMessageBinding extends SentMessageBaseBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        // Both includes sit directly under the root at slot 0. sent_image_view fills slot 1 and
        // sent_image_text_view fills slot 2.
        sIncludes.setIncludes(0, 
            new String[] {"sent_image_view", "sent_image_text_view"},
            new int[] {1, 2},
            new int[] { R.layout.sent_image_view,
                            com.syscom.eptt.android.R.layout.sent_image_text_view});
        sViewsWithIds = new SparseIntArray();
        // Id-mapped views use slots 3 to 15, after the root and the two includes, for 16 slots in
        // all.
        sViewsWithIds.put(R.id.layoutTime, 3);
        sViewsWithIds.put(R.id.txtMessageTimeStamp, 4);
        sViewsWithIds.put(R.id.layoutMain, 5);
        sViewsWithIds.put(R.id.txtTimeStamp, 6);
        sViewsWithIds.put(R.id.txtDeliveredState, 7);
        sViewsWithIds.put(R.id.txtRead, 8);
        sViewsWithIds.put(R.id.txtMessageContent, 9);
        sViewsWithIds.put(R.id.textSentGroup, 10);
        sViewsWithIds.put(R.id.imageSentGroup, 11);
        sViewsWithIds.put(R.id.fullMessageGroup, 12);
        sViewsWithIds.put(R.id.sendNewMessageViewGroup, 13);
        sViewsWithIds.put(R.id.oldVsNewMessSent, 14);
        sViewsWithIds.put(R.id.txtNewMessCount, 15);
    }

    public SentMessageBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private SentMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's order: slot 12 comes first, slot 2 becomes
        // sentImageTextBinding, and slot 1 becomes sentImageBinding.
        super(bindingComponent, root
            , (Group) bindings[12]
            , (SentFullImageMessageBaseBinding) bindings[2]
            , (Group) bindings[11]
            , (Group) bindings[13]
            , (SentImageOnlyMessageBaseBinding) bindings[1]
            , (Group) bindings[10]
            , (TextView) bindings[7]
            , (TextView) bindings[9]
            , (TextView) bindings[4]
            , (TextView) bindings[15]
            , (TextView) bindings[8]
            , (TextView) bindings[6]
            );
        // These casts throw ClassCastException if slot 5, 3 or 14 holds another view type.
        ConstraintLayout layoutMain = (ConstraintLayout) bindings[5];
        LinearLayout layoutTime = (LinearLayout) bindings[3];
        LinearLayout oldVsNewMessSent = (LinearLayout) bindings[14];
        // included layouts report their changes to this binding
        if (this.sentImageTextBinding != null) {
            setContainedBinding(this.sentImageTextBinding);
        }
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Each include becomes a child only if mapBindings found it.
        if (this.sentImageBinding != null) {
            setContainedBinding(this.sentImageBinding);
        }
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 4 is 1 << 2, a single bit. Any non-zero value keeps hasPendingBindings true
                // until executeBindings resets it.
                mDirtyFlags = 4;
        }
        // Both children are invalidated as well, so a full rebind reaches the included layouts.
        sentImageBinding.invalidateAll();
        sentImageTextBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The child checks run outside the lock, and the first child with pending work ends the
        // check.
        if (sentImageBinding.hasPendingBindings()) {
            return true;
        }
        if (sentImageTextBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The children run in slot order: the slot 1 include before the slot 2 include.
        executeBindingsOn(sentImageBinding);
        executeBindingsOn(sentImageTextBinding);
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
