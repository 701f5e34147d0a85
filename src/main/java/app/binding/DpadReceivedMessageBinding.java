/*
 * Binds a received-message row that embeds two included layouts, an image view and an
 * image-with-text view, alongside its own text views and groups. The static tables give the
 * includes slots 1 and 2 and the named views slots 3 to 14. The constructor maps the tree, hands
 * the views and the included bindings to the superclass, links the includes as children, and
 * invalidates all three. From then on, binding, pending checks and invalidation all run from this
 * binding down to both includes.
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

public final class DpadReceivedMessageBinding extends DpadReceivedMessageBaseBinding {

    public static final ViewDataBinding.IncludedLayouts firstBinding;
    public static final SparseIntArray viewIdIndex;

    static {
        firstBinding = new ViewDataBinding.IncludedLayouts(15);
        // Index 0 is the root layout that holds both include tags. The include names, slots and
        // layout ids line up by position, so dpad_receive_image_view goes to slot 1 and
        // dpad_receive_image_text_view goes to slot 2.
        firstBinding.setIncludes(0, new String[]{"dpad_receive_image_view", "dpad_receive_image_text_view"}, new int[]{1, 2}, new int[]{R.layout.dpad_receive_image_view, R.layout.dpad_receive_image_text_view});
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(R.id.layoutTimeBannerRx, 3);
        viewIdIndex.put(R.id.txtMessageTimeStamp, 4);
        viewIdIndex.put(R.id.mainView, 5);
        viewIdIndex.put(R.id.txtTimeStamp, 6);
        viewIdIndex.put(R.id.txtSenderName, 7);
        viewIdIndex.put(R.id.txtMessageContent, 8);
        viewIdIndex.put(R.id.rxTextGroup, 9);
        viewIdIndex.put(R.id.rxNewMessageViewGroup, 10);
        viewIdIndex.put(R.id.rxImagedGroup, 11);
        viewIdIndex.put(R.id.fullRxMessageGroup, 12);
        viewIdIndex.put(R.id.oldVsNewMessReceived, 13);
        viewIdIndex.put(R.id.txtNewMessCount, 14);
    }

    public long dirtyFlags;

    public DpadReceivedMessageBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, DpadReceivedMessageBinding.firstBinding, DpadReceivedMessageBinding.viewIdIndex));
    }

    // Takes the mapped views so they can be passed on to the superclass constructor
    private DpadReceivedMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (Group) bindings[12], (FullMessageBaseBinding) bindings[2], (ImageTextBinding) bindings[1], (Group) bindings[11], (Group) bindings[10], (Group) bindings[9], (TextView) bindings[8], (TextView) bindings[4], (TextView) bindings[14], (TextView) bindings[7], (TextView) bindings[6]);
        this.dirtyFlags = -1;
        LinearLayout layoutTimeBannerRx = (LinearLayout) bindings[3];
        ConstraintLayout mainView = (ConstraintLayout) bindings[5];
        LinearLayout oldVsNewMessReceived = (LinearLayout) bindings[13];
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
        constraintLayout.setTag(null);
        // Link the included bindings to this containing binding
        if (this.rxImageGroup != null) {
            // setContainedBinding makes this binding the container of the include, so rebinds of
            // the include run as part of this binding's rebinds.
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
        // This binding's flag is cleared first. Then the pending bindings of each include run, the
        // message body before the image group.
        executeBindingsOn(this.rxMessageBody);
        executeBindingsOn(this.rxImageGroup);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0)
                return true;
        }
        // Each include is checked in turn, so a dirty include keeps the whole row pending even
        // after this binding's own flag is cleared.
        if (this.rxMessageBody.hasPendingBindings())
            return true;
        if (this.rxImageGroup.hasPendingBindings()) return true;
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // hasPendingBindings() tests only for non-zero, so 4 marks pending work like any other non-zero value.
            // Each include gets invalidateAll() before requestRebind() runs.
            this.dirtyFlags = 4;
        }
        // The includes are invalidated first, so they are already dirty when the rebind requested
        // next flushes all three through executeBindings.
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
        // No fields are observed, so a field change never causes a rebind.
        return false;
    }
}
