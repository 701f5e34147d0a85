package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syscom.eptt.android.R;

/**
 * Binds the about header. Slot 0 is the LinearLayout root and slot 1 is about_headerConfig.
 */
public final class AboutHeaderBinding
extends AboutHeaderBaseBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.about_headerConfig, 1);
    }

    public AboutHeaderBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // 2 covers slots 0 and 1.
        Object[] bindings = AboutHeaderBinding.j(bindingComponent, view, 2, null, viewIndexMap);
        TextView textView = (TextView)bindings[1];
        super(bindingComponent, view);
        ((LinearLayout)bindings[0]).setTag(null);
        // The binding goes under R.id.dataBinding, which is separate from the plain tag cleared
        // just above.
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
