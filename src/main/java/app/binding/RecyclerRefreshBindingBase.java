package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds a list and its swipe-to-refresh container. It reserves 0 local fields.
 */
public abstract class RecyclerRefreshBindingBase extends ViewDataBinding {
	
	public static final int NONE;
	
	// views
	public final RecyclerView list;
	public final SwipeRefreshLayout refreshLayout;
	
	static {
		NONE = 0;
	}
	
	public RecyclerRefreshBindingBase(Object _bindingComponent, View _root
		, RecyclerView list
		, SwipeRefreshLayout refreshLayout
		) {
		super(_bindingComponent, _root, 0);
		this.list = list;
		this.refreshLayout = refreshLayout;
	}
	
}
