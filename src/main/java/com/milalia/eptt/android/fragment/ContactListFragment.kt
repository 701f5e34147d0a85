/*
 * Shows a contact list in a tab and lets the user search it, filter it by network type and select
 * contacts. It also routes per-contact actions such as message, info, map, remove, favourite and
 * add to view models and dialogs. onCreateView builds the adapter, seeding it from callViewModel's
 * current selection, and obtains the view models. onViewCreated then subscribes to their LiveData
 * and registers this fragment as listener on the adapter, menu handler and refresh layout, and
 * onDestroyView undoes that registration. Selection lives in callViewModel, while the filter type
 * and query text live in contactListViewModel and its contactListUseCase; most changes end with
 * refreshContacts so the list redraws.
 */
package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.RefreshListBaseBinding
import app.call3.CoreFacade
import app.callevent.ChatContactItem
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.contacts.ContactActionListener
import app.fragment.observers.ContactListObserver
import app.observers.FragmentObserver
import app.observers.ObserverDispatcher
import contacts.ContactListHost
import app.util.CommonUtils
import app.layout.AppUtils
import com.milalia.eptt.android.adapter.ContactListAdapter
import com.milalia.eptt.android.contextmenus.handler.ContactListMenuHandler
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.domain.DisplayNameUseCase
import com.milalia.eptt.android.domain.FilterType
import com.milalia.eptt.android.util.datastructures.SelectedContactsMap
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.ContactListViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import map.state.ShowMapViewModel

/**
 * Implements every listener interface the adapter, menu handler, refresh layout and selection map
 * call back into, so this one object receives all list events and forwards them to view models or
 * dialogs.
 */
