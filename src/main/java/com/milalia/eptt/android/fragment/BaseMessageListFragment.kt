/*
 * Shows a list of message threads: inflates a binding whose RecyclerView uses the injected
 * adapter, then ties view-model live data and event flows to the view lifecycle. Long presses, pin
 * callbacks and icon changes come in through the listener interfaces and go on to
 * MessageListViewModel or the context-menu handler. Deleting a thread first asks for confirmation.
 * The delete then starts in the view model while the row leaves the adapter at once. onCreateView
 * must run before onViewCreated and onDestroyView, because both use the lateinit messageBinding.
 */
package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.milalia.eptt.android.contextmenus.handler.MessageContextMenuHandler
import com.milalia.eptt.android.di.base.BaseFragment
import util.showToast
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.util.view.LinearLayoutManagerWithSmoothScroller
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.MessageListViewModel
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.binding.MessageThreadBaseBinding
import app.dispatch.DispatcherProvider
import app.widget.FragmentObserver as MessageReadObserver
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.contacts.ActionListener
import app.contacts.MessageListAdapter
import app.menus.PinListener
import app.messaging.ContactEntry
import app.messaging.MessageListEvent
import app.messaging.MessageRepository
import app.navigation.IconListener
import app.navigation.MessageIconManager
import app.observers.FragmentObserver
import app.observers.ListEventObserver
import app.util.CommonUtils
import uiutil.UiUtils

