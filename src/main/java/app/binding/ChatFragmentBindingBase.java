/*
 * Holds the chat screen's views as public final fields, each set once by a subclass constructor
 * from the mapped view array. Constraint-layout groups show or hide sets of views together, and
 * two recycler views hold messages and attached images. The 0 passed to the superclass means no
 * observable fields are tracked.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class ChatFragmentBindingBase extends ViewDataBinding {
	
	public static final int NONE;
	
	// views
	public final com.google.android.material.appbar.AppBarLayout appBar;
	/**
	 * A plain View, because the subclass casts bindings[20] only to View.
	 */
	public final View bottomDivider;
	public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;
	public final com.google.android.material.textfield.TextInputEditText messageInput;
	/**
	 * This Group and the other Group fields change the visibility of all the views they reference
	 * at once.
	 */
	public final Group emptyConversationGroup;
	public final Group attachmentGroup;
	public final ImageView scrollToBottomIcon;
	public final ImageView sendButton;
	public final ImageView attachButton;
	public final androidx.constraintlayout.widget.ConstraintLayout composeLayout;
	public final Group newMessageGroup;
	/**
	 * Receives slot 6 (rvMessages); attachedImageList receives slot 15 (rvAttachedImages).
	 */
	public final RecyclerView messageList;
	public final RecyclerView attachedImageList;
	public final SwipeRefreshLayout swipeRefresh;
	public final androidx.appcompat.widget.Toolbar toolbar;
	public final TextView newConversationText;
	public final TextView loadMoreText;
	/**
	 * Set from the text view with id txtToolBarTitle, slot 3.
	 */
	public final TextView toolbarTitle;
	
	static {
		NONE = 0;
	}
	
	public ChatFragmentBindingBase(Object _bindingComponent, View _root
		, com.google.android.material.appbar.AppBarLayout appBar
		, View bottomDivider
		, androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout
		, com.google.android.material.textfield.TextInputEditText messageInput
		, Group emptyConversationGroup
		, Group attachmentGroup
		, ImageView scrollToBottomIcon
		, ImageView sendButton
		, ImageView attachButton
		, androidx.constraintlayout.widget.ConstraintLayout composeLayout
		, Group newMessageGroup
		, RecyclerView messageList
		, RecyclerView attachedImageList
		, SwipeRefreshLayout swipeRefresh
		, androidx.appcompat.widget.Toolbar toolbar
		, TextView newConversationText
		, TextView loadMoreText
		, TextView toolbarTitle
		) {
		// Zero local field slots: nothing in this layout is observed for changes.
		super(_bindingComponent, _root, 0);
		this.appBar = appBar;
		this.bottomDivider = bottomDivider;
		this.rootLayout = rootLayout;
		this.messageInput = messageInput;
		this.emptyConversationGroup = emptyConversationGroup;
		this.attachmentGroup = attachmentGroup;
		this.scrollToBottomIcon = scrollToBottomIcon;
		this.sendButton = sendButton;
		this.attachButton = attachButton;
		this.composeLayout = composeLayout;
		this.newMessageGroup = newMessageGroup;
		this.messageList = messageList;
		this.attachedImageList = attachedImageList;
		this.swipeRefresh = swipeRefresh;
		this.toolbar = toolbar;
		this.newConversationText = newConversationText;
		this.loadMoreText = loadMoreText;
		this.toolbarTitle = toolbarTitle;
	}
	
}
