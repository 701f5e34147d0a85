/*
 * Binds a row with a constraint-layout root and one title text view, mapped into a two-slot array.
 * Only the root goes to the base class; the title is cast locally and not kept. With no
 * expressions, executeBindings only clears dirtyFlags.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class SearchResultBinding extends ListDividerItemBinding {
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		viewIndexes = new android.util.SparseIntArray();
		// The title sits at slot 1 and the root at slot 0, so the array needs two entries.
		viewIndexes.put(R.id.tv_result_title,  1);
	}
	
	public SearchResultBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, viewIndexes));
	}
	private SearchResultBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
			);
		
		// view without a field of its own, cast only to check its type
		android.widget.TextView resultTitle = (android.widget.TextView) bindings[1];
		// this.root is the inherited field, not the constructor parameter of the same name; the
		// next line uses the parameter.
		this.root.setTag(null);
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
