/*
 * Binds a layout whose root is a coordinator layout holding an app bar, toolbar, title text,
 * swipe-refresh layout and recycler view, and passes four of these to the base class. The
 * constructor collects the views into a six-slot array, casts them, tags the root with this
 * binding and marks it dirty. The layout has no expressions, so executeBindings only clears the
 * dirty flags.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class AddContactToGroupFragmentBinding extends PlaybackListBinding {
	
	/**
	 * Maps each view id to its slot in the array mapBindings returns; slot 0 is the root, so ids
	 * start at 1, and the count 6 passed below must exceed the largest index, 5.
	 */
	public static final android.util.SparseIntArray viewIndexes;
	
	/**
	 * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x1.
	 */
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		viewIndexes = new android.util.SparseIntArray();
		viewIndexes.put(R.id.appbar,  1);
		viewIndexes.put(R.id.toolbar,  2);
		viewIndexes.put(R.id.txtContactGroupName,  3);
		viewIndexes.put(R.id.swlAddContactToGroup,  4);
		viewIndexes.put(R.id.rvAddContactToGroup,  5);
	}
	
	public AddContactToGroupFragmentBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIndexes));
	}
	private AddContactToGroupFragmentBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(com.google.android.material.appbar.AppBarLayout) bindings[1]
			, (androidx.recyclerview.widget.RecyclerView) bindings[5]
			, (androidx.appcompat.widget.Toolbar) bindings[2]
			, (android.widget.TextView) bindings[3]
			);
		
		// view without a field of its own, cast only to check its type
		androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout =
			(androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[4];
		((androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]).setTag(null);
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
