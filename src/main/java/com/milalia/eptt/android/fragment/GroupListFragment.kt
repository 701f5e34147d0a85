/*
 * Shows a group list in a swipe-to-refresh RecyclerView and routes row clicks, swipes,
 * context-menu picks and options-menu actions to call, messaging, map and list-management view
 * models. onCreateView builds the adapter and fetches the scoped view models. onViewCreated runs
 * after it, registering this fragment as adapter, swipe and menu listener and subscribing
 * observers; onDestroyView undoes those registrations. Toolbar search text goes through
 * queryTextChange into the view model's filter use case, which either schedules a delayed server
 * search or filters locally, then the list is refreshed.
 */
package com.milalia.eptt.android.fragment

import app.util.CommonUtils
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.binding.RefreshListBinding
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.observers.UiEventObserver
import app.member.GroupMemberUtil
import app.listmanagement.HideGroupTask
import map.state.ShowMapViewModel
import app.menus.CalleePresenter
import app.menus.GroupListView
import app.fragment.observers.GroupListResultObserver
import app.fragment.observers.GroupListSearchObserver
import app.swipe.GroupSwipeCallback
import app.swipe.GroupSwipeListener
import app.call3.CoreFacade
import app.viewmodel.SharedFragmentViewModel

import com.milalia.eptt.core.common.FeatureKey
import com.syscom.eptt.android.R
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.adapter.GroupListAdapter
import com.milalia.eptt.android.contextmenus.group_list_context_menu
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.util.view.LinearLayoutManagerWithSmoothScroller
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.GroupListViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.jcommon.Debugger

/**
 * Fragment for displaying current Groups List
 */
