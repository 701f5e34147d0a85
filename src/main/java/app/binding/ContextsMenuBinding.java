/*
 * Concrete binding for the contexts menu. mapBindings fills eleven slots, the root
 * NestedScrollView in slot 0 and the ten ids in slots 1 to 10, and the private constructor picks
 * seven of them for the base fields. Dirty state lives in one long guarded by this object's
 * monitor: invalidateAll sets it to 1 and schedules a rebind, executeBindings resets it to 0, and
 * hasPendingBindings tests it for nonzero.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ContextsMenuBinding
extends ContextsMenuBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.contexts_layout, 1);
        viewIndexMap.put(R.id.presets, 2);
        viewIndexMap.put(R.id.guideline_start, 3);
        viewIndexMap.put(R.id.guideline_end, 4);
        viewIndexMap.put(R.id.maps_context_btn_menu_all_contacts, 5);
        viewIndexMap.put(R.id.maps_context_btn_menu_in_call, 6);
        viewIndexMap.put(R.id.maps_context_btn_menu_all_selected_contacts, 7);
        viewIndexMap.put(R.id.maps_context_btn_menu_selected_group, 8);
        viewIndexMap.put(R.id.close, 9);
        viewIndexMap.put(R.id.configure_button, 10);
    }

    public ContextsMenuBinding(DataBindingComponent bindingComponent, View view) {
        // Eleven slots are slot 0 for the root plus one per registered id.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 11, null, viewIndexMap));
    }

    private ContextsMenuBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot numbers and parameter order differ. The icons come from slots 9 (close) and 10
        // (configure_button), then the buttons from slots 5 (all contacts), 7 (all selected
        // contacts), 6 (in call) and 8 (selected group). For example, swapping the slot 7 and slot
        // 6 arguments would put the in-call button into allSelectedContactsButton with no compile
        // error.
        super(bindingComponent, view, (ImageView) bindings[9], (ImageView) bindings[10], (Button) bindings[5], (Button) bindings[7], (Button) bindings[6], (Button) bindings[8], (NestedScrollView) bindings[0]);
        ConstraintLayout constraintLayout = (ConstraintLayout) bindings[1];
        Guideline guideline = (Guideline) bindings[4];
        Guideline guideline2 = (Guideline) bindings[3];
        TextView textView = (TextView) bindings[2];
        this.scrollView.setTag(null);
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
