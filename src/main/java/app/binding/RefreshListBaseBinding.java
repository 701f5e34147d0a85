package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pairs a SwipeRefreshLayout with its RecyclerView; both are passed in and never reassigned.
 */
public abstract class RefreshListBaseBinding extends ViewDataBinding {

    public static final int NONE = 0;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView itemList;

    public RefreshListBaseBinding(Object _bindingComponent, View _root
        , SwipeRefreshLayout refreshLayout
        , RecyclerView itemList
    ) {
        // 0 means no observable fields are tracked.
        super(_bindingComponent, _root, 0);
        this.refreshLayout = refreshLayout;
        this.itemList = itemList;
    }

}
