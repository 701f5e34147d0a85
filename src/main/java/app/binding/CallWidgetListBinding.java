package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syscom.eptt.android.R;

/**
 * Binds the call widget list, with the ConstraintLayout root in slot 0 and the RecyclerView in
 * slot 1.
 */
public final class CallWidgetListBinding
extends CallWidgetListBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.rv_call_widget_list2, 1);
    }

    public CallWidgetListBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // 2 covers slots 0 and 1.
        Object[] bindings = CallWidgetListBinding.j(bindingComponent, view, 2, null, viewIndexMap);
        ConstraintLayout constraintLayout = (ConstraintLayout)bindings[0];
        RecyclerView recyclerView = (RecyclerView)bindings[1];
        super(bindingComponent, view, constraintLayout, recyclerView);
        // rootLayout is slot 0, so this clears the root's plain tag. The binding is stored under
        // R.id.dataBinding next.
        this.rootLayout.setTag(null);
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
