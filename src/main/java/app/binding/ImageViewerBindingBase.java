/*
 * Declares the views of the image viewer: an app bar, a toolbar with a title text, a
 * coordinator-layout root and a gesture-enabled image view. It also offers a static inflate that
 * builds the binding from its layout. A subclass constructor supplies every view once, and the
 * fields are public and final so callers reach the views directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.syscom.eptt.android.R;

/**
 * Holds the image viewer views. imvImmersiveMode is a gestures-library GestureImageView.
 */
public abstract class ImageViewerBindingBase extends ViewDataBinding {
	
	public static final int NONE;
	
	// views
	public final com.google.android.material.appbar.AppBarLayout appBar;
	public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;
	/**
	 * Kept at its library type so callers can use its gesture API without casting.
	 */
	public final com.alexvasilkov.gestures.views.GestureImageView imvImmersiveMode;
	public final androidx.appcompat.widget.Toolbar toolbar;
	public final TextView txtToolBarTitle;
	
	static {
		NONE = 0;
	}
	
	public ImageViewerBindingBase(Object _bindingComponent, View _root
		, com.google.android.material.appbar.AppBarLayout appBar
		, androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout
		, com.alexvasilkov.gestures.views.GestureImageView imvImmersiveMode
		, androidx.appcompat.widget.Toolbar toolbar
		, TextView txtToolBarTitle
		) {
		// The 0 tells ViewDataBinding there are no observed local fields to register listeners
		// for.
		super(_bindingComponent, _root, 0);
		this.appBar = appBar;
		this.rootLayout = rootLayout;
		this.imvImmersiveMode = imvImmersiveMode;
		this.toolbar = toolbar;
		this.txtToolBarTitle = txtToolBarTitle;
	}
	

	/**
	 * Inflates fragment_view_image; with attachToRoot false, root only supplies layout params.
	 */
	public static ImageViewerBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		// Looks up the default component, as the other inflate helpers do.
		DataBindingComponent component = DataBindingUtil.getDefaultComponent();
		return (ImageViewerBindingBase) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_view_image, root, attachToRoot, component);
	}
}
