package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the channel list views. It reserves 0 local fields, so it observes nothing itself.
 */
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
		super(_bindingComponent, _root, 0);
		this.rootLayout = rootLayout;
		this.channelList = channelList;
	}
	
}
