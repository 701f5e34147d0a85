package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class SwipeListBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final ImageView iconView;
    public final RecyclerView listView;
    public final SwipeRefreshLayout refreshLayout;
    public final TextView footerView;
    public final TextView headerView;
    public final TextView subtitleView;

    /**
     * Arguments are positional: icon, list, refresh layout, then the header, subtitle and footer
     * TextViews in that order. The three TextViews share a type, so a swapped argument still
     * compiles.
     */
    public SwipeListBinding(Object object, View view, ImageView imageView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, TextView textView, TextView textView2, TextView textView3) {
        super(object, view, 0);
        this.iconView = imageView;
        this.listView = recyclerView;
        this.refreshLayout = swipeRefreshLayout;
        this.headerView = textView;
        this.subtitleView = textView2;
        this.footerView = textView3;
    }
}
