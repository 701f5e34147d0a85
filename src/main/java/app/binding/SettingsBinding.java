/*
 * Binds a screen whose linear layout includes three card layouts, each with a binding of its own.
 * mapBindings uses includedLayouts and viewIndexes together to fill eight slots, putting the child
 * bindings at 2 to 4 and plain views at 0, 1 and 5 to 7. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each act on this binding and then on the three children,
 * in config, device, legal order.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.syscom.eptt.android.R;

public final class SettingsBinding extends SettingsBindingBase {
	
	public static final ViewDataBinding.IncludedLayouts includedLayouts;
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		// Eight is the total slot count: root at 0, content layout at 1, three includes at 2 to 4
		// and three views with ids at 5 to 7.
		includedLayouts = new ViewDataBinding.IncludedLayouts(8);
		// Declares that the view at slot 1 contains the three included layouts, whose bindings go
		// to slots 2, 3 and 4 in the same order as the names and layout ids.
		includedLayouts.setIncludes(1, 
			new String[] {"about_frag_card_view_config", "about_frag_card_view_device", "about_frag_card_view_legal"}
			, new int[] {2, 3, 4}
			, new int[] {R.layout.about_frag_card_view_config,
			R.layout.about_frag_card_view_device,
			R.layout.about_frag_card_view_legal});
		viewIndexes = new android.util.SparseIntArray();
		viewIndexes.put(R.id.appBar,  5);
		viewIndexes.put(R.id.toolbar,  6);
		viewIndexes.put(R.id.sv,  7);
	}
	
	public SettingsBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includedLayouts, viewIndexes));
	}
	private SettingsBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(CardBindingBase) bindings[2]
			, (DeviceCardBaseBinding) bindings[3]
			, (AboutCardBaseBinding) bindings[4]
			, (android.widget.LinearLayout) bindings[1]
			, (androidx.appcompat.widget.Toolbar) bindings[6]
			);
		
		// views without a field of their own, cast only to check their type
		com.google.android.material.appbar.AppBarLayout appBar =
			(com.google.android.material.appbar.AppBarLayout) bindings[5];
		android.widget.ScrollView scrollView = (android.widget.ScrollView) bindings[7];
		if(configCard != null) {
			// Makes this binding the card's container, so a rebind the card requests is routed
			// through this binding.
			setContainedBinding(this.configCard);
		}
		if(deviceCard != null) {
			setContainedBinding(this.deviceCard);
		}
		if(legalCard != null) {
			setContainedBinding(this.legalCard);
		}
		((androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]).setTag(null);
		this.contentLayout.setTag(null);
		root.setTag(R.id.dataBinding, this);
		invalidateAll();
	}
	
	@Override
	public final void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x8L;
		}
		configCard.invalidateAll();
		deviceCard.invalidateAll();
		legalCard.invalidateAll();
		requestRebind();
	}
	
	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		// A child with pending work makes this return true even when this binding's own flags are
		// clear; the first child found with pending work ends the check.
		if (configCard.hasPendingBindings()) {
			return true;
		}
		if (deviceCard.hasPendingBindings()) {
			return true;
		}
		if (legalCard.hasPendingBindings()) {
			return true;
		}
		return false;
	}
	
	@Override
	public final void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		this.configCard.setLifecycleOwner(lifecycleOwner);
		this.deviceCard.setLifecycleOwner(lifecycleOwner);
		this.legalCard.setLifecycleOwner(lifecycleOwner);
	}
	@Override
	public final void executeBindings() {
		synchronized (this) {
			this.dirtyFlags = 0;
		}
		// Runs each child's pending bindings within this call: config, then device, then legal.
		executeBindingsOn(configCard);
		executeBindingsOn(deviceCard);
		executeBindingsOn(legalCard);
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// the layout declares no variables
		return true;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
