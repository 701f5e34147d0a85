/*
 * Binds a relative-layout root that holds three floating action buttons and two text labels. The
 * base class has no view fields, so after mapping six slots the constructor keeps none of the
 * views: it only casts them, clears the root's mapping tag, tags the root with this binding and
 * invalidates. None of the buttons can be reached through this binding.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ShareFabBinding extends PlainBindingBase {
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		viewIndexes = new android.util.SparseIntArray();
		// Slots 1 and 3 are text views, and slots 2, 4 and 5 are floating action buttons; the
		// casts below check exactly that.
		viewIndexes.put(R.id.textview_share,  1);
		viewIndexes.put(R.id.fabAttachImage,  2);
		viewIndexes.put(R.id.textview_mail,  3);
		viewIndexes.put(R.id.fabCamera,  4);
		viewIndexes.put(R.id.fab,  5);
	}
	
	public ShareFabBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIndexes));
	}
	private ShareFabBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root 
			);
		
		// views without a field of their own, cast only to check their type
		com.google.android.material.floatingactionbutton.FloatingActionButton fab =
			(com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[5];
		com.google.android.material.floatingactionbutton.FloatingActionButton fabAttachImage =
			(com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2];
		com.google.android.material.floatingactionbutton.FloatingActionButton fabCamera =
			(com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4];
		android.widget.TextView mailText = (android.widget.TextView) bindings[3];
		android.widget.TextView shareText = (android.widget.TextView) bindings[1];
		((android.widget.RelativeLayout) bindings[0]).setTag(null);
		// Tagging the root lets DataBindingUtil.getBinding find this binding from the view later.
		root.setTag(R.id.dataBinding, this);
		invalidateAll();
	}
	
	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// Any nonzero value would do: hasPendingBindings only tests for zero, and
			// executeBindings resets the value to zero.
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
