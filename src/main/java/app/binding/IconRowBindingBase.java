/*
 * Holds the views of a list row (a constraint-layout root, three image views and a label) as final
 * fields filled by a subclass, and offers a static inflate that creates the binding for that row
 * layout.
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

import com.syscom.eptt.android.R;

public abstract class IconRowBindingBase extends ViewDataBinding {
	
	public static final int NONE;
	
	// views
	public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
	public final ImageView ivHandle;
	public final ImageView secondIcon;
	public final ImageView ivRemove;
	public final TextView label;
	
	static {
		NONE = 0;
	}
	
	public IconRowBindingBase(Object _bindingComponent, View _root
		, androidx.constraintlayout.widget.ConstraintLayout rootLayout
		, ImageView ivHandle
		, ImageView secondIcon
		, ImageView ivRemove
		, TextView label
		) {
		// Zero local fields, so no observable change can mark this binding dirty.
		super(_bindingComponent, _root, 0);
		this.rootLayout = rootLayout;
		this.ivHandle = ivHandle;
		this.secondIcon = secondIcon;
		this.ivRemove = ivRemove;
		this.label = label;
	}
	

	/**
	 * Inflates audio_path_list_item; with attachToRoot false, root only supplies layout params.
	 */
	public static IconRowBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// The component is whatever DataBindingUtil holds as the default when this is called.
		DataBindingComponent component = DataBindingUtil.getDefaultComponent();
		return (IconRowBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.audio_path_list_item, root, attachToRoot, component);
	}
}
