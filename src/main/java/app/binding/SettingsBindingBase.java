/*
 * Holds the fields of a screen with three included cards: the three child bindings, the linear
 * layout that contains them and the toolbar, all final and set by a subclass. A static inflate
 * creates the binding for its layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

public abstract class SettingsBindingBase extends ViewDataBinding {
	
	public static final int NONE;
	
	// views
	public final CardBindingBase configCard;
	public final DeviceCardBaseBinding deviceCard;
	public final AboutCardBaseBinding legalCard;
	/**
	 * The linear layout at slot 1, which the subclass declares as the parent of the three
	 * includes.
	 */
	public final LinearLayout contentLayout;
	public final androidx.appcompat.widget.Toolbar toolbar;
	
	static {
		NONE = 0;
	}
	
	public SettingsBindingBase(Object _bindingComponent, View _root
		, CardBindingBase configCard
		, DeviceCardBaseBinding deviceCard
		, AboutCardBaseBinding legalCard
		, LinearLayout contentLayout
		, androidx.appcompat.widget.Toolbar toolbar
		) {
		// Three local field slots, matching the three child binding fields.
		super(_bindingComponent, _root, 3);
		this.configCard = configCard;
		this.deviceCard = deviceCard;
		this.legalCard = legalCard;
		this.contentLayout = contentLayout;
		this.toolbar = toolbar;
	}
	

	/**
	 * Inflates about_frag; with attachToRoot false, root only supplies layout params.
	 */
	public static SettingsBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		DataBindingComponent component = DataBindingUtil.getDefaultComponent();
		return (SettingsBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.about_frag, root, attachToRoot, component);
	}
}
