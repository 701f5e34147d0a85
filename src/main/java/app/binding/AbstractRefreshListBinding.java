package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base holding a SwipeRefreshLayout and a RecyclerView. It passes 0 as the ViewDataBinding local
 * field count.
 */
public abstract class AbstractRefreshListBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    static {
        NO_FLAGS = 0;
    }

    public AbstractRefreshListBinding(Object obj, View view, SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView) {
        super(obj, view, 0);
        this.refreshLayout = swipeRefreshLayout;
        this.recyclerView = recyclerView;
    }
}
