/*
 * Binds a received-message row that embeds two included layouts, receive_image_view and
 * receive_image_text_view, next to its own text views and groups. The includes take slots 1 and 2
 * and the named views take slots 3 to 14. The constructor maps the tree, passes the views and
 * included bindings to DateSeparatorBinding, links the includes as children, and invalidates
 * everything. Binding, pending checks and invalidation then run from this binding down to both
 * includes.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public final class ReceivedMessageBinding extends DateSeparatorBinding {

    public static final ViewDataBinding.IncludedLayouts firstBinding;
    public static final SparseIntArray viewIdIndex;

    static {
        firstBinding = new ViewDataBinding.IncludedLayouts(15);
        // The root at index 0 holds both include tags. Names, slots and layout ids pair up by
        // position, so receive_image_view goes to slot 1 and receive_image_text_view goes to slot
        // 2.
        firstBinding.setIncludes(0, new String[]{"receive_image_view", "receive_image_text_view"}, new int[]{1, 2}, new int[]{R.layout.receive_image_view, R.layout.receive_image_text_view});
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.layoutTimeBannerRx, 3);
        viewIdIndex.put(R.id.txtMessageTimeStamp, 4);
        viewIdIndex.put(R.id.mainView, 5);
        viewIdIndex.put(R.id.txtSenderName, 6);
        viewIdIndex.put(R.id.txtTimeStamp, 7);
        viewIdIndex.put(R.id.txtMessageContent, 8);
        viewIdIndex.put(R.id.rxTextGroup, 9);
        viewIdIndex.put(R.id.rxNewMessageViewGroup, 10);
        viewIdIndex.put(R.id.rxImagedGroup, 11);
        viewIdIndex.put(R.id.fullRxMessageGroup, 12);
        viewIdIndex.put(R.id.oldVsNewMessReceived, 13);
        viewIdIndex.put(R.id.txtNewMessCount, 14);
    }

    public long dirtyFlags;

    public ReceivedMessageBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, ReceivedMessageBinding.firstBinding, ReceivedMessageBinding.viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private ReceivedMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments, in order: slot 12 for the full group, the includes from slots 2 and 1, the
        // groups from slots 11, 10 and 9, then the text views from 8, 4, 14, 6 and 7. Here slot 6
        // is txtSenderName and slot 7 is txtTimeStamp, so sender name comes before timestamp, as
        // it does in DpadReceivedMessageBinding, where those two slots are swapped.
        super(bindingComponent, root, (Group) bindings[12], (ListRowBinding) bindings[2], (ImageMessageBaseBinding) bindings[1], (Group) bindings[11], (Group) bindings[10], (Group) bindings[9], (TextView) bindings[8], (TextView) bindings[4], (TextView) bindings[14], (TextView) bindings[6], (TextView) bindings[7]);
        this.dirtyFlags = -1;
        LinearLayout layoutTimeBannerRx = (LinearLayout) bindings[3];
        ConstraintLayout mainView = (ConstraintLayout) bindings[5];
        LinearLayout oldVsNewMessReceived = (LinearLayout) bindings[13];
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        // Link the included bindings to this containing binding
        if (this.rxImageGroup != null) {
            // Registering the include as contained ties its rebinds to this binding's rebind
            // cycle.
            setContainedBinding(this.rxImageGroup);
        }
        if (this.rxMessageBody != null) {
            setContainedBinding(this.rxMessageBody);
        }
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // Runs after this binding's own flag is cleared: the message body first, then the image
        // group.
        executeBindingsOn(this.rxMessageBody);
        executeBindingsOn(this.rxImageGroup);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0)
                return true;
        }
        // A pending include keeps the whole row pending, so the checks continue after this
        // binding's own flag reads zero.
        if (this.rxMessageBody.hasPendingBindings())
            return true;
        if (this.rxImageGroup.hasPendingBindings()) return true;
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // hasPendingBindings() tests only for non-zero, so 4 marks pending work like any non-zero value. Each
            // include gets invalidateAll() before requestRebind() runs.
            this.dirtyFlags = 4;
        }
        // The includes are marked dirty before the rebind request, so the next executeBindings
        // flushes all three.
        this.rxMessageBody.invalidateAll();
        this.rxImageGroup.invalidateAll();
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