abstract class BaseMessageListFragment : BaseFragment(ViewState.MessageViewState.INSTANCE),
                                         IconListener,
                                         PinListener,
                                         ActionListener,
                                         CoroutineScope {

    @Inject
    lateinit var messageListAdapter: MessageListAdapter

    @Inject
    lateinit var menuHandler: MessageContextMenuHandler

    @Inject
    lateinit var dispatcher: DispatcherProvider

    @Inject
    lateinit var newMessageIconManager: MessageIconManager

    @Inject
    lateinit var listHelper: MessageRepository

    /**
     * Created lazily on first access from viewModelFactory and scoped to this fragment, so it
     * survives view recreation.
     */
    val messageListViewModel: MessageListViewModel by viewModels { viewModelFactory }

    /**
     * Each read builds a new Job joined with the main dispatcher, so each launch through this
     * scope gets its own parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + dispatcher.mainDispatcher()

    lateinit var messageBinding: MessageThreadBaseBinding

    final override fun onContextItemSelected(item: MenuItem): Boolean {
        // Holds the data and adapter position recorded by the adapter on the last long press.
        val info = messageListAdapter.pendingLongPress

        // Only items of the message context menu group are handled here.
        if (info.data != null && item.groupId == 3) {
            Debugger.i("BMESFR", "context menu selected in messages fragment")
            menuHandler.contextMenuSelected(item, info.data as ContactEntry, info.adapterPos)
            return true
        }
        // Returning false lets other handlers process menu items this fragment does not own.
        return false
    }

    companion object {
        const val ZERO: Int = 0

        @JvmStatic
        fun observeMessageReadEvent(fragment: BaseMessageListFragment) {
            with(fragment) {
                Debugger.i("BMESFR", " messRead Event")
                launch {
                    messageListViewModel.sendMessageListEvent(MessageListEvent.Pause.instance)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        messageBinding = MessageThreadBaseBinding.inflate(inflater, container, false)
        return messageBinding.root
    }

    override fun onDestroyView() {
        // Message events stop reaching this fragment with its view. They are observed again when
        // onViewCreated runs for a new view.
        messageViewModel.messageEventFlow.removeObservers(viewLifecycleOwner)
        // Unbinding before super releases the binding's view references while the view is being
        // torn down.
        messageBinding.unbind()
        super.onDestroyView()
    }

    /**
     * setMessagingThread is evaluated as an argument, so the thread is set before showState
     * switches to the compose state.
     */
    override fun onEvent(message: ContactEntry): Unit =
        orientationManager.showState(
            ViewState.ComposeViewState.INSTANCE,
            true,
            messageViewModel.setMessagingThread(MessagingDestination.MESSAGE_LIST, message)
        )

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the background, not only the first start.
        messageListViewModel.onStart()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Uses the fragment lifecycle, not the view lifecycle, so the emission is not restarted
        // with each new view.
        lifecycleScope.launchWhenCreated {
            messageListViewModel.emitMessageMetaData()
        }
        messageBinding.messagesList.apply {
            layoutManager = LinearLayoutManagerWithSmoothScroller(context)
            CommonUtils.disableDefaultAnimations(this)
            CommonUtils.addDividerDecoration(this)
            adapter = messageListAdapter
            requestFocus()
        }

        // Bound to viewLifecycleOwner, so this observer is dropped automatically when the view is
        // destroyed.
        messageListViewModel.messageListLiveData.observe(viewLifecycleOwner, FragmentObserver(this, 6))

        messageViewModel.messageEventFlow.observe(
            viewLifecycleOwner,
            MessageReadObserver(this, 4)
        )

        messageViewModel.closeActorsFlow.observe(
            viewLifecycleOwner,
            ListEventObserver(this, 7)
        )
    }

    /**
     * Only OK runs yesClicked; Cancel does nothing. The tag is passed on to the dialog factory.
     */
    fun showDeleteDialog(
        titleResId: Int,
        textResId: Int,
        yesClicked: () -> Unit,
        fragmentTag: String
    ) {
        with(dialogFactory) {
            showYesNoDialog(
                getString(titleResId),
                getString(textResId),
                getString(R.string.ok),
                { yesClicked.invoke() },
                getString(R.string.cancel),
                { /* no op */ },
                fragmentTag
            )
        }
    }

    fun markAllAsRead() {
        // Feedback and toast need a context, so they are skipped when detached, but the view model
        // still marks everything read.
        context?.let {
            UiUtils.performFeedback(it, 2)
            it.showToast(getString(R.string.marking_all_read), Toast.LENGTH_SHORT)
        }
        messageListViewModel.markAllAsRead()
    }

    override fun onIconChanged(resId: Int) {
        // Rebuilding the options menu lets it pick up the new icon; resId itself is not read here.
        activity?.invalidateOptionsMenu()
    }

    override fun onPinRemoved(message: ContactEntry) {
        Debugger.i("BMESFR", "markedAsRead : marked as read")
        // A timestamp of -1 skips both marking and the Pause event; with a timestamp of 1700,
        // context messages up to it are marked and Pause is sent.
        if (message.contextInfo.timestamp != -1L) {
            messageListViewModel.markAllContextMessAsRead(message.contextInfo.timestamp)
            launch {
                messageListViewModel.sendMessageListEvent(MessageListEvent.Pause.instance)
            }
        }
    }

    final override fun onPinStatusChanged(message: ContactEntry, position: Int) {
        showDeleteDialog(
            R.string.delete_conversation_title,
            R.string.delete_conversation_text,
            {
                // The view-model delete is launched without awaiting, so the row below is removed
                // before the delete completes.
                lifecycleScope.launch {
                    messageListViewModel.deleteMessageThread(message)
                }
                val listAdapter = messageListAdapter
                synchronized(listAdapter) {
                    // Guards stale positions: with 5 items, position 5 or -1 leaves the list
                    // unchanged.
                    if (position != -1 && position < listAdapter.items.size) {
                        listAdapter.items.removeAt(position)
                        listAdapter.notifyItemRemoved(position)
                    }
                }
                // The snackbar needs an attached context; otherwise a warning with the mid and
                // position is logged instead.
                context?.also {
                    Snackbar.make(
                        messageBinding.coordinatorLayout,
                        getString(R.string.conversation_deleted),
                        Snackbar.LENGTH_SHORT
                    ).show()
                } ?: Debugger.w(
                    "BMESFR",
                    "deleteMessageItem skip snackbar mid=${message.mid} adapterPos=$position"
                )
            },
            "DELETE_CONVERSATION"
        )
    }

}
