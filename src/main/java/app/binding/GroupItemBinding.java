package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syscom.eptt.android.R;

/**
 * Binds a group row: presence icon, name, type and favourite star in slots 1 to 4, with the root
 * in slot 0.
 */
public final class GroupItemBinding
extends ContactRowBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIndexMap = new SparseIntArray();

    static {
        viewIndexMap.put(R.id.iv_group_presence, 1);
        viewIndexMap.put(R.id.tv_group_name, 2);
        viewIndexMap.put(R.id.tv_group_type, 3);
        viewIndexMap.put(R.id.fav_star_groups, 4);
    }

    public GroupItemBinding(androidx.databinding.c_2 bindingComponent, View view) {
        // 5 covers slots 0 to 4.
        Object[] bindings = GroupItemBinding.j(bindingComponent, view, 5, null, viewIndexMap);
        ImageView imageView = (ImageView)bindings[4];
        ConstraintLayout constraintLayout = (ConstraintLayout)bindings[0];
        ImageView imageView2 = (ImageView)bindings[1];
        AppCompatTextView appCompatTextView = (AppCompatTextView)bindings[2];
        AppCompatTextView appCompatTextView2 = (AppCompatTextView)bindings[3];
        // The star (slot 4) comes first and the root (slot 0) second, in the base's parameter
        // order.
        super(bindingComponent, view, imageView, constraintLayout, imageView2, appCompatTextView, appCompatTextView2);
        this.container.setTag(null);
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
        // Any nonzero flag, not just 1, counts as pending.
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
