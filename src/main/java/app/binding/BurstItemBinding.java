/*
 * Binds a list-item layout with a constraint-layout root, four text views and a progress bar, and
 * passes all of them to the base class. mapBindings collects the views into a six-slot array, and
 * they are cast in the order of the base constructor's parameters, so the progress bar at slot 5
 * goes first. There are no variables or expressions, so a rebind only resets the dirty flags.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class BurstItemBinding extends MediaControlsBinding {
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		viewIndexes = new android.util.SparseIntArray();
		viewIndexes.put(R.id.timestamp_tv,  1);
		viewIndexes.put(R.id.time_remaining_tv,  2);
		viewIndexes.put(R.id.talker_name_tv,  3);
		viewIndexes.put(R.id.time_elapsed_tv,  4);
		viewIndexes.put(R.id.burstProgressBar,  5);
	}
	
	public BurstItemBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIndexes));
	}
	private BurstItemBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(android.widget.ProgressBar) bindings[5]
			, (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
			, (android.widget.TextView) bindings[3]
			, (android.widget.TextView) bindings[4]
			, (android.widget.TextView) bindings[2]
			, (android.widget.TextView) bindings[1]
			);
		
		// controlsLayout received slot 0, the root; clearing its tag removes the marker
		// mapBindings used to find it.
		this.controlsLayout.setTag(null);
		// Lets DataBindingUtil.getBinding called on this root view return this object.
		root.setTag(R.id.dataBinding, this);
		invalidateAll();
	}
	
	@Override
	public final void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 0x1L;
		}
		requestRebind();
	}
	
	@Override
	public final boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public final void executeBindings() {
		synchronized (this) {
			this.dirtyFlags = 0;
		}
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
