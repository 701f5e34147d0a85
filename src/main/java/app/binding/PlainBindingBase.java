/*
 * Base binding with no view fields and no observed fields; subclasses pass only the component and
 * the root.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class PlainBindingBase extends ViewDataBinding {
	
	public PlainBindingBase(Object _bindingComponent, View _root
		) {
		super(_bindingComponent, _root, 0);
	}
	
}
