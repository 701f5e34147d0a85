package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds a row of three icons and a label. It reserves 0 local fields.
 */
public abstract class IconRowBindingBase extends ViewDataBinding {
	
	public static final int NONE;
	
	// views
	public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
	public final ImageView firstIcon;
	public final ImageView secondIcon;
	public final ImageView thirdIcon;
	public final TextView label;
	
	static {
		NONE = 0;
	}
	
	public IconRowBindingBase(Object _bindingComponent, View _root
		, androidx.constraintlayout.widget.ConstraintLayout rootLayout
		, ImageView firstIcon
		, ImageView secondIcon
		, ImageView thirdIcon
		, TextView label
		) {
		// All five fields are final and assigned once here from the subclass arguments.
		super(_bindingComponent, _root, 0);
		this.rootLayout = rootLayout;
		this.firstIcon = firstIcon;
		this.secondIcon = secondIcon;
		this.thirdIcon = thirdIcon;
		this.label = label;
	}
	
}
