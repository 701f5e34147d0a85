/*
 * Binds a layout with a constraint-layout root, a frame layout, the chat widget view and its
 * content layout, title and subtitle texts, an image view, a fragment container and a linear
 * layout. mapBindings fills 11 slots, and nine of them go to the base constructor in the order of
 * its parameters; two more are only cast. The binding defines no expressions, so each rebind just
 * resets dirtyFlags.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ChatWidgetBinding extends ChatWidgetBindingBase {
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		viewIndexes = new android.util.SparseIntArray();
		// Index 1 (surveillance_overlay) and index 9 (snackbar_anchor_activity) go to the base
		// class, while fragmentContainer at 2 and ptt_button_placeholder at 10 do not.
		viewIndexes.put(R.id.surveillance_overlay,  1);
		viewIndexes.put(R.id.fragmentContainer,  2);
		viewIndexes.put(R.id.eschat_widget,  3);
		viewIndexes.put(R.id.widget_min_icon,  4);
		viewIndexes.put(R.id.eschat_widget_content,  5);
		viewIndexes.put(R.id.tv_widget_title,  6);
		viewIndexes.put(R.id.tv_widget_subtitle,  7);
		viewIndexes.put(R.id.eschat_widget_fragment_container,  8);
		viewIndexes.put(R.id.snackbar_anchor_activity,  9);
		viewIndexes.put(R.id.ptt_button_placeholder,  10);
	}
	
	public ChatWidgetBinding(DataBindingComponent bindingComponent, View root) {
		// Eleven slots cover the root at 0 plus the ten ids, the largest of which is 10.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, viewIndexes));
	}
	private ChatWidgetBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(com.milalia.eptt.android.eschatwidget.ESChatWidget) bindings[3]
			, (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
			, (androidx.fragment.app.FragmentContainerView) bindings[8]
			, (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
			, (android.widget.LinearLayout) bindings[9]
			, (android.widget.FrameLayout) bindings[1]
			, (android.widget.TextView) bindings[7]
			, (android.widget.TextView) bindings[6]
			, (android.widget.ImageView) bindings[4]
			);
		
		// views without a field of their own, cast only to check their type
		androidx.fragment.app.FragmentContainerView fragmentContainer =
			(androidx.fragment.app.FragmentContainerView) bindings[2];
		android.widget.FrameLayout pttButtonPlaceholder = (android.widget.FrameLayout) bindings[10];
		// pttActivityRoot is an inherited field; clearing its tag drops the marker that was used
		// during mapping.
		this.pttActivityRoot.setTag(null);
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
