/*
 * Binds a search row made of a constraint-layout root, a text view and an image button into a
 * three-slot array and passes all three to the base class. It tags the root, marks itself dirty
 * and requests a rebind. executeBindings only clears the flags, because nothing is bound by
 * expression.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class SearchItemBinding extends SearchItemBindingBase {
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		viewIndexes = new android.util.SparseIntArray();
		viewIndexes.put(R.id.tv_username_search,  1);
		// btn_add_result at slot 2 becomes the base field searchButton; tv_username_search at 1
		// becomes resultText.
		viewIndexes.put(R.id.btn_add_result,  2);
	}
	
	public SearchItemBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIndexes));
	}
	private SearchItemBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(android.widget.ImageButton) bindings[2]
			, (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
			, (android.widget.TextView) bindings[1]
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
