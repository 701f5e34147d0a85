/*
 * Declares the view fields of the channel-list layout and a static inflate helper that returns its
 * binding. Subclasses fill the final fields once in their constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class ChannelListBindingBase extends ViewDataBinding {
	
	public static final int NONE;
	
	// views
	public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
	public final androidx.recyclerview.widget.RecyclerView channelList;
	
	static {
		NONE = 0;
	}
	
	public ChannelListBindingBase(Object _bindingComponent, View _root
		, androidx.constraintlayout.widget.ConstraintLayout rootLayout
		, androidx.recyclerview.widget.RecyclerView channelList
		) {
		// Zero local fields: the layout observes nothing, so no field change can trigger a rebind.
		super(_bindingComponent, _root, 0);
		this.rootLayout = rootLayout;
		this.channelList = channelList;
	}
	

	/**
	 * Inflates dpad_channel_list_fragment; with attachToRoot false, root only supplies layout params.
	 */
	public static ChannelListBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// Uses whatever component DataBindingUtil holds as the default when this call is made.
		DataBindingComponent component = DataBindingUtil.getDefaultComponent();
		return (ChannelListBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.dpad_channel_list_fragment, root, attachToRoot, component);
	}
}
