/*
 * Abstract binding for the group_members_fragment layout, built by inflate with the default
 * component. It exposes a SwipeRefreshLayout, a RecyclerView, an icon and three text views. The
 * constructor assigns the text views as header, subtitle and footer in the order they are passed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syscom.eptt.android.R;

public abstract class SwipeListBinding
extends ViewDataBinding {
    public static final int layoutId = 0;
    public final ImageView iconView;
    public final RecyclerView rvGroupMembers;
    public final SwipeRefreshLayout refreshLayout;
    public final TextView footerView;
    public final TextView headerView;
    public final TextView subtitleView;

    public SwipeListBinding(Object object, View view, ImageView imageView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, TextView textView, TextView textView2, TextView textView3) {
        // Zero tracked fields are registered with the base.
        super(object, view, 0);
        this.iconView = imageView;
        this.rvGroupMembers = recyclerView;
        this.refreshLayout = swipeRefreshLayout;
        this.headerView = textView;
        this.subtitleView = textView2;
        this.footerView = textView3;
    }

    /**
     * Inflates group_members_fragment; with attachToRoot false, root only supplies layout params.
     */
    public static SwipeListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingComponent component = DataBindingUtil.getDefaultComponent();
        // With a null root and attachToRoot false, the layout is inflated without layout params
        // from any parent.
        return (SwipeListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.group_members_fragment, root, attachToRoot, component);
    }
}
