/*
 * Builds a screen where the user names a new group, picks a group type with radio buttons and
 * selects contacts, then creates the group through the bound chat service connection. Contact
 * lists from ContactListViewModel are filtered and diffed into ContactsAdapter, and the adapter's
 * selection callback stores the chosen entries in listManagerViewModel and recomputes the submit
 * button state. The configuration is read once from commonUseCase and then replaced by an observed
 * LiveData. It decides the name input filters and the suffix used to check for duplicate group
 * names. onCreateView must run before onViewCreated, and submitMenuItem stays null until
 * onCreateOptionsMenu has run.
 */
package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.AbstractCreateGroupBinding
import app.contacts.ContactsAdapter
import app.callevent.ChatContactItem
import app.fragment.observers.CreateGroupCheckedListener
import app.fragment.observers.CreateGroupTextWatcher
import inputfilter.ByteLengthFilter
import app.ui.text.TextInputHelper.ISO_LATIN1_NAME_FILTER
import app.ui.text.TextInputHelper.NUMERIC_KEY_LISTENER
import app.ui.text.TextInputHelper.UTF8_NAME_FILTER
import com.google.android.material.textfield.TextInputEditText
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.util.ext.addOnBackPressedCallback
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.ContactListViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.jcommon.Debugger
import com.milalia.eptt.core.common.Helpers
import app.call3.GroupListController
import app.call3.CoreFacade
import app.listmanagement.CreateMemberGroupTask
import app.diff.ContactDiffCallback
import com.syscom.eptt.android.R
import javax.inject.Inject

/**
 * For group creation
 */
