/*
 * Base binding for channel_list_frag that holds its SwipeRefreshLayout and RecyclerView. The
 * static inflate inflates that layout through the data-binding library and casts the result to
 * this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public abstract class AbstractRefreshListBinding extends ViewDataBinding {

    public static final int NO_FLAGS;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView rvChannelList;

    static {
        NO_FLAGS = 0;
    }

    public AbstractRefreshListBinding(Object obj, View view, SwipeRefreshLayout swipeRefreshLayout, RecyclerView rvChannelList) {
        // Passing 0 registers no observable local fields, so nothing in this class triggers a
        // rebind on its own.
        super(obj, view, 0);
        this.refreshLayout = swipeRefreshLayout;
        this.rvChannelList = rvChannelList;
    }

    /**
     * Inflates channel_list_frag; with attachToRoot false, root only supplies layout params.
     */
    public static AbstractRefreshListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // The library picks the concrete binding class from the layout id, and the cast requires
        // that class to extend this one.
        return (AbstractRefreshListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.channel_list_frag, root, attachToRoot, component);
    }
}
