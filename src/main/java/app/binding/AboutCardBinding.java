/*
 * Binds the about card layout, whose two includes, a legal header and the legal body, come out of
 * mapBindings and are linked to this binding as children. The layout declares no variables, so a
 * rebind only clears this binding's dirty flag and then runs each child's pending bindings, header
 * first. Invalidation, pending checks and the lifecycle owner all pass down to both children.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.syscom.eptt.android.R;

public final class AboutCardBinding extends AboutCardBaseBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The includes sit inside the view at slot 1, the LinearLayout. The header binding goes to
        // slot 2 and the body to slot 3, out of four slots in all.
        sIncludes.setIncludes(1, 
            new String[] {"about_frag_card_view_legal_header", "about_frag_card_view_legal_body"},
            new int[] {2, 3},
            new int[] { R.layout.about_frag_card_view_legal_header,
                            com.syscom.eptt.android.R.layout.about_frag_card_view_legal_body});
    }

    public AboutCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, null));
    }

    private AboutCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (LegalTextBinding) bindings[3]
            , (CardView) bindings[0]
            , (AboutLegalHeaderBaseBinding) bindings[2]
            );
        // included layouts report their changes to this binding
        if (this.body != null) {
            setContainedBinding(this.body);
        }
        // Clears the marker tag that mapBindings used to find this view.
        this.cardView.setTag(null);
        if (this.legalHeader != null) {
            setContainedBinding(this.legalHeader);
        }
        ((LinearLayout) bindings[1]).setTag(null);
        // Lets DataBindingUtil.getBinding(root) hand back this binding later.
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
        // The children are marked dirty too, so a full rebind reaches both includes.
        legalHeader.invalidateAll();
        body.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (legalHeader.hasPendingBindings()) {
            return true;
        }
        if (body.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(legalHeader);
        executeBindingsOn(body);
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The includes get the same owner as this binding, so their observers follow one
        // lifecycle.
        this.legalHeader.setLifecycleOwner(lifecycleOwner);
        this.body.setLifecycleOwner(lifecycleOwner);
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