class CreateGroupFragment : BaseFragment(ViewState.CreateGroupViewState.INSTANCE), ContactsAdapter.Listener,
    SwipeRefreshLayout.OnRefreshListener {
    companion object {
        const val DEFAULT_VALUE = 0
        private const val TAG = "CGFRAG"
    }

    /**
     * Supplies the existing group list that a new name is checked against before submitting.
     */
    @Inject
    lateinit var groupListUseCase: GroupListController
    /**
     * Provides the initial configuration and is passed to the diff callback when contact lists are
     * compared.
     */
    @Inject
    lateinit var commonUseCase: CoreFacade

    /**
     * Assigned in onCreateView only when an activity is attached; if it was not, onViewCreated
     * throws on first access.
     */
    lateinit var contactListViewModel: ContactListViewModel
    lateinit var tabViewModel: TabViewModel
    lateinit var binding: AbstractCreateGroupBinding
    /**
     * Created in onViewCreated before the first updateContactList call, which reads it.
     */
    lateinit var viewAdapter: ContactsAdapter

    var groupNameEditText: TextInputEditText? = null
    /**
     * While null, configureSubmitButton treats the feature flag as false, the name filter falls
     * back to the UTF-8 branch and the duplicate-name check is skipped.
     */
    @JvmField var configuration: Configuration? = null
    /**
     * Null until the menu is inflated; configureSubmitButton leaves it untouched until then.
     */
    var submitMenuItem: MenuItem? = null

    /**
     * Being enabled from creation, this callback consumes every back press while registered. It
     * clears the visibility flag and pops this screen through orientationManager.
     */
    val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            Debugger.i(TAG, "handleOnBackPressed")
            pttActivityViewModel.isCreateGroupVisible.value = false
            orientationManager.popFragment(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register the back press callback
        activity?.addOnBackPressedCallback(this, backPressCallback) ?: Debugger.w(TAG, "regBackPressListener skip")
    }

    /**
     * Shows only the contacts with network type 0 in the adapter
     */
    fun updateContactList(contactList: ArrayList<ChatContactItem>) {
        // For example, three contacts with network types 0, 1 and 0 leave two entries.
        val filteredList = ArrayList<ChatContactItem>().apply {
            contactList.forEach { contact ->
                if (contact.contactEntry.networkType == 0) {
                    add(contact)
                }
            }
        }
        val adapter = viewAdapter
        val commonUseCase = commonUseCase
        // This is the adapter's own backing list and is mutated in place, so the diff must be
        // calculated before it is cleared; otherwise the callback would compare the new list with
        // itself.
        val oldList = adapter.entries
        val diffCallback = ContactDiffCallback(oldList, filteredList, commonUseCase)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        oldList.clear()
        oldList.addAll(filteredList)
        // Dispatched after the list is replaced, so rows rebound by the notifications read the new
        // entries.
        diffResult.dispatchUpdatesTo(adapter)
    }

    /**
     * Selects the "%" name suffix and the member-group task path in onCreateGroupSubmitClick; when
     * false, "@" and sendContacts are used.
     */
    @JvmField var isListManagerGroup = false

    override fun onEntriesUpdated(entries: List<ContactList.Entry>) {
        // postValue is asynchronous, so listManagerViewModel.contactList.value can briefly lag
        // behind these entries.
        listManagerViewModel.contactList.postValue(entries)
        // An empty selection keeps the submit button disabled.
        hasEntriesSelected = entries.isNotEmpty()
        configureSubmitButton()
    }

    var hasEntriesSelected = false
    /**
     * Only logged here and not part of the enabled check.
     */
    @JvmField var hasRadioBeenSelected = false
    /**
     * Null or blank keeps the submit button disabled.
     */
    @JvmField var userInputString: String? = null

    // Configures enabled state and the icon of the submit button
    fun configureSubmitButton() {
        // A missing configuration or missing feature keys yield false.
        val allowListManager = configuration?.featureKeys?.get(4) ?: false
        submitMenuItem?.let { item ->
            item.isEnabled = (binding.personalRadio.isChecked || binding.memberRadio.isChecked) &&
                !userInputString.isNullOrBlank() && hasEntriesSelected && allowListManager
        }
        Debugger.i(TAG, "configureSubmitButton isEnabled=${submitMenuItem?.isEnabled} hasRadioBeenSelected=$hasRadioBeenSelected userInputString.isNullOrBlank()=${userInputString.isNullOrBlank()} isEntriesSelected=$hasEntriesSelected allowLm=$allowListManager")
        // Configure the icon
        submitMenuItem?.apply {
            // Read after the enabled state is set, so the icon always matches it.
            setIcon(if (isEnabled) R.drawable.create_group_done_enabled else R.drawable.create_group_done_disabled)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // With the default strategy the existing items are removed so only this screen's menu
        // shows; otherwise its items are added to what is already there.
        if (orientationManager.isDefaultStrategy) {
            menu.clear()
        }

        inflater.inflate(R.menu.create_group_menu, menu)

        submitMenuItem = menu.findItem(R.id.create_group_submit_button)
        // Starts disabled until configureSubmitButton runs.
        submitMenuItem?.isEnabled = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment, using Data Binding
        binding = AbstractCreateGroupBinding.inflate(inflater, container, false)

        // Scoped to the activity, so these view models are shared with other fragments of the same
        // activity.
        activity?.let { activity ->
            contactListViewModel = ViewModelProvider(activity, viewModelFactory).get(ContactListViewModel::class.java)
            tabViewModel = ViewModelProvider(activity, viewModelFactory).get(TabViewModel::class.java)
        } ?: Debugger.w(TAG, "onCreateView getViewModel skip")

        // Return the root view of the layout
        return binding.root
    }

    /**
     * Sets up pull to refresh, the contact list, the toolbar or tab title,
     * the group name and group type listeners, the observers and the name input filters
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i(TAG, "onViewCreated")
        // when user uses pull to refresh it is triggered to update
        binding.refreshContainer.setOnRefreshListener(this)

        contactListViewModel.onStart()

        viewAdapter = ContactsAdapter()
        // Applies the current list at once; the observer registered below delivers later changes.
        contactListViewModel.filteredContactList.value?.let { contactList ->
            updateContactList(contactList)
        }
        viewAdapter.listener = this

        val recyclerView = binding.createGroupRv
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = viewAdapter

        // Toolbar set up
        if (orientationManager.isDefaultStrategy) {
            (activity as? AppCompatActivity)?.setSupportActionBar(binding.createGroupToolbar)
                ?: Debugger.w(TAG, "setSupportActionBar skip")
            // With the default strategy this screen uses its own toolbar as the action bar;
            // otherwise the title goes to tabViewModel and the toolbar is hidden.
            binding.createGroupToolbar.title = context?.getString(R.string.create_group)
            (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                ?: Debugger.w(TAG, "setDisplayHomeAsUpEnabled skip")
            binding.createGroupToolbar.setNavigationOnClickListener {
                // Routes the up arrow through the activity's back handling, which reaches
                // backPressCallback.
                activity?.onBackPressed()
            }
        } else {
            tabViewModel.statusText.value = getString(R.string.create_group)
            binding.createGroupToolbar.visibility = View.GONE
        }

        groupNameEditText = binding.createGroupEditText

        binding.groupTypeRadioGroup?.setOnCheckedChangeListener(CreateGroupCheckedListener(this))
        groupNameEditText?.addTextChangedListener(CreateGroupTextWatcher(this))

        // Set up the contacts list
        contactListViewModel.filteredContactList.observe(viewLifecycleOwner, Observer { contactList ->
            updateContactList(contactList)
        })

        // Read synchronously so filters and duplicate checks have a configuration before the
        // LiveData emits.
        configuration = commonUseCase.getConfiguration()
        // Set up another observer
        contactListViewModel.configuration.observe(viewLifecycleOwner, Observer { config ->
            // When configuration is fetched we have access to the encoding value
            configuration = config
            setByteLengthFilter()
        })

        // Requests fresh contacts; results arrive through the filteredContactList observer.
        contactListViewModel.awaitContacts()

        // Applies filters for the synchronous configuration; the configuration observer reapplies
        // them when a new one arrives.
        setByteLengthFilter()
    }

    fun setByteLengthFilter() {
        val groupEditText = binding.createGroupEditText
        val encoding = configuration?.encoding
        Debugger.i(TAG, "setByteLengthFilter for encoding: $encoding")
        // A null encoding or "utf8" in any letter case, such as "UTF8", gets a byte-length cap
        // plus a character-length cap; any other encoding string gets the numeric key listener and
        // the Latin-1 name filter instead.
        if (encoding == null || "utf8".equals(encoding, ignoreCase = true)) {
            groupEditText.filters =
                arrayOf(
                    ByteLengthFilter(Helpers.getGroupNameBytesMax()),
                    UTF8_NAME_FILTER,
                    InputFilter.LengthFilter(Helpers.getGroupNameLenMax()),
                )
        } else {
            groupEditText.keyListener = NUMERIC_KEY_LISTENER
            groupEditText.filters =
                arrayOf(
                    InputFilter.LengthFilter(Helpers.getGroupNameLenMax()),
                    ISO_LATIN1_NAME_FILTER,
                    InputFilter.LengthFilter(Helpers.getGroupNameLenMax()),
                )
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the back press callback, which sets this flag back to false.
        pttActivityViewModel.isCreateGroupVisible.value = true
    }

    /**
     * Returns false for every item, including the submit button after handling it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.create_group_submit_button -> {
                onCreateGroupSubmitClick()
                false
            }
            else -> false
        }

    private fun onCreateGroupSubmitClick() {
        val value = groupNameEditText?.text.toString()
        var canCreate = true

        configuration?.let {
            // For example, name "team" as a list-manager group for user "bob" gives "team%bob";
            // any existing group whose fully qualified name equals it blocks creation, and a
            // missing group list allows it.
            val type = if (isListManagerGroup) "%" else "@"
            val groupName = "$value$type${it.username}"
            val groupList = groupListUseCase.getGroupList()
            canCreate =
                groupList?.entries?.none { groupListEntry -> groupListEntry?.fullyQualifiedName == groupName } ?: true
        }

        if (canCreate) {
            val isListManager = isListManagerGroup
            // Holds the entries posted by onEntriesUpdated.
            val entries = listManagerViewModel.contactList.value

            when {
                // Only logs here; the message, pop and created notification below still run.
                entries.isNullOrEmpty() || value.isEmpty() ->
                    Debugger.w("LMVM", "fail cant create group. No selected entries")
                isListManager ->
                    if (ESChatServiceConnection.bound) {
                        // If any link in this chain is null, nothing is sent and no error is
                        // reported.
                        ESChatServiceConnection.coreManager?.service?.coreManager?.callSession?.let { api ->
                            val entryArray = entries.toTypedArray()
                            val session = api.service.coreSession.listManager
                            if (session != null) {
                                // The task gets the bare name without the type suffix and username
                                // used in the duplicate check.
                                session.requestFactory.post(CreateMemberGroupTask(session, entryArray, value))
                            } else {
                                // Reports through errorReporter when the call session has no list
                                // manager.
                                api.errorReporter.onFailure(17, null)
                            }
                        }
                    }
                else ->
                    if (ESChatServiceConnection.bound) {
                        // Sends the bare name with the selected entries.
                        ESChatServiceConnection.coreManager?.service?.coreManager?.callSession
                            ?.sendContacts(value, entries.toTypedArray())
                    }
            }

            context?.getString(R.string.creating_group)?.let { message ->
                showMessage(message, 0)
            }

            // The screen closes whether or not a request was actually sent.
            orientationManager.popFragment(false)
            pttActivityViewModel.onGroupCreated()
        } else {
            // canCreate can only be false when a configuration existed, so this check passes in
            // practice.
            configuration?.let {
                context?.getString(R.string.group_name_unavailable_msg)?.let { message ->
                    val title = context?.getString(R.string.group_name_unavailable_title) ?: ""
                    dialogFactory.showNoOpDialog(
                        title,
                        message,
                        "TAG_CREATE_GROUP_ERROR_GROUP_NAME_UNAVAILABLE",
                    )
                }
            }
        }
    }

    /**
     * Removes the refresh listener and the observers and unbinds the layout
     */
    override fun onDestroyView() {
        Debugger.i(TAG, "onDestroyView")
        viewAdapter.listener = this
        // no background refreshing
        binding.refreshContainer.setOnRefreshListener(null)
        removeCallObservers()
        // Observers are removed explicitly before the binding is unbound.
        contactListViewModel.configuration.removeObservers(viewLifecycleOwner)
        contactListViewModel.filteredContactList.removeObservers(viewLifecycleOwner)
        binding.unbind()
        super.onDestroyView()
    }

    /**
     * Signal to the viewmodel we want an update to the contact lists
     */
    override fun onRefresh() {
        contactListViewModel.awaitContacts()
        // Clears the spinner at once rather than waiting for the contacts to arrive.
        binding.refreshContainer.isRefreshing = false
    }
}
