/*
 * Binds a layout made of a constraint-layout root and one recycler view into a two-slot array,
 * then hands both views to the base class. After tagging the root with this binding it calls
 * invalidateAll, which sets a nonzero dirty flag and requests a rebind. executeBindings later only
 * zeroes the flag, because nothing is bound by expression.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ChannelListBinding extends ChannelListBindingBase {
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		viewIndexes = new android.util.SparseIntArray();
		viewIndexes.put(R.id.rv_channel_list,  1);
	}
	
	public ChannelListBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewIndexes));
	}
	private ChannelListBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
			, (androidx.recyclerview.widget.RecyclerView) bindings[1]
			);
		
		this.rootLayout.setTag(null);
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
			// A set bit means a rebind was requested and executeBindings has not run since.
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