class ContactListFragment : BaseFragment(ViewState.ContactListViewState.INSTANCE),
    ContactActionListener, SelectedContactsMap.Listener,
    SwipeRefreshLayout.OnRefreshListener, ContactListMenuHandler.ContactMenuListener, ContactListAdapter.ActionListener,
    ContactListAdapter.ContextMenuListener, ContactListAdapter.Listener, ContactListHost {

    lateinit var binding: RefreshListBaseBinding
    /**
     * Both menu items stay null until onPrepareOptionsMenu runs while a call is in progress; every
     * use goes through a safe call for that reason.
     */
    private var searchMenuItem: MenuItem? = null
    private var clearSelectionItem: MenuItem? = null

    lateinit var viewAdapter: ContactListAdapter

    lateinit var tabViewModel: TabViewModel
    lateinit var contactListViewModel: ContactListViewModel
    lateinit var showMapViewModel: ShowMapViewModel

    @Inject
    lateinit var commonUseCase: CoreFacade

    @Inject
    lateinit var menuHandler: ContactListMenuHandler

    /**
     * Remembers the wanted visibility of the clear-selection item, so onPrepareOptionsMenu can
     * apply it after the menu is rebuilt, even if onSearchModeChanged ran while the item did not
     * exist yet.
     */
    private var clearSelectionVisible = false

    @Inject
    lateinit var defaultCalleeUsc: DefaultCalleeUseCase

    @Inject
    lateinit var displayNameUseCase: DisplayNameUseCase

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RefreshListBaseBinding.inflate(inflater, container, false)

        val recyclerView = binding.itemList
        viewAdapter = ContactListAdapter(this, commonUseCase.callCount)
        // Starts the adapter with the contacts callViewModel already has selected, so a recreated
        // view shows the same selection; the clear-selection item is then shown only if any entry
        // is selected.
        viewAdapter.replaceEntries(ArrayList(callViewModel.selectedContacts().map { ChatContactItem(it, true, false, false, false) }), commonUseCase)
        onSearchModeChanged(viewAdapter.hasSelectedEntries())

        recyclerView.setHasFixedSize(true)
        viewAdapter.setHasStableIds(true)
        // Set the layout manager
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        CommonUtils.disableDefaultAnimations(recyclerView)

        recyclerView.itemAnimator = null

        CommonUtils.addDividerDecoration(recyclerView)

        recyclerView.adapter = viewAdapter
        viewAdapter.notifyDataSetChanged()

        // contactListViewModel is scoped to this fragment, tabViewModel to the parent fragment and
        // showMapViewModel to the activity, so the tab host and map see the same instances this
        // fragment writes to.
        contactListViewModel = ViewModelProvider(this, viewModelFactory).get(ContactListViewModel::class.java)
        parentFragment?.let { tabViewModel = ViewModelProvider(it, viewModelFactory).get(TabViewModel::class.java) }
        activity?.let { showMapViewModel = ViewModelProvider(it, viewModelFactory).get(ShowMapViewModel::class.java) }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i(TAG, "onViewCreated this=$this")

        contactListViewModel.onStart()

        // the filtered list without the entries the search filtered out (ObserverDispatcher kind 8)
        contactListViewModel.filteredContactList.observe(viewLifecycleOwner, ObserverDispatcher(this, 8))

        // the search text the use case hands on starts the server contact search
        contactListViewModel.statusText.observe(viewLifecycleOwner, ContactListObserver(this, 0))

        // search results go to the use case below the divider (FragmentObserver kind 7), then the list refreshes
        listManagerViewModel.contactResults.observe(viewLifecycleOwner, FragmentObserver(this, 7))

        contactListViewModel.configuration.observe(viewLifecycleOwner) {
            // Each configuration emission fetches contacts only if listManagerViewModel has not
            // been queried yet, so later configuration changes do not refetch.
            if (!listManagerViewModel.hasBeenQueried) {
                listManagerViewModel.getContacts()
            }
        }

        val recyclerView: View = binding.itemList
        recyclerView.setOnCreateContextMenuListener(this)
        // Everything registered from here down to callViewModel.register is removed again in
        // onDestroyView or detachListeners; adding a listener here needs a matching removal there.
        menuHandler.listener = this

        binding.refreshLayout.setOnRefreshListener(this)

        viewAdapter.let {
            it.itemHelper = this
            it.actionNotifier.add(this)
            it.contextMenuNotifier.add(this)
        }

        callViewModel.selectedLiveData.observe(viewLifecycleOwner) {
            onSearchModeChanged(viewAdapter.hasSelectedEntries())
        }

        binding.refreshLayout.isEnabled = commonUseCase.isEnabledForCurrentState()

        observeAdhocCallStarted()

        observeOffTabNavigation()

        callViewModel.register(this)

        collectDisplayNameChangeEvent()
    }

    private fun observeAdhocCallStarted() {
        callViewModel.adhocCallStarted.observe(viewLifecycleOwner) { started ->
            if (started) {
                // A started ad hoc call clears the whole selection and collapses any open search,
                // handing queryFilter to collapseSearchView as its callback.
                onEmpty()
                searchMenuItem?.let {
                    collapseSearchView(it, ::queryFilter)
                }
            }
        }
    }

    private fun collectDisplayNameChangeEvent() {
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle collects only while the view is at least STARTED, cancelling on
            // stop and starting a new collection on the next start, so name changes raised in the
            // background are not applied until then.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                displayNameUseCase.eventFlow.collect { changed ->
                    if (changed) {
                        contactListViewModel.refreshContacts()
                        viewAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onRefresh() {
        Debugger.i(TAG, "onRefresh")
        // The spinner is switched off right after awaitContacts returns rather than waiting on a
        // later callback.
        contactListViewModel.awaitContacts()
        binding.refreshLayout.isRefreshing = false
    }

    override fun showContextMenu(
        menu: ContextMenu?,
        contact: ContactList.Entry,
        entries: ArrayList<ContactList.Entry>,
        calledFromVitrual: Boolean,
    ) {
        menu?.let {
            menuHandler.populateMenu(
                it,
                contact,
                entries,
                calledFromVitrual,
            )
        }
    }

    override fun onContactUpdated(contact: ContactList.Entry) {
        viewAdapter.run {
            notifyItemChanged(indexOfContact(contact))
        }
    }

    override fun onSendMessage(recipients: ArrayList<ContactList.Entry>) {
        // Opens the compose view for the contact-list destination with the given recipients,
        // passing what setMessagingContacts returns as the third argument of showState.
        orientationManager.showState(
            ViewState.ComposeViewState.INSTANCE, true,
            messageViewModel.setMessagingContacts(
                ComposeRequest(
                    MessagingDestination.CONTACT_LIST,
                    recipients
                )
            )
        )
    }

    override fun onContactInfo(entry: ChatContactItem) = onShowContactInfo(entry.contactEntry)

    override fun onShowContactInfo(contact: ContactList.Entry) {
        dialogFactory.showContactInfoDialog(contact.id)
    }

    override fun onShowOnMap(contacts: ArrayList<ContactList.Entry>) {
        // Only contacts with hasLocation are copied into the list of pins; contacts without a
        // location are dropped silently.
        tabViewModel.showMessageBadge(3)
        showMapViewModel.showContactPins(ArrayList(contacts.filter { it.hasLocation }))
    }

    override fun onContactClick(entry: ChatContactItem) {
        // Despite its name, the flag is true when the current contact list has no entry with this
        // id, or when the list has no value yet.
        val alreadyExists = contactListViewModel.contactList.value?.getEntryByUid(entry.contactEntry.id) == null
        Debugger.s(TAG, "onItemAdded username=${entry.contactEntry.username} isRemote=${AppUtils.hasNetworkType(entry.contactEntry)}")

        // Selecting a contact narrows the filter to that contact's kind: radio contacts when
        // AppUtils reports a network type, standard contacts otherwise. setFilterType ignores the
        // request if the list has no matching entry.
        if(AppUtils.hasNetworkType(entry.contactEntry)) {
            setFilterType(FilterType.RADIO_CONTACTS)
        } else {
            setFilterType(FilterType.STANDARD_CONTACTS)
        }

        callViewModel.addSelectedEntry(entry.contactEntry, alreadyExists)
    }

    override fun onItemRemoved(entry: ChatContactItem) {
        callViewModel.removeSelectedEntry(entry.contactEntry)
        // Removing the last selected contact resets the filter to all contacts and hides the
        // clear-selection item.
        if (callViewModel.selectedContacts().isEmpty()) {
            setFilterType(FilterType.ALL_CONTACTS)
            onSearchModeChanged(false)
        }
    }

    override fun onEmpty() {
        viewAdapter.apply {
            // Deselects every adapter entry and redraws the whole range. itemHelper, which
            // onViewCreated sets to this fragment, then runs onClear to reset the filter. After
            // onDestroyView itemHelper is null, so only the selection is cleared.
            entries.forEach { it.selected = false }
            notifyItemRangeChanged(0, entries.size)
            itemHelper?.onClear()
        }
        callViewModel.clearSelection(0)

        onSearchModeChanged(false)
    }

    override fun onClear() {
        Debugger.i(TAG, "onClear")
        setFilterType(FilterType.ALL_CONTACTS)
        callViewModel.clearSelection(0)
    }

    override fun onRemoveContacts(contacts: Array<ContactList.Entry>) {
        dialogFactory.showYesNoDialog(
            getString(R.string.remove_contacts),
            getString(R.string.remove_contacts_dialog_message),
            yesText = getString(R.string.ok),
            yesListener = {
                context ?: run {
                    Debugger.w(TAG, "Skipped removeContacts: context null")
                    return@showYesNoDialog
                }
                showMessage(getString(R.string.removing_contacts))
                val c = contacts.find { entry ->
                    defaultCalleeUsc.getDefaultContact()?.id == entry.id
                }

                if(c != null) {
                    defaultCalleeUsc.setDefaultCallee(null)
                }

                contacts.forEach { removed ->
                    viewAdapter.entries.find { entry -> entry.contactEntry.id == removed.id }?.let {
                        it.selected = false
                    }
                }

                onSearchModeChanged(false)

                contacts.forEach {
                    callViewModel.removeSelectedEntry(it)
                }

                contactListViewModel.removeEntries(contacts)
            },
            noText = getString(R.string.cancel),
            noListener = { },
            dialogTag = "TAG_REMOVE_CONTACT",
        )
    }

    override fun onContactSelected(contact: ContactList.Entry) {
        showMessage(getString(R.string.adding_contact))
        // Copies id, username and names into a list-management entry to add it. The contact is
        // then dropped from the search results and the list refreshed, so it moves from the
        // results into the contacts.
        listManagerViewModel.addContact(ListManagementResponse.LmEntry().apply {
            id = contact.id
            name = contact.username
            first = contact.firstName
            last = contact.lastName
        })
        contactListViewModel.run {
            contactListUseCase.removeSearchResult(contact)
            refreshContacts()
        }
    }

    override fun onSearchModeChanged(enabled: Boolean) {
        clearSelectionVisible = enabled
        // Stores the flag and applies it right away if the item exists; otherwise
        // onPrepareOptionsMenu applies it later.
        clearSelectionItem?.isVisible = enabled
    }

    override fun setFavorite(contactEntry: ContactList.Entry, isFavorite: Boolean) {
        contactListViewModel.contactListUseCase.setFavoriteContact(contactEntry, isFavorite)
    }

    override fun isFavoriteLocked(contactEntry: ContactList.Entry): Boolean {
        // Only the default callee is locked, and only when FK_SHOW_CHANNELS is unavailable.
        return (defaultCalleeUsc.getDefaultContact()?.id == contactEntry.id) && !commonUseCase.canShowChannels()
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Only group 1 is handled here; any other group returns false so other handlers can take
        // the item.
        return when (item.groupId) {
            // Contact menu group
            1 -> {
                Debugger.i(TAG, "onContextItemSelected CONTACT_MENU_ID")
                menuHandler.contextMenuSelected(item)
                true
            }
            else -> false
        }
    }

    override fun onDestroyView() {
        Debugger.i(TAG, "onDestroyView this=$this")
        // detachListeners already clears the refresh listener and the adapter hooks; the lines
        // after it also unregister from callViewModel and drop call and ad hoc observers before
        // the binding is released and super runs.
        detachListeners(binding.itemList)
        binding.refreshLayout.setOnRefreshListener(null)
        viewAdapter.let {
            it.itemHelper = null
            it.actionNotifier.remove(this)
            it.contextMenuNotifier.remove(this)
        }
        callViewModel.unregister(this)
        removeCallObservers()
        callViewModel.adhocCallStarted.removeObservers(viewLifecycleOwner)
        binding.unbind()
        super.onDestroyView()
    }

    override fun detachListeners(view: View) {
        view.setOnCreateContextMenuListener(null)
        menuHandler.listener = null
        binding.refreshLayout.setOnRefreshListener(null)
        viewAdapter.let {
            it.itemHelper = null
            it.actionNotifier.remove(this)
            it.contextMenuNotifier.remove(this)
        }
    }

    private fun refreshContactList() {
        contactListViewModel.refreshContacts()
    }

    override fun onListRefreshed() {
        refreshContactList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.clear_selection -> {
                onEmpty()
                true
            }
            else -> false
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending delayed search so a query typed just before pausing does not run while
        // the fragment is paused; the contact info dialog is closed by its tag.
        contactListViewModel.contactListUseCase.cancelSearchTimer()
        dialogFactory.dismissDialog("CONTACT_INFO")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.v(TAG, "onCreateOptionsMenu menu.size=${menu.size()}")
        inflater.inflate(R.menu.menu_contacts, menu)
        Debugger.v(TAG, "onCreateOptionsMenu inflated menu.size=${menu.size()}")
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Search and clear selection are set up only while a call is in progress; otherwise the
        // menu items and the stored references are left untouched.
        if (isCallInProgress()) {
            Debugger.s(TAG, "onPrepareOptionsMenu filterString=${contactListViewModel.queryText.value}")

            searchMenuItem = menu.findItem(R.id.app_bar_search)
            searchMenuItem?.isVisible = true

            clearSelectionItem = menu.findItem(R.id.clear_selection)

            (searchMenuItem?.actionView as? SearchView)?.let { searchView ->
                searchView.maxWidth = Int.MAX_VALUE

                // An attached search view keeps its listener and its child views
                if(searchView.parent != null) {
                    Debugger.v(TAG, "onPrepareOptionsMenu searchView already attached")
                } else {
                    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                        // Submitting enables search and filters at once with no delay; returning
                        // true stops SearchView's own submit handling.
                        override fun onQueryTextSubmit(query: String): Boolean {
                            Debugger.s(TAG, "onQueryTextSubmit query=$query isVisible=${isVisible} currentViewState=${isViewStateActive()}")
                            if (isCallInProgress()) {
                                hideKeyboard()
                                contactListViewModel.setSearchEnabled(true)
                                queryFilter(query, 0L)
                            }

                            return true
                        }

                        // Typing disables search and filters after a 1500 ms delay, so fast typing
                        // keeps restarting the timer instead of running a search per key.
                        override fun onQueryTextChange(query: String): Boolean {
                            Debugger.s(TAG, "onQueryTextChange query=$query isVisible=${isVisible} currentViewState=${isViewStateActive()}")
                            if (isCallInProgress()) {
                                contactListViewModel.setSearchEnabled(false)
                                queryFilter(query, 1500L)
                            }

                            return false
                        }
                    })
                }

                // Restores an earlier non-empty query after the menu is rebuilt. setQuery with
                // submit true fires onQueryTextSubmit, which enables search and filters with no
                // delay; the setSearchEnabled(false) that follows then overrides that enabling, so
                // only the filtering remains.
                contactListViewModel.queryText.value?.let { text ->
                    if (text.isNotEmpty()) {
                        searchView.isIconified = false
                        searchView.isFocusable = false
                        searchMenuItem?.expandActionView()
                        searchView.clearFocus()
                        searchView.setQuery(contactListViewModel.queryText.value, true)
                        contactListViewModel.setSearchEnabled(false)
                    }
                }
            }

            clearSelectionItem?.isVisible = clearSelectionVisible
        }
    }

    override fun showToast(strId: Int) {
        // Shows a string resource through showMessage with 0 as its second argument.
        showMessage(getString(strId), 0)
    }

    override fun onResume() {
        super.onResume()
        tabViewModel.statusText.value = getString(R.string.contact_fragment)
        // Adds this fragment to the adapter's action listeners again on every resume, then
        // refreshes the list and the PTT button.
        viewAdapter.actionNotifier.add(this)
        refreshContactList()

        updatePttButtonDisplay()
    }

    private fun setFilterType(filterType: FilterType) {

        // The view model is only set up in onCreateView
        if(!::contactListViewModel.isInitialized) {
            return
        }

        if(filterType == contactListViewModel.contactListUseCase.filterType) {
            return
        }

        // After the equality check above, ALL_CONTACTS is always allowed. STANDARD needs some
        // entry with networkType 0, and RADIO some entry whose networkType is not 0. An item that
        // is not a ContactList.Entry counts for RADIO, because null != 0, but not for STANDARD.
        // With no list value, allow is null and nothing changes.
        val allow = when(filterType) {
            FilterType.ALL_CONTACTS -> {
                contactListViewModel.contactListUseCase.filterType != FilterType.ALL_CONTACTS
            }
            FilterType.STANDARD_CONTACTS -> {
                contactListViewModel.contactList.value?.entries?.any { (it as? ContactList.Entry)?.networkType == 0 }
            }
            FilterType.RADIO_CONTACTS -> {
                contactListViewModel.contactList.value?.entries?.any { (it as? ContactList.Entry)?.networkType != 0 }
            }
        }

        if(allow == true) {
            contactListViewModel.contactListUseCase.filterType = filterType
            // Re-applies the current query text under the new filter type before refreshing, so
            // the search survives the switch.
            contactListViewModel.contactListUseCase.setFilterString(contactListViewModel.queryText.value)
            contactListViewModel.refreshContacts()
        }
    }

    private fun queryFilter(filter: String?, searchTermDelay: Long) {
        val isInitialized = ::contactListViewModel.isInitialized
        Debugger.s(TAG, "queryFilter filter=$filter isInitialized=$isInitialized")
        if (!isInitialized) return

        contactListViewModel.run {
            // FK_ALLOW_LM_CONTACTS counts as off when there is no configuration yet or the key is
            // absent.
            val allowLmContacts = configuration.value?.let { it.featureKeys[FeatureKey.FK_ALLOW_LM_CONTACTS] } ?: false
            Debugger.s("COLVM", "queryFilter filter=${filter} searchDelay=$searchTermDelay allowLmContacts=$allowLmContacts")
            contactListUseCase.queryFilter(filter, searchTermDelay, allowLmContacts)
            // queryText receives the filter string as the use case stores it, posted
            // asynchronously, so it may lag behind this call; refreshContacts does not wait for
            // it.
            queryText.postValue(contactListUseCase.getFilterString())
            refreshContacts()
        }
    }

    companion object {
        /**
         * Log tag for every Debugger call in this class except one queryFilter line that logs
         * under its own tag.
         */
        private const val TAG = "COLF"
    }
}
