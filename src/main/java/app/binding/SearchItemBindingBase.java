/*
 * Holds a search row's image button, root layout and result text as final fields, with two inflate
 * helpers. The two-argument form always passes attachToRoot false, leaving the caller to add the
 * row to a parent; the three-argument form lets the caller choose.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class SearchItemBindingBase extends ViewDataBinding {
	
	// views
	public final ImageButton searchButton;
	public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
	public final TextView resultText;
	
	public SearchItemBindingBase(Object _bindingComponent, View _root
		, ImageButton searchButton
		, androidx.constraintlayout.widget.ConstraintLayout rootLayout
		, TextView resultText
		) {
		// No observed local fields are registered.
		super(_bindingComponent, _root, 0);
		this.searchButton = searchButton;
		this.rootLayout = rootLayout;
		this.resultText = resultText;
	}
	
	public static SearchItemBindingBase inflate(LayoutInflater inflater, ViewGroup root) {
		// the default component, null unless the app sets one
		DataBindingComponent component = DataBindingUtil.getDefaultComponent();
		// Because attachToRoot is false here, root is used only for layout params, and the
		// returned binding's root is not yet a child of root.
		return (SearchItemBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.list_search_item, root, false, component);
	}
	

	/**
	 * Inflates list_search_item; with attachToRoot false, root only supplies layout params.
	 */
	public static SearchItemBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		DataBindingComponent component = DataBindingUtil.getDefaultComponent();
		return (SearchItemBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.list_search_item, root, attachToRoot, component);
	}
}