class GroupListFragment : BaseFragment(ViewState.GroupListViewState.INSTANCE),
        GroupListAdapter.GroupListener,
        GroupListView,
        SwipeRefreshLayout.OnRefreshListener,
        GroupListAdapter.ListManagementListener,
        GroupSwipeListener {

    /**
     * Presenter for the context menu; its view points at this fragment only between onViewCreated
     * and onDestroyView, and its selectedEntry carries the long-pressed row into
     * onContextItemSelected.
     */
    lateinit var menuHandler: CalleePresenter

    /**
     * Must be assigned before onCreateView, because the lazy itemTouchHelper is built from it
     * there.
     */
    lateinit var swipeCallBack: GroupSwipeCallback

    lateinit var defaultCalleeUsc: DefaultCalleeUseCase

    /**
     * Handed to each new GroupListAdapter in onCreateView, so it must be set before the view is
     * created.
     */
    lateinit var grpMemberUtilImpl: GroupMemberUtil

    lateinit var commonUseCaseSecond: CoreFacade

    /**
     * Starts a sync when a row is swiped and decides in onViewCreated whether pull-to-refresh is
     * enabled.
     */
    lateinit var commonUseCase: CoreFacade

    /**
     * Scoped to the parent fragment, so sibling fragments under the same parent get this same
     * instance.
     */
    private val tabViewModel: TabViewModel by viewModels(ownerProducer = { requireParentFragment() }) { viewModelFactory }

    lateinit var viewModel: GroupListViewModel

    private lateinit var showMapViewModel: ShowMapViewModel

    private lateinit var sharedFragmentVm: SharedFragmentViewModel

    lateinit var binding: RefreshListBinding

    lateinit var viewAdapter: GroupListAdapter

    /**
     * Created on first use in onCreateView and then reused, so each recreated RecyclerView gets
     * the same helper and callback attached.
     */
    private val itemTouchHelper by lazy { ItemTouchHelper(swipeCallBack) }

    /**
     * Snapshot taken once in onViewCreated; while it is null the create-group menu item stays
     * hidden.
     */
    @JvmField var configuration: Configuration? = null

    @JvmField var createGroupItem: MenuItem? = null
    var searchItem: MenuItem? = null

    /**
     * Remembers the clear-selection state so a rebuilt options menu shows the item correctly even
     * if the state changed while no menu item existed.
     */
    private var clearSelectionVisible: Boolean = false

    private var clearSelectionItem: MenuItem? = null

    override fun onCreateView(
        inflater:
        LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: RefreshListBinding = RefreshListBinding.inflate(inflater, container, false)
        val recyclerView: RecyclerView = binding.rvGroupList
        // The adapter is recreated with every view and starts with callViewModel's current
        // selection highlighted.
        with(recyclerView) {
            viewAdapter = GroupListAdapter(this@GroupListFragment, grpMemberUtilImpl)
            viewAdapter.setSelectedEntry(callViewModel.selectedGroup())
            layoutManager =
                LinearLayoutManagerWithSmoothScroller(this.context)
            // Animations are turned off both through the helper and by dropping the item animator,
            // so list updates redraw without transitions.
            CommonUtils.disableDefaultAnimations(this)
            itemAnimator = null
            CommonUtils.addDividerDecoration(this)
            this.adapter = viewAdapter
        }
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // The swipe callback needs the new adapter to resolve swiped positions; onDestroyView sets
        // it back to null.
        swipeCallBack.groupListAdapter = viewAdapter

        // The local binding shadows the field; only here is the field set, and later callbacks
        // read it.
        this.binding = binding
        // SharedFragmentViewModel is shared with the parent fragment, while the map and group-list
        // view models below are scoped to the activity and so outlive this view.
        parentFragment?.let {
            sharedFragmentVm =
                ViewModelProvider(it, viewModelFactory).get(SharedFragmentViewModel::class.java)
        }
        activity?.let { act ->
            showMapViewModel = ViewModelProvider(act, viewModelFactory).get(ShowMapViewModel::class.java)
            viewModel = ViewModelProvider(act, viewModelFactory).get(GroupListViewModel::class.java)
        }

        return binding.root
    }

    /**
     * The spinner is hidden at once instead of waiting for the sync to finish.
     */
    override fun onRefresh() {
        binding.swipeRefresh.isRefreshing = false
        viewModel.common.startSync()
    }

    override fun onResume() {
        super.onResume()

        // Restores the parent's status text every time this tab becomes visible.
        tabViewModel.statusText.value = getString(R.string.groups_fragment)

        val currentSelectedChannel = viewModel.selectedGroupLive
        Debugger.s(
            TAG, "applyCurrentCsmSelectedChannel id=${currentSelectedChannel.value?.id} name=${currentSelectedChannel.value?.name}"
        )
        // Only while a channel is active: reselect the group held in selectedGroupLive, or, when
        // it holds nothing, fall back to the use case's selected group through channelSelected.
        if (viewModel.grpListUscCase.isChannelActive) {
            with(viewModel) {
                currentSelectedChannel.value?.let { selectGroupEntry(it) } ?: grpListUscCase.selectedGroup?.let { channelSelected(it) }
            }
        }
        updatePttButtonDisplay()
    }

    /**
     * Detaches everything registered in onViewCreated so the adapter, swipe callback and menu
     * presenter stop calling into a fragment whose view is gone.
     */
    override fun onDestroyView() {

        removeCallObservers()

        listManagerViewModel.groupResults.removeObservers(viewLifecycleOwner)
        callViewModel.groupCallStarted.removeObservers(viewLifecycleOwner)

        unregisterForContextMenu(binding.rvGroupList)

        swipeCallBack.let {
            it.listener = null
            it.groupListAdapter = null
        }


        with(viewAdapter) {
            listeners.remove(this@GroupListFragment)
            managementListeners.remove(this@GroupListFragment)
        }


        binding.swipeRefresh.setOnRefreshListener(null)
        menuHandler.view = null
        binding.unbind()
        super.onDestroyView()
    }

    /**
     * This ViewModel event indicates the clear selection menu item needs to change state.
     */
    override fun onAttachedChanged(state: Boolean) {
        // Also stored so onPrepareOptionsMenu can apply it when the menu is rebuilt.
        clearSelectionVisible = state
        clearSelectionItem?.isVisible = state
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Initial groups are requested before the observers below subscribe to the resulting
        // LiveData.
        viewModel.loadInitialGroups()

        val recyclerView: RecyclerView = binding.rvGroupList
        recyclerView.setOnCreateContextMenuListener(this)

        with(viewAdapter) {
            listeners.add(this@GroupListFragment)
            managementListeners.add(this@GroupListFragment)
        }
        swipeCallBack.listener = this
        binding.swipeRefresh.setOnRefreshListener(this)
        menuHandler.view = this

        // Two different observer classes share the name GroupListObserver here: the unqualified
        // one and the one from app.fragment.observers.
        viewModel.selectedGroupLive.observe(viewLifecycleOwner, GroupListObserver(this, 0))
        viewModel.groupIdsLive.observe(viewLifecycleOwner, app.fragment.observers.GroupListObserver(this, 0))
        viewModel.filteredGroupList.observe(viewLifecycleOwner, GroupListSearchObserver(this, 0))
        viewModel.channelSelectorState.observe(viewLifecycleOwner, GroupListResultObserver(this, 1))

        // Read once here for the options menu; queryTextChange reads configurationLive instead, so
        // it sees later changes.
        configuration = viewModel.common.getConfiguration()
        viewModel.configurationLive.observe(viewLifecycleOwner, UiEventObserver(this, 8))

        listManagerViewModel.groupResults.observe(viewLifecycleOwner, GroupListResultObserver(this, 0))
        viewModel.statusText.observe(viewLifecycleOwner, GroupListSearchObserver(this, 1))
        callViewModel.groupCallStarted.observe(viewLifecycleOwner, GroupListObserver(this, 1))

        callViewModel.viewState.observe(viewLifecycleOwner, app.fragment.observers.GroupListObserver(this, 1))

        observeOffTabNavigation()
        // Swipe refresh is only enabled when the common use case allows it.
        binding.swipeRefresh.isEnabled = commonUseCase.isEnabledForCurrentState()
    }

    fun queryTextChange(searchStr: String?, queryTextTimeout: Long) {
        // The search listener can call this before onCreateView has set viewModel; in that case
        // nothing is done.
        val isInit: Boolean = this::viewModel.isInitialized
        Debugger.s(TAG, "queryTextChange=$searchStr delay=$queryTextTimeout isInit=$isInit")
        if(isInit) {
            val model = viewModel
            val filterUseCase = model.groupFilterUseCase
            // Server search needs FK_ALLOW_LM_GROUPS of the latest configuration. With no configuration
            // yet, it is off.
            val serverSearchAllowed = model.configurationLive.value?.let { it.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS] } ?: false
            // Null or empty input becomes null and is stored as an empty key; other input is
            // trimmed, so "  abc " becomes "abc".
            val searchValue: String? = if(searchStr.isNullOrEmpty()) null else searchStr.trim()
            Debugger.s("GFUC", "setting filterString=${filterUseCase.brushedKey}")
            filterUseCase.brushedKey = searchValue ?: ""
            filterUseCase.groupEntries.clear()
            // A previously scheduled search is cancelled so only the timer for the newest text can
            // fire.
            if (filterUseCase.searchTask != null) {
                filterUseCase.cancelPendingSearch()
            }
            val currentFilter = filterUseCase.brushedKey
            if (currentFilter != null) {
                // Server search runs for longer strings, or immediately on submit.
                if (currentFilter.isNotEmpty() && (currentFilter.length > 2 || queryTextTimeout == 0L) && serverSearchAllowed) {
                    filterUseCase.searchTask = null
                    val search = filterUseCase.SearchTimerTask(currentFilter)
                    filterUseCase.searchTask = search
                    // Without a bound service the task is stored in searchTask but never posted.
                    if (ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.coreManager?.let {
                            it.timerScheduler.postDelayed(search, queryTextTimeout)
                        }
                    }
                } else {
                    filterUseCase.listener?.onFilter(currentFilter)
                }
            }
            // Set from the feature flag on every call, whichever branch ran above.
            filterUseCase.pendingPulsePending = serverSearchAllowed
            // Stored so onPrepareOptionsMenu can reopen the search view with this text after the
            // menu is rebuilt.
            model.queryText.postValue(model.groupFilterUseCase.brushedKey)
            model.refreshGroups()
        }
    }

    /**
     * Selection here means being the default callee group: the entry's id is compared with the
     * default group's id.
     */
    override fun isEntrySelected(item: GroupList.Entry): Boolean {
        val defaultValue = defaultCalleeUsc.getDefaultGroup()
        val selected = defaultValue?.id == item.id
        return selected
    }

    override fun onEntryToggled(group: GroupList.Entry, blocked: Boolean) {
        viewModel.grpListUscCase.setFavoriteGroup(group, blocked)
    }

    override fun getSelectedCount(): Int {
        return viewModel.version
    }

    /**
     * Activating highlights the row and adds it to callViewModel; deactivating clears the adapter
     * highlight and removes the entry.
     */
    override fun onEntryActivated(item: GroupList.Entry, active: Boolean) {
        viewAdapter.setSelectedEntry(if (active) item else null)
        if (active) {
            callViewModel.addSelectedEntry(item, false)
        } else {
            callViewModel.removeSelectedEntry(item)
        }
    }

    /**
     * Also reached from the context menu's send_group_message item through menuHandler.view.
     */
    override fun onEntryChanged(item: GroupList.Entry) {
        /*
          Go to compose fragment when clicking on message icon of
          the group list item.
         */
        orientationManager.showState(
            ViewState.ComposeViewState.INSTANCE,
            true,
            messageViewModel.setGroupMessaging(
                ComposeRequest(
                    MessagingDestination.GROUP_CHANNEL_LIST, item
                )
            )
        )
    }

    /**
     * Also reached from the show_on_map context item; it switches the parent to tab index 3 and
     * hands the group to the map view model.
     */
    override fun onEntryRemoved(item: GroupList.Entry) {
        tabViewModel.setCurrentTab(3)
        showMapViewModel.selectGroup(item)
    }

    override fun onEntryContextMenu(menu: ContextMenu?, item: GroupList.Entry, activated: Boolean) {
        if (menu != null) {
            // Stored so onContextItemSelected, which receives only the MenuItem, knows which entry
            // was long-pressed.
            menuHandler.selectedEntry = item
            val menuModel = group_list_context_menu(
                menuHandler.common, item, menuHandler.defaultCallee, activated
            ).menus

            // Only visible items are added, all under CONTEXT_MENU_GROUP so onContextItemSelected
            // can pick them out.
            menuModel.filter { it.visible }.forEach {
                menu.add(
                    CONTEXT_MENU_GROUP, it.itemId, 0, it.title
                )
            }
        }
    }

    /**
     * Respond to context menu selection
     * @param item The context menu item that was selected.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean = when (item.groupId) {
        CONTEXT_MENU_GROUP -> {
            menuHandler.run {
                when (item.itemId) {
                    // view is this fragment while its view exists, and null after onDestroyView,
                    // when these two actions are skipped.
                    R.id.send_group_message -> view?.onEntryChanged(selectedEntry)
                    R.id.show_on_map -> view?.onEntryRemoved(selectedEntry)
                    // Block and unblock share one branch: the dialog gets the opposite of the
                    // entry's current blocked flag.
                    R.id.block_calls, R.id.unblock_calls -> dialogUseCase.showBlockGroupDialog(
                        selectedEntry, !selectedEntry.blocked
                    )
                    R.id.remove_group -> dialogUseCase.showConfirmGroupRemovalDialog(selectedEntry)
                    R.id.delete_group -> dialogUseCase.showConfirmGroupDeleteDialog(selectedEntry)
                    R.id.set_default_callee -> run {
                        defaultCallee.setDefaultCallee(selectedEntry)
                        dispatchSelectedEntry(true)
                    }
                    R.id.remove_default_callee -> run {
                        defaultCallee.setDefaultCallee(null)
                        dispatchSelectedEntry(false)
                    }
                    // The hide request is posted to the list manager only when the service is
                    // bound; a missing list manager is reported through errorReporter with code
                    // 17, and an unbound service leaves the action without effect.
                    R.id.hide_group -> run {
                        val group = selectedEntry
                        if (ESChatServiceConnection.bound) {
                            ESChatServiceConnection.coreManager?.service?.coreManager?.callSession?.let { controller ->
                                val listManagement = controller.service.coreSession.listManager
                                if (listManagement != null) {
                                    listManagement.requestFactory.post(HideGroupTask(listManagement, group))
                                } else {
                                    controller.errorReporter.onFailure(17, null)
                                }
                            }
                        }
                    }
                }
            }
            false
        }
        else -> {
            false
        }
    }

    /**
     * Starts a sync, publishes the swiped group to the parent-scoped shared view model and hides
     * the clear-selection item.
     */
    override fun onGroupSwiped(item: GroupList.Entry) {
        commonUseCase.startSync()
        sharedFragmentVm.selectedGroup.value = item
        onAttachedChanged(false)
    }

    /**
     * Clears the selection in callViewModel, the adapter highlight and the menu item together so
     * the three stay in step.
     */
    fun clearSelection() {
        callViewModel.clearSelection(1)
        viewAdapter.setSelectedEntry(null)
        onAttachedChanged(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.v(TAG, "onCreateOptionsMenu")
        inflater.inflate(R.menu.menu_groups, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // All menu item setup, including the search listener, happens only when isCallInProgress()
        // returns true.
        if (isCallInProgress()) {
            createGroupItem = menu.findItem(R.id.create_group_menu_item)
            createGroupItem?.let {
                // FK_ALLOW_LM_GROUPS gates group creation.
                it.isVisible = configuration?.let { config -> config.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS] } ?: false
            }
            searchItem = menu.findItem(R.id.app_bar_search)
            searchItem?.let {
                it.isVisible = true
            }
            clearSelectionItem = menu.findItem(R.id.clear_selection)
            clearSelectionItem?.let {
                it.isVisible = clearSelectionVisible
            }
            (searchItem?.actionView as? SearchView)?.apply {
                // Lets the expanded search view take the full toolbar width.
                maxWidth = Integer.MAX_VALUE
                // The query listener is installed only while the action view has no parent.
                if (parent == null) {
                    setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            val displayed = isCallInProgress()
                            Debugger.i(TAG, "onQueryTextSubmit displayed=$displayed")
                            Debugger.s(TAG, "onQueryTextSubmit str=$query")
                            if (displayed) {
                                viewModel.groupFilterUseCase.isSearchActive = true
                                hideKeyboard()
                                queryTextChange(query, 0)
                            }
                            // True marks the submit as handled, so SearchView skips its default
                            // submit action.
                            return true
                        }

                        override fun onQueryTextChange(query: String?): Boolean {
                            val displayed = isCallInProgress()
                            Debugger.i(TAG, "onQueryTextSubmit displayed=$displayed")
                            Debugger.s(TAG, "onQueryTextChange str=$query")
                            if (displayed) {
                                viewModel.groupFilterUseCase.isSearchActive = false
                                // Typing uses the 1500 ms delay, while submit passes 0 so a server
                                // search is scheduled without delay.
                                queryTextChange(query, QUERY_TEXT_TIMER_TIMEOUT)
                            }
                            // False lets SearchView go on with its default handling of text
                            // changes.
                            return false
                        }
                    })
                }
                // do not expand the search view if the search string does not have a value
                if (!viewModel.queryText.value.isNullOrEmpty()) {
                    this.isIconified = false
                    this.isFocusable = false
                    searchItem?.expandActionView()
                    this.clearFocus()
                    // Submitting here runs onQueryTextSubmit, which sets isSearchActive to true;
                    // the next line sets it back to false for a restored query.
                    this.setQuery(viewModel.queryText.value, true)
                    viewModel.groupFilterUseCase.isSearchActive = false
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels a delayed server search so it cannot fire while the fragment is paused.
        viewModel.groupFilterUseCase.cancelPendingSearch()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.create_group_menu_item -> {
            orientationManager.showState(ViewState.CreateGroupViewState.INSTANCE, true, true)
            true
        }
        R.id.clear_selection -> {
            clearSelection()
            true
        }
        else -> {
            false
        }
    }

    /**
     * Rows can be selected only while a channel is active.
     */
    override fun isSelectionEnabled(): Boolean {
        return viewModel.grpListUscCase.isChannelActive
    }

    override fun onManagementAction() {
        viewModel.refreshGroups()
    }

    /**
     * Shows a short notice, adds the entry through listManagerViewModel, drops it from the current
     * search results and refreshes the list.
     */
    override fun onManagementEntry(entry: ListManagementResponse.LmEntry) {
        // Show small alert there is adding in progress.
        showMessage(getString(R.string.adding_group), 0)
        listManagerViewModel.addListEntry(entry)
        val model = viewModel
        // A minimal entry with only name and id, used just to match search results by id.
        val newGroup = GroupList.Entry()
        with(newGroup) {
            name = entry.name
            id = entry.id
        }
        // Drop the added group from the current search results.
        val filterUseCase = model.groupFilterUseCase
        // Example: results with ids [5, 7] and an added entry with id 7 leave [5]; the list is
        // replaced with a new ArrayList, not edited in place.
        filterUseCase.groupEntries = ArrayList(filterUseCase.groupEntries.filter { it.id != newGroup.id })
        model.refreshGroups()
    }

    override fun onEntrySelected(item: GroupList.Entry) {
        // Redraws every row, since the adapter is not told which row changed.
        viewAdapter.notifyDataSetChanged()
    }

    override fun onSelectorDetached() {
        callViewModel.clearSelection(1)
    }

    override fun onItemClick(messageId: Int) {
        showMessage(getString(messageId), 0)
    }

    /**
     * Registers the group with callViewModel, highlights it in the adapter and scrolls to its row,
     * found by matching ids.
     */
    fun selectGroupEntry(item: GroupList.Entry) {
        Debugger.s(TAG, "selectGroup id=${item.id} name=${item.name}")
        callViewModel.addSelectedEntry(item, false)
        viewAdapter.selectGroup(item)
        // Correct the group list to show matching item expanded
        val selectedPosition = viewAdapter.entries.indexOfFirst {
            it.groupEntry.id == item.id
        }

        // indexOfFirst gives -1 when the group is not among the adapter's entries; in that case no
        // scroll happens.
        if (selectedPosition > -1) {
            try {
                binding.rvGroupList.scrollToPosition(selectedPosition)
            } catch (iob: java.lang.IndexOutOfBoundsException) {
                // it may happen with scrolling selected position
                // if the selected group entry is not visible already
                // just ignore
            }
        }
    }

    companion object {

        private const val TAG = "GLF"

        /**
         * Delay in milliseconds between typing and the scheduled server search.
         */
        private const val QUERY_TEXT_TIMER_TIMEOUT: Long = 1500

        /** Menu group of the group context menu items. */
        private const val CONTEXT_MENU_GROUP = 2
    }
}
