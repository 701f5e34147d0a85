/*
 * Base for a list screen binding inflated from contact_list_frag. It keeps a SwipeRefreshLayout
 * and a RecyclerView as final fields, and inflate builds the concrete subclass through
 * ViewDataBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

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
        // 0 local fields, so nothing here is observed for changes.
        super(_bindingComponent, _root, 0);
        this.refreshLayout = refreshLayout;
        this.itemList = itemList;
    }

    /**
     * Inflates contact_list_frag; with attachToRoot false, root only supplies layout params.
     */
    public static RefreshListBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // This is null unless DataBindingUtil.setDefaultComponent stored one.
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // Throws ClassCastException unless the binding made for contact_list_frag extends this
        // type.
        return (RefreshListBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.contact_list_frag, root, attachToRoot, component);
    }
}
