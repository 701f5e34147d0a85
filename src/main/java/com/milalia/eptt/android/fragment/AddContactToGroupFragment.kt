/*
 * Lists contacts in a recycler and lets the user pick some to add to a group, either with its own
 * toolbar (the default orientation strategy) or inside the tabbed view with its app bar hidden.
 * ContactPresenceAdapter pushes each selection change into selectedEntries through the
 * SelectionListener callback. The add menu item reads that selection and selectedGroup, then posts
 * an AddGroupMembersTask through the bound service's list manager. Results from
 * pttActivityViewModel.addContactEvents and viewModel.uiEvents both go to onAddResult. The adapter
 * is created in onViewCreated, and onDestroyView detaches from it, so both steps must keep that
 * order.
 */
package com.milalia.eptt.android.fragment

import app.observers.ListEventObserver
import app.observers.ObserverDispatcher
import app.observers.UiEventObserver
import app.util.CommonUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.PlaybackListBinding
import app.call3.CoreFacade
import app.callevent.ChatContactItem
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.adapter.ContactPresenceAdapter
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.util.ext.addOnBackPressedCallback
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel
import com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel.UiEvent
import com.milalia.eptt.android.viewmodel.ContactListViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import androidx.appcompat.app.AppCompatActivity
import app.listmanagement.AddGroupMembersTask

/*
The fragment to add the contacts to a group is shown either with its own toolbar
or inside the tabbed view.
 */
