/*
 * Holds a recycler view and its swipe-refresh container as final fields set by a subclass, and
 * offers a static inflate for its layout.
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
		// No observed local fields, so no observable change dirties this binding.
		super(_bindingComponent, _root, 0);
		this.list = list;
		this.refreshLayout = refreshLayout;
	}
	

	/**
	 * Inflates dpad_contact_fragment; with attachToRoot false, root only supplies layout params.
	 */
	public static RecyclerRefreshBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// inflateInternal chooses the binding class that comes back from the layout id.
		DataBindingComponent component = DataBindingUtil.getDefaultComponent();
		return (RecyclerRefreshBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.dpad_contact_fragment, root, attachToRoot, component);
	}
}
