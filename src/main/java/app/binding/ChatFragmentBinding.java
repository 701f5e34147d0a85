/*
 * Binds the chat screen: toolbar and title, a swipe-refreshable message list, empty-conversation
 * and new-message groups, and a compose area with attachments, message input and send button.
 * mapBindings fills 21 slots, with the root at 0 and ids at 1 to 20, and the private constructor
 * casts 18 of them into the base class's fields; three more are only cast locally. Once tagged and
 * invalidated, the binding has nothing to compute, so executeBindings only resets the dirty flags.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.syscom.eptt.android.R;

public final class ChatFragmentBinding extends ChatFragmentBindingBase {
	
	public static final android.util.SparseIntArray viewIndexes;
	
	public long dirtyFlags = 0xffffffffffffffffL;
	
	static {
		// Slot numbers match the casts below: for example edtMessageCompose at 18 becomes
		// messageInput, and imageAttachmentGroup at 14 becomes attachmentGroup.
		viewIndexes = new android.util.SparseIntArray();
		viewIndexes.put(R.id.appbar,  1);
		viewIndexes.put(R.id.toolbar,  2);
		viewIndexes.put(R.id.txtToolBarTitle,  3);
		viewIndexes.put(R.id.mainComposeLayout,  4);
		viewIndexes.put(R.id.swipeRefresh,  5);
		viewIndexes.put(R.id.rvMessages,  6);
		viewIndexes.put(R.id.txtNewConversation,  7);
		viewIndexes.put(R.id.txtLoadMore,  8);
		viewIndexes.put(R.id.emptyConversationGroup,  9);
		viewIndexes.put(R.id.firstMessageSent,  10);
		viewIndexes.put(R.id.imvScrollToBottom,  11);
		viewIndexes.put(R.id.newMessageIconViewGroup,  12);
		viewIndexes.put(R.id.chatBox,  13);
		viewIndexes.put(R.id.imageAttachmentGroup,  14);
		viewIndexes.put(R.id.rvAttachedImages,  15);
		viewIndexes.put(R.id.messageComposeDivider,  16);
		viewIndexes.put(R.id.ivAttach,  17);
		viewIndexes.put(R.id.edtMessageCompose,  18);
		viewIndexes.put(R.id.imvSend,  19);
		viewIndexes.put(R.id.bottomDivider,  20);
	}
	
	public ChatFragmentBinding(DataBindingComponent bindingComponent, View root) {
		// 21 is one more than the largest index (20, bottomDivider), so every mapped view has a
		// slot.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, viewIndexes));
	}
	private ChatFragmentBinding(DataBindingComponent bindingComponent, View root,
		Object[] bindings) {
		super(bindingComponent, root, 
			(com.google.android.material.appbar.AppBarLayout) bindings[1]
			, (android.view.View) bindings[20]
			, (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
			, (com.google.android.material.textfield.TextInputEditText) bindings[18]
			, (androidx.constraintlayout.widget.Group) bindings[9]
			, (androidx.constraintlayout.widget.Group) bindings[14]
			, (android.widget.ImageView) bindings[11]
			, (android.widget.ImageView) bindings[19]
			, (android.widget.ImageView) bindings[17]
			, (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
			, (androidx.constraintlayout.widget.Group) bindings[12]
			, (androidx.recyclerview.widget.RecyclerView) bindings[6]
			, (androidx.recyclerview.widget.RecyclerView) bindings[15]
			, (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[5]
			, (androidx.appcompat.widget.Toolbar) bindings[2]
			, (android.widget.TextView) bindings[7]
			, (android.widget.TextView) bindings[8]
			, (android.widget.TextView) bindings[3]
			);
		
		// views without a field of their own, cast only to check their type
		androidx.constraintlayout.widget.ConstraintLayout chatBox =
			(androidx.constraintlayout.widget.ConstraintLayout) bindings[13];
		android.widget.ProgressBar firstMessageSent = (android.widget.ProgressBar) bindings[10];
		android.view.View messageComposeDivider = (android.view.View) bindings[16];
		// rootLayout got slot 0, the root view; its mapping tag is cleared now that the lookup is
		// done.
		this.rootLayout.setTag(null);
		root.setTag(R.id.dataBinding, this);
		invalidateAll();
	}
	
	@Override
	public final void invalidateAll() {
		synchronized (this) {
			// Sets 0x2 rather than 0x1; in this file only whether the value is nonzero is read, by
			// hasPendingBindings.
			dirtyFlags = 0x2L;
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
		// Takes the same lock as invalidateAll and hasPendingBindings, so reads and writes of
		// dirtyFlags stay ordered across threads.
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