class AddContactToGroupFragment : BaseFragment(ViewState.AddContactToGroupViewState.INSTANCE),
    ContactPresenceAdapter.SelectionListener {

    /**
     * Inflated in onCreateView and unbound in onDestroyView; reading it outside that window
     * throws, because it is lateinit.
     */
    lateinit var binding: PlaybackListBinding

    /**
     * Created in onViewCreated; onDestroyView assumes it is already set when it removes this
     * fragment from the adapter's listeners.
     */
    lateinit var contactsAdapter: ContactPresenceAdapter

    /**
     * Assigned in onCreateView only when an activity is attached, but the tabbed branch of
     * onViewCreated reads it unconditionally.
     */
    lateinit var tabViewModel: TabViewModel

    /**
     * Activity-scoped, so it is shared with other screens of the same activity; when it is null,
     * the contact-list start and observers are skipped.
     */
    private var contactListViewModel: ContactListViewModel? = null

    /**
     * Replaced wholesale by onSelectionChanged and read only by the add action.
     */
    private var selectedEntries = arrayListOf<ChatContactItem>()

    /**
     * Read only by the add action, which shows the no-contacts dialog instead of posting when this
     * is null.
     */
    @JvmField var selectedGroup: GroupList.Entry? = null

    var pendingArgs: CoreFacade? = null

    /**
     * Fragment-scoped and created lazily on first access with the same factory as the
     * activity-scoped models.
     */
    val viewModel by viewModels<AddContactToGroupViewModel> { getViewModelFactory() }

    /**
     * Enabled from construction and bound to this fragment's lifecycle in onCreate; it clears
     * addContactShown before hiding the screen, then restarts the activity view model.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            Debugger.i(TAG, " popping the add contact fragment to previous screen")
            pttActivityViewModel.addContactShown.value = false
            // A null state only clears the landscape pane; on the phone's single pane this screen
            // sits on the back stack and is popped.
            if (orientationManager.isDefaultStrategy) orientationManager.popFragment(false)
            orientationManager.showState(null, false, false)
            pttActivityViewModel.onStarted()
        }
    }

    /**
     * Keeps the adapter's list reference itself rather than a copy.
     */
    override fun onSelectionChanged(selectedEntries: ArrayList<ChatContactItem>) {
        Debugger.i(
            TAG,
            "setEntries selectedEntriesSize=${selectedEntries.size}",
        )
        this.selectedEntries = selectedEntries
    }

    /**
     * If no activity is attached here, the back callback is never registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.also { b ->
            b.addOnBackPressedCallback(
                this,
                backPressCallback
            )
        } ?: run {
            Debugger.w(TAG, "regBackPressListener skip")
        }
    }

    /**
     * In the default strategy the menu is cleared first, so only this screen's items show; in the
     * tabbed view they are appended to the existing items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (orientationManager.isDefaultStrategy) {
            menu.clear()
        }
        inflater.inflate(R.menu.menu_add_contact_to_group, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        binding = PlaybackListBinding.inflate(inflater, container, false)
        val factory = getViewModelFactory()
        contactListViewModel =
            activity?.let { ViewModelProvider(it, factory).get(ContactListViewModel::class.java) }

        activity?.let {
            /*This parent ViewModel is used for tab state if required*/
            tabViewModel = ViewModelProvider(it, getViewModelFactory()).get(TabViewModel::class.java)
        } ?: run {
            Debugger.w(TAG, "getViewModel skip")
        }

        return binding.root
    }

    /**
     * Observers and the listener are removed before super.onDestroyView, while viewLifecycleOwner
     * is still available.
     */
    override fun onDestroyView() {
        contactsAdapter.selectionListeners.remove(this)
        super.removeCallObservers()
        contactListViewModel?.contactList?.let {
            it.removeObservers(viewLifecycleOwner)
        }
        binding.unbind()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Start updating contact related events.
        contactListViewModel?.onStart()
        // Starts the view model's group-member observation, whose results arrive through
        // groupMembersData below.
        viewModel.observeGroupMemberList()

        // Own toolbar only in the default strategy; its up arrow mirrors the back callback but
        // always pops.
        if (orientationManager.isDefaultStrategy) {
            (activity as? AppCompatActivity)
                ?.also { activity ->
                    activity.setSupportActionBar(binding.toolbar)
                    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    activity.supportActionBar?.title = getString(R.string.add_contact_frg)
                } ?: run {
                Debugger.w(TAG, "initView skip")
            }
            binding.toolbar.setNavigationOnClickListener {
                Debugger.i(TAG, " popping the add contact fragment to previous screen")
                pttActivityViewModel.addContactShown.value = false
                orientationManager.popFragment(false)
                pttActivityViewModel.onStarted()
            }
        } else {
            // In the tabbed view, the title goes to the shared tab view model and the app bar is
            // hidden.
            tabViewModel.errorText.setValue(getString(R.string.add_contact_frg))
            binding.appBar.visibility = View.GONE
        }

        // A fresh adapter for each view creation, so the previous view's selection is not carried
        // over.
        contactsAdapter = ContactPresenceAdapter()

        binding.playbackRecycler.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            CommonUtils.addDividerDecoration(it)
            it.adapter = contactsAdapter
        }
        contactsAdapter.selectionListeners.add(this)

        // Both this and viewModel.uiEvents feed onAddResult, so results from either source look
        // the same to the user.
        pttActivityViewModel.addContactEvents.observe(viewLifecycleOwner) { onAddResult(it) }

        contactListViewModel?.contactList?.observe(viewLifecycleOwner, ObserverDispatcher(this, 6))

        // The group whose members page opened this screen (UiEventObserver kind 5 hands it to the
        // view model, which lists the contacts not in it).
        pttActivityViewModel.selectedGroup.observe(viewLifecycleOwner, UiEventObserver(this, 5))

        // Member lists feed onAddMembers; an empty list leaves the adapter unchanged.
        viewModel.groupMembersData.observe(viewLifecycleOwner) { onAddMembers(it) }

        viewModel.uiEvents.observe(viewLifecycleOwner) { onAddResult(it) }
    }

    /**
     * Copies the entries into a new ArrayList before dispatching them, so the observer does not
     * hold the view model's list.
     */
    private fun onAddMembers(entries: List<ChatContactItem>) {
        Debugger.i(TAG, " getting the group members for the selected group")
        if (entries.isEmpty()) {
            Debugger.i(TAG, "validateSelectableEntries invalid empty (deleted group?)")
        } else {
            // the adapter takes the standard contacts among them (ListEventObserver kind 5)
            ListEventObserver(this, 5).onChanged(ArrayList(entries))
        }
    }

    /**
     * Dismiss means success and shows a one-button dialog; for Select, position is treated as an
     * error code and turned into text by CommonUtils.getErrorMessage, which is skipped when
     * detached from a context.
     */
    fun onAddResult(uiEvent: UiEvent) {
        when (uiEvent) {
            UiEvent.Dismiss.INSTANCE -> {
                Debugger.i(TAG, " success adding the group member")
                dialogFactory.showYesDialog(
                    getString(R.string.contact_added_to_group),
                    getString(R.string.contact_added_to_grp_des),
                    getString(R.string.ok),
                    {},
                    "TAG_CONTACT_ADDED_TO_GROUP"
                )
            }

            is UiEvent.Select -> {
                Debugger.w(TAG, "error adding the group member errorResId=${uiEvent.position}")
                context?.let { context ->
                    showMessage(
                        CommonUtils.getErrorMessage(uiEvent.position, context)
                    )
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Debugger.i(TAG, "onOptionsItemSelected item=${item.itemId}")
        when (item.itemId) {
            R.id.add_contacts_to_group -> {
                // Both a non-empty selection and a group are required; otherwise only the
                // no-contacts dialog appears.
                if (selectedEntries.isNullOrEmpty() || selectedGroup == null) {
                    dialogFactory.showNoContactsSelectedDialog()
                } else {
                    val group = selectedGroup!!
                    val items = selectedEntries.toTypedArray()
                    Debugger.i("ACGPVM", " adding members to group")
                    val contactEntries = items.map { it.contactEntry }.toTypedArray()
                    // The task is posted only if the service is bound and both the call session
                    // and list manager exist; a missing list manager reports failure code 17
                    // instead.
                    if (ESChatServiceConnection.bound) {
                        val listController = ESChatServiceConnection.coreManager
                            ?.let { it.service.coreManager }
                            ?.callSession
                        if (listController != null) {
                            val listManager = listController.service.coreSession.listManager
                            if (listManager != null) {
                                listManager.requestFactory.post(
                                    AddGroupMembersTask(listManager, group, contactEntries)
                                )
                            } else {
                                // No list manager available: report code 17 to the listener.
                                listController.errorReporter.onFailure(17, null)
                            }
                        }
                    }
                    // Shown whenever the selection is valid, whether or not the task was posted.
                    showMessage(getString(R.string.adding_to_group), 0)
                }
                // Only the add item is consumed; every other id returns false so other handlers
                // can take it.
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the options menu on each resume, rerunning onCreateOptionsMenu with the current
        // strategy.
        requireActivity().invalidateOptionsMenu()
        // Set true on every resume; the back callback and the up arrow reset it to false.
        pttActivityViewModel.addContactShown.setValue(true)
    }

    companion object {
        private const val TAG = "ACTGF"
        const val DEFAULT_INDEX = 0
    }
}
