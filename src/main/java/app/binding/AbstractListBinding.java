package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holding one RecyclerView. It passes 0 as the ViewDataBinding local field count.
 */
public abstract class AbstractListBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final RecyclerView recyclerView;

    static {
        NO_FLAGS = 0;
    }

    public AbstractListBinding(Object obj, View view, RecyclerView recyclerView) {
        super(obj, view, 0);
        this.recyclerView = recyclerView;
    }
}
