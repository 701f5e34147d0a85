/*
 * Fragment that lists message threads and keeps the options menu in step with the unread count.
 * Unread counts from the tab view model and the icon manager pass through updateUnreadState, which
 * stores a flag and invalidates the options menu. onPrepareOptionsMenu then reads that flag and
 * the message list to show or hide the mark-all-read and delete-all items. Thread events from the
 * view model go through onEvent, which sets the messaging thread and shows the compose view state.
 */
package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import app.messaging.ContactEntry

/**
 * View message list
 */
class MessagesListFragment : BaseMessageListFragment() {

    companion object {
        private const val TAG = "MESFR"
    }

    /**
     * Set in onCreateView from the parent fragment's view models; reading it before that, or when
     * there is no parent fragment, throws.
     */
    lateinit var tabViewModel: TabViewModel
    private var hasUnreadMessages = false

    /**
     * Any count above zero counts as unread, so 3 sets the flag and 0 clears it. Invalidating the
     * menu makes onPrepareOptionsMenu run again and read the new flag.
     */
    private fun updateUnreadState(unreadCount: Int) {
        hasUnreadMessages = unreadCount > 0
        // force redraw of menu options
        activity?.invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's options menu callbacks would not be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        Debugger.v(TAG, "onCreateOptionsMenu")
        inflater.inflate(R.menu.menu_messages, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        messageBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.message_list_frag,
            container,
            false
        )

        parentFragment?.let {
            tabViewModel = ViewModelProvider(it, viewModelFactory).get(TabViewModel::class.java)
        }

        return messageBinding.root
    }

    override fun isViewStateActive(): Boolean =
        if (activity != null && callViewModel.viewState.value == viewState) {
            true
        } else orientationManager.viewState == viewState

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            R.id.mark_all_read -> {
                markAllAsRead()
                // The flag is cleared at once rather than waiting for a new unread count.
                hasUnreadMessages = false
                // force redraw of menu options
                activity?.invalidateOptionsMenu()
                true
            }
            R.id.delete_all_messages -> {
                // The flag is cleared and the threads deleted only inside the callback given to
                // the dialog, not when the item is tapped.
                showDeleteDialog(
                    R.string.delete_all_title,
                    R.string.delete_all_text,
                    {
                        hasUnreadMessages = false
                        // force redraw of menu options
                        activity?.invalidateOptionsMenu()
                        messageListViewModel.deleteAllMessageThreads()
                    },
                    "DELETE_ALL_MESSAGES"
                )
                true
            }
            else -> false
        }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Item visibility is left unchanged only when the fragment is neither visible nor in the
        // active view state.
        if (!isVisible && !isViewStateActive()) return
        val markAllAsRead = menu.findItem(R.id.mark_all_read)
        markAllAsRead?.isVisible = hasUnreadMessages
        val deleteAllItem = menu.findItem(R.id.delete_all_messages)
        // A list with no value yet counts as empty, which hides delete-all.
        val isEmpty = messageListViewModel.messageListLiveData.value.isNullOrEmpty()
        deleteAllItem?.isVisible = !isEmpty
    }

    override fun onEvent(entry: ContactEntry) {
        val messageEvent = messageViewModel.setMessagingThread(
            MessagingDestination.MESSAGE_LIST,
            entry
        )
        orientationManager.showState(
            ViewState.ComposeViewState.INSTANCE,
            true,
            messageEvent
        )
    }

    override fun onResume() {
        super.onResume()
        tabViewModel.statusText.value = getString(R.string.message_fragment)
        messageListViewModel.onStart()
    }

    /**
     * Each read builds a new Job, so callers do not share one parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = (Job() + dispatcher.defaultDispatcher())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debugger.i(TAG, " onViewCreated called in message list")

        // The metadata emission runs in the lifecycle scope and starts once the fragment is at
        // least created.
        lifecycleScope.launchWhenCreated {
            messageListViewModel.emitMessageMetaData()
        }

        // Registers this fragment as a listener with the menu handler, the adapter and the icon
        // manager.
        menuHandler.messageActions.add(this)
        messageListAdapter.callbacks = this
        newMessageIconManager.iconFlow.add(this)

        // Observed with the view lifecycle owner, so events stop arriving once the view is
        // destroyed.
        messageListViewModel.messageEvents.observe(viewLifecycleOwner) { entry ->
            // navigate to message thread
            onEvent(entry)
        }

        // Update message markers
        updateUnreadState(tabViewModel.updateMessagingIcon())
    }

    override fun onPinRemoved(message: ContactEntry) {
        Debugger.i(TAG, "markedAsRead : marked as read")
        super.onPinRemoved(message)
        // The unread count is recomputed after the base class handles the removal, so the menu
        // reflects the new count.
        updateUnreadState(tabViewModel.updateMessagingIcon())
    }

    /**
     * The icon id is used as an unread count, so any id above zero marks messages as unread.
     */
    override fun onIconChanged(iconId: Int) {
        updateUnreadState(iconId)
    }
}
