/*
 * Shows the channel list in a RecyclerView and routes taps, swipes, drags, context menu picks and
 * search input to the channel view models and use cases. onCreateView builds the binding and
 * adapter and attaches the swipe helper; onViewCreated registers this fragment as listener on the
 * adapter, context menu handler, swipe and drag callbacks and view state manager, and subscribes
 * to LiveData; onDestroyView undoes those registrations. Search text goes through
 * applyChannelFilter into the filter use case. User sort mode swaps the swipe helper for a drag
 * helper, drags rewrite userSortList, and storeUserSort persists it when sort mode ends, on pause
 * and on reset.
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
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.adapter.ChannelListAdapter
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.util.messaging.MessagingDestination
import com.milalia.eptt.android.util.view.LinearLayoutManagerWithSmoothScroller
import com.milalia.eptt.android.viewState.AppViewStateManager
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import app.call3.CoreFacade
import app.binding.AbstractRefreshListBinding
import util.disableDefaultAnimations
import util.addDividerDecoration
import app.dynamite.ContactNameFormatter
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.milalia.eptt.jcommon.lists.ListHelper
import map.state.ShowMapViewModel
import app.menus.ChannelListContextMenu
import com.milalia.eptt.android.util.messaging.ComposeRequest
import app.viewmodel.SharedFragmentViewModel
import app.swipe.ChannelSwipeCallback
import app.swipe.ChannelSwipeListener
import app.swipe.ItemMoveCallback
import app.swipe.ItemMoveListener
import app.fragment.observers.ChannelListObserver

/**
 * Channel list fragment
 */
class ChannelListFragment :
    BaseFragment(ViewState.ChannelListViewState.INSTANCE),
    ChannelListAdapter.ChannelEventListener,
    SwipeRefreshLayout.OnRefreshListener,
    ChannelListContextMenu.ChannelMenuListener,
    ChannelListAdapter.ListManagementListener,
    ChannelSwipeListener,
    ItemMoveListener,
    AppViewStateManager.ViewStateListener {

    /**
     * Injected channel use case: onPrepareOptionsMenu counts its channelMap to decide on sort
     * items, and onViewCreated hands it to the adapter as touchListenerFactory.
     */
    @Inject
    lateinit var channels: ChannelListUseCase

    /**
     * Used only by openChannelView, to look up the contact behind a CONTACT_ON_CHANNEL_LIST entry
     * by uid.
     */
    @Inject
    lateinit var contactUsecase: ContactListUseCase

    private lateinit var binding: AbstractRefreshListBinding

    /**
     * Created in onCreateView; its entries list is the display order that onItemMove and the user
     * sort reset reorder in place.
     */
    lateinit var viewAdapter: ChannelListAdapter
    /**
     * The menu item fields stay null until the first onPrepareOptionsMenu that runs while a call
     * is in progress, and onPause sets searchMenuItem back to null, so every use goes through a
     * safe call.
     */
    @JvmField var searchMenuItem: MenuItem? = null
    @JvmField var createGroupMenuItem: MenuItem? = null
    @JvmField var userSortEnableMenuItem: MenuItem? = null
    @JvmField var userSortResetMenuItem: MenuItem? = null
    @JvmField var userSortDoneMenuItem: MenuItem? = null
    private lateinit var tabViewModel: TabViewModel
    private lateinit var sharedFragmentVm: SharedFragmentViewModel
    private lateinit var showMapViewModel: ShowMapViewModel
    @JvmField var configuration: Configuration? = null
    /**
     * Assigned only by the userSortEnabled observer. onPause detaches the drag helper without
     * clearing this flag, which is what lets onResume reattach it.
     */
    @JvmField var userSortMode: Boolean = false

    @Inject
    internal lateinit var common: CoreFacade

    @Inject
    internal lateinit var menuHandler: ChannelListContextMenu

    @Inject
    internal lateinit var listHelper: ListHelper

    @Inject
    lateinit var swipeCallBack: ChannelSwipeCallback

    @Inject
    lateinit var userSortDragCallback: ItemMoveCallback

    /**
     * Both helpers are created on first access, so the injected callbacks must be set before
     * onCreateView runs; setUserSortMode keeps exactly one of them attached to the list.
     */
    val itemTouchHelper: ItemTouchHelper by lazy { ItemTouchHelper(swipeCallBack) }
    private val itemTouchHelperUserSort: ItemTouchHelper by lazy { ItemTouchHelper(userSortDragCallback) }

    /**
     * Only inflates; which items are visible is decided later in onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.v(TAG, "onCreateOptionsMenu")

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_channels, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Everything below runs only while isCallInProgress() is true. Otherwise the menu keeps the
        // visibility it had when it was inflated, and no search listeners are attached.
        if (!isCallInProgress()) {
            return
        }

        Debugger.i(TAG, "onPrepareOptionsMenu filterString=" + channelListViewModel.toastMessage.value)

        // User sort options are only offered when there is more than one group
        val numberGroups = channels.channelMap.size > 1

        // Looked up again on each prepare; an id missing from the menu leaves its field null, and
        // later safe calls on it do nothing.
        searchMenuItem = menu.findItem(R.id.app_bar_search)
        createGroupMenuItem = menu.findItem(R.id.create_group_menu_item)
        userSortEnableMenuItem = menu.findItem(R.id.user_sort_enable)
        userSortResetMenuItem = menu.findItem(R.id.user_sort_reset)
        userSortDoneMenuItem = menu.findItem(R.id.user_sort_done)

        Debugger.i(TAG, "onPrepareOptionsMenu userSortMode=$userSortMode")

        // In sort mode only Done and Reset can show, and only with more than one group; with
        // channelMap size 1 all five items end up hidden.
        if (userSortMode) {
            searchMenuItem?.isVisible = false
            createGroupMenuItem?.isVisible = false
            userSortEnableMenuItem?.isVisible = false
            userSortDoneMenuItem?.isVisible = numberGroups
            userSortResetMenuItem?.isVisible = numberGroups
        } else {
            searchMenuItem?.isVisible = true
            createGroupMenuItem?.let { item ->
                val configuration = common.configuration
                // Visibility follows FK_ALLOW_LM_GROUPS of the current configuration. With no
                // configuration the item stays hidden.
                item.isVisible = configuration?.let { it.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS] } ?: false
            }

            // User Sort options not visible if search open or only one group
            val isIconified = (searchMenuItem?.actionView as? SearchView)?.isIconified ?: false
            // isIconified falls back to false when the action view is not a SearchView, so Enable
            // then stays hidden even with several groups.
            userSortEnableMenuItem?.isVisible = isIconified && numberGroups

            userSortDoneMenuItem?.isVisible = false
            userSortResetMenuItem?.isVisible = false
        }

        // Set up the search widget.
        (searchMenuItem?.actionView as? SearchView)?.maxWidth = Integer.MAX_VALUE

        (searchMenuItem?.actionView as? SearchView)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting filters at once (no delay) and marks the search as submitted; returning
            // true tells the SearchView the submit was handled.
            override fun onQueryTextSubmit(query: String?): Boolean {
                Debugger.i(TAG, "QuerySubmit search string =$query")
                if (isCallInProgress()) {
                    channelListViewModel.filterUseCase.submitted = true
                    // Hide keyboard once the user presses enter.
                    hideKeyboard()

                    // A zero delay also lets a one or two character query start a server search in
                    // applyChannelFilter.
                    applyChannelFilter(query, 0L)
                }
                return true
            }

            // Typing clears the submitted flag and filters with a 1500 ms delay, so each keystroke
            // replaces the pending search.
            override fun onQueryTextChange(newText: String?): Boolean {
                Debugger.i(TAG, "QueryChange search string = $newText")
                if (isCallInProgress()) {
                    channelListViewModel.filterUseCase.submitted = false
                    // Debounce filtering while the user is typing
                    applyChannelFilter(newText, 1500L)
                }
                return false
            }
        })

        if (searchMenuItem != null) {
            // While search is expanded all user sort items are hidden; collapsing shows Enable
            // again when there is more than one group and keeps Done and Reset hidden.
            searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    Debugger.i(TAG, "searchView expanded: hide other icons")
                    userSortEnableMenuItem?.isVisible = false
                    userSortDoneMenuItem?.isVisible = false
                    userSortResetMenuItem?.isVisible = false

                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    Debugger.i(TAG, "searchView collapsed: show other icons")
                    userSortEnableMenuItem?.isVisible = numberGroups
                    userSortDoneMenuItem?.isVisible = false
                    userSortResetMenuItem?.isVisible = false

                    return true
                }
            })
        }

        // Restore the current filter into the search view
        val filterString = channelListViewModel.toastMessage.value
        // The listener above must already be attached here: setQuery with submit true calls
        // onQueryTextSubmit, which sets submitted and runs the filter again, so submitted is set
        // back to false afterwards and clearFocus keeps the keyboard closed.
        if (filterString?.isNotEmpty() == true) {
            val searchView = searchMenuItem?.actionView as? SearchView
            searchView?.let {
                it.isIconified = false
                searchMenuItem?.expandActionView()
                it.setQuery(channelListViewModel.toastMessage.value, true)
                it.clearFocus()
                channelListViewModel.filterUseCase.submitted = false
            }
        }
    }

    /**
     * Returns false for every item, including handled ones, so normal menu processing continues.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.create_group_menu_item -> {
                Debugger.i(TAG, "createGroup pressed")
                orientationManager.showState(ViewState.CreateGroupViewState.INSTANCE, true, true)
            }
            R.id.user_sort_enable -> {
                Debugger.i(TAG, "enableUserSort pressed")
                // Only updates the LiveData; the userSortEnabled observer then sets userSortMode
                // and swaps the touch helpers.
                channelListViewModel.setUserSortEnabled(true)
            }
            R.id.user_sort_done -> {
                Debugger.i(TAG, "userSortDone pressed")
                channelListViewModel.setUserSortEnabled(false)
            }
            // Reset puts the adapter back in channel number order, empties userSortList and
            // persists the empty list.
            R.id.user_sort_reset -> {
                Debugger.i(TAG, "userSortReset pressed")
                val toast = getString(R.string.user_sort_reset_toast)
                showMessage(toast)
                val userSortList = channelListViewModel.userSortList.value
                if (userSortList != null) {
                    // Reset user sort
                    Debugger.v("CHLA", "resetUserSortInAdapter")
                    val channelList = viewAdapter.entries
                    Debugger.v("USU", "resetUserSort")
                    // Lists of zero or one entry are already in order.
                    if (channelList.size > 1) {
                        channelList.sortWith(ChannelListAdapter.ChannelNumberComparator())
                    }
                    userSortList.clear()
                    // The position index is rebuilt after the reorder and before the adapter is
                    // told that its data changed.
                    viewAdapter.rebuildPositionIndex()
                    viewAdapter.notifyDataSetChanged()
                }
                // Runs even when userSortList has no value; storeUserSort then does nothing.
                storeUserSort()
            }
        }

        return false
    }

    /**
     * Builds the view and the adapter; listener registration waits for onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AbstractRefreshListBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        val recyclerView = binding.rvChannelList
        viewAdapter = ChannelListAdapter(true, false, common, true)
        val viewManager = LinearLayoutManagerWithSmoothScroller(recyclerView.context)
        recyclerView.apply {
            layoutManager = viewManager
            disableDefaultAnimations()
            // With no item animator, the move and change notifications redraw rows without
            // animation.
            itemAnimator = null
            addDividerDecoration()
            adapter = viewAdapter
        }
        // The swipe helper is attached by default; setUserSortMode replaces it with the drag
        // helper while sorting.
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // The swipe callback holds the adapter until onDestroyView clears it.
        swipeCallBack.channelListAdapter = viewAdapter

        // TabViewModel and the shared view model are scoped to the parent fragment
        parentFragment?.let {
            // Requires a parent fragment: both properties are lateinit, and onResume reads
            // tabViewModel and onChannelSwiped reads sharedFragmentVm.
            tabViewModel = ViewModelProvider(it, viewModelFactory).get(TabViewModel::class.java)
            sharedFragmentVm = ViewModelProvider(it, viewModelFactory).get(SharedFragmentViewModel::class.java)
        }

        activity?.let {
            // Activity scoped, so the same instance is shared by fragments of this activity.
            showMapViewModel = ViewModelProvider(it, viewModelFactory).get(ShowMapViewModel::class.java)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each channel map update goes to a new ChannelListObserver, after which activateChannel
        // is called.
        channelListViewModel.channelMap.observe(
                viewLifecycleOwner,
            Observer<Map<Int, ESChatChannel>> { channelList ->
                Debugger.i(TAG, "Channel List has changed. channels size = ${channelList?.size}")
                ChannelListObserver(this, 0).onChanged(channelList)
                channelListViewModel.activateChannel()
            }
        )

        // The user id passed with the sort list when it is retrieved.
        val testUid = activationViewModel.getUserId()

        // Initialize UserSort list
        channelListViewModel.userSortList.value?.let { sortList ->
            lifecycleScope.launch {
                context?.let {
                    channelListViewModel.retrieveUserSortList(it, sortList, testUid)
                } ?: Debugger.w(TAG, "retrieveUserSort skipped: context null")
            }
        }

        // Context menu creation for the list goes to this fragment's onCreateContextMenu.
        binding.rvChannelList.setOnCreateContextMenuListener(this)
        viewAdapter.listeners.add(this)
        viewAdapter.listManagementListener = this
        // The channel use case is given to the adapter as its touch listener factory.
        viewAdapter.touchListenerFactory = channels
        menuHandler.listener = this
        binding.refreshLayout.setOnRefreshListener(this)
        swipeCallBack.listener = this
        userSortDragCallback.moveListener = this

        // Listen for app view state changes
        viewStateManager.listeners.add(this)

        // Pull to refresh only when refreshing is allowed
        binding.refreshLayout.isEnabled = common.isEnabledForCurrentState()

        // applyChannelFilter posts the filter string here, and each new value refreshes the
        // channel list.
        channelListViewModel.toastMessage.observe(viewLifecycleOwner, Observer<String> { filterString ->
            Debugger.i(TAG, "after afterTextChanged filterString=$filterString")
            channelListViewModel.refreshChannels()
        })

        // Each newly active channel is scrolled into view.
        channelListViewModel.activeChannel.observe(viewLifecycleOwner, Observer<ESChatChannel> { channel ->
            Debugger.i(TAG, "activate channel scrollToSelected=$channel")
            scrollToChannel(channel)
        })

        channelListViewModel.toastEvent.observe(viewLifecycleOwner, Observer<String> { toast ->
            showMessage(toast)
        })

        // Entries added through list management are handled by onListEntryUpdated.
        listManagerViewModel.entryAdded.observe(viewLifecycleOwner, Observer<ListManagementResponse.LmEntry> { entry ->
            onListEntryUpdated(entry)
        })

        // Only logs the cast type; the list is not changed here.
        channelListViewModel.configuration.observe(viewLifecycleOwner, Observer<Configuration?> { activeConfiguration ->
            if (activeConfiguration != null) {
                if (activeConfiguration.isCastType) {
                    Debugger.i(TAG, "castType:" + activeConfiguration.castType)
                } else {
                    Debugger.i(TAG, "castType is null")
                }
            }
        })

        // Every selection change (the selected entry's name) refreshes the list, whatever the
        // selection is.
        channelListViewModel.channelTitle
            .observe(viewLifecycleOwner, Observer { selection ->
                Debugger.i(TAG, "selection changed: $selection")
                refreshChannels()
            })

        // Single path into sort mode: the flag is copied and the touch helpers and menu are
        // updated.
        channelListViewModel.userSortEnabled.observe(viewLifecycleOwner, Observer<Boolean> { enabled ->
            userSortMode = enabled
            setUserSortMode(enabled)
        })

        channelListViewModel.setupInitialChannelList()

        // Opening a channel from the message view model goes through the same path as the message
        // action.
        messageViewModel.openChannelEvent.observe(viewLifecycleOwner, Observer<ESChatChannel> {
            Debugger.i(TAG, "MessageViewModel message=$it")
            onSendChannelMessage(it)
        })

        Debugger.i(TAG, "listManagerViewModel hash ${listManagerViewModel.hashCode()}")
    }

    override fun onResume() {
        super.onResume()

        // Sets the shared tab status text each time this tab resumes.
        tabViewModel.statusText.value = getString(R.string.channel_fragment)

        viewAdapter.listeners.add(this)

        // onPause detaches the drag helper; reattach it when sort mode is still on
        if (userSortMode) {
            setUserSortMode(true)
        }

        // Refreshes on every resume, so changes made while paused show up.
        refreshChannels()
    }

    /**
     * Undoes the registrations made in onViewCreated so the injected callbacks, menu handler,
     * adapter and view state manager drop their references to this fragment.
     */
    override fun onDestroyView() {
        // Make sure we clean up to prevent leaks!
        unregisterForContextMenu(binding.rvChannelList)
        swipeCallBack.channelListAdapter = null
        swipeCallBack.listener = null
        binding.refreshLayout.setOnRefreshListener(null)
        menuHandler.listener = null
        viewAdapter.listeners.remove(this)
        userSortDragCallback.moveListener = null
        viewStateManager.listeners.remove(this)
        super.removeCallObservers()

        channelListViewModel.channelMap.removeObservers(viewLifecycleOwner)
        channelListViewModel.configuration.removeObservers(viewLifecycleOwner)
        channelListViewModel.toastMessage.removeObservers(viewLifecycleOwner)
        channelListViewModel.stateEvents.removeObservers(viewLifecycleOwner)
        channelListViewModel.activeChannel.removeObservers(viewLifecycleOwner)
        listManagerViewModel.entryAdded.removeObservers(viewLifecycleOwner)
        messageViewModel.openChannelEvent.removeObservers(viewLifecycleOwner)

        // Unbinds before super.onDestroyView.
        binding.unbind()

        super.onDestroyView()
    }

    /**
     * The toast is only shown when every condition holds, for example a default entry that is
     * already blocked shows none, but transitionRxState runs on every click.
     */
    override fun onRxButtonClick(channel: ESChatChannel) {
        // Announce enabling/disabling only for blockable receiver channels
        if (channelListViewModel.common.isConnected() &&
                channel.entry.id != -3 &&
                channelListViewModel.common.isFeatureEnabled(FeatureKey.FK_ALLOW_CALL_BLOCK) &&
                channel.entry.blockable &&
                (!channel.isDefaultEntry() || channel.isDefaultEntry() && !channel.entry.blocked) &&
                !channel.hasEmergency() &&
                channel.entry.isReceiver
        ) {
            // The text says enabling when the entry is currently blocked, otherwise disabling.
            Toast.makeText(requireContext(),
                    getString(if (channel.entry.blocked) R.string.enabling_channel else R.string.disabling_channel,
                            ContactNameFormatter.getDisplayName(channel.entry)),
                    Toast.LENGTH_SHORT).show()
        }

        channelListViewModel.channels.transitionRxState(channel.entry.id)
    }

    /**
     * Three outcomes: refused during an emergency in single channel isolation mode, TX selected
     * when allowed, or a cannot join toast.
     */
    override fun onTxButtonClick(channel: ESChatChannel) {
        val channelListViewModel = channelListViewModel
        val inEmergencyState = channelListViewModel.callManagerUseCase.isEmergencyCallActive()
        // While an emergency is active in single channel isolation mode, the TX channel stays
        // unchanged.
        if (inEmergencyState && channelListViewModel.channels.isSingleChannelIsolationMode()) {
            Toast.makeText(requireContext(), getString(R.string.no_tx_selection_sci_emergency), Toast.LENGTH_LONG)
                .show()
        } else if (!channel.entry.listenOnly || channel.entry.canInitiate) {
            channelListViewModel.channels.selectTxById(
                    channel.entry.id,
                    ChannelListUseCase.TxSelectionType.USER,
                    "user pressed TX button")

            // Without an active call the view state is reset to the channel list.
            if (!callViewModel.callManager.hasActiveCall()) {
                callViewModel.viewState.postValue(ViewState.ChannelListViewState.INSTANCE)
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.cant_join), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * No context menu is built while in user sort mode.
     */
    override fun onChannelContextMenu(menu: ContextMenu?, channel: ESChatChannel, isTalkable: Boolean) {
        if (menu != null && channel != null && !userSortMode) {
            menuHandler.addChannelMenuItems(menu, channel, isTalkable)
        }
    }

    /**
     * Only items of group 2 with a current context target are handled here; anything else returns
     * false so other handlers get the selection.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (viewAdapter.contextMenuTarget.data != null && item.groupId == 2) {
            Debugger.i(TAG, "context menu selected in channel fragment")
            menuHandler.onMenuItemClicked(item, viewAdapter.contextMenuTarget.data as ESChatChannel)
            return true
        }

        return false
    }

    override fun onSelectionCleared() {
        refreshChannels()
    }

    override fun onChannelIconClick(channel: ESChatChannel) {
        openChannelView(channel)
    }

    override fun onGroupEntryClick(channel: ESChatChannel) {
    }

    /**
     * A search result click only closes the keyboard.
     */
    override fun onSearchResultClick(channel: ESChatChannel) {
        hideKeyboard()
    }

    fun onChannelMenuClick(channel: ESChatChannel) {
        hideKeyboard()
    }

    // Applies the search text to the channel filter; server side search only when the feature is enabled
    private fun applyChannelFilter(filterString: String?, debounce: Long) {
        // Empty or null text clears the filter string; other text is trimmed, so "  ab " becomes
        // "ab".
        val model = channelListViewModel
        val filter = model.filterUseCase
        val serverSearch = model.configuration.value?.let { it.featureKeys[FeatureKey.FK_ALLOW_LM_CONTACTS] } ?: false
        val trimmed = if (filterString.isNullOrEmpty()) null else filterString.trim()
        Debugger.s("CFUC", "setting filterString=" + filter.filterString)
        filter.filterString = trimmed ?: ""
        filter.results.clear()
        // Any pending server search is cancelled before a new one is considered.
        if (filter.searchTimerTask != null) {
            filter.cancelSearch()
        }
        val current = filter.filterString
        if (current != null) {
            // Server search runs only when the feature is on and the text is non-empty and either
            // longer than two characters or submitted. Typing "ab" filters locally through
            // onFilterChanged, typing "abc" schedules a search after 1500 ms, and submitting "ab"
            // schedules one with no delay.
            if (current.isNotEmpty() && (current.length > 2 || debounce == 0L) && serverSearch) {
                val task = filter.SearchTimerTask(current)
                filter.searchTimerTask = task
                // When the service is not bound or has no binder, the task is stored but not
                // posted.
                if (ESChatServiceConnection.bound) {
                    val binder = ESChatServiceConnection.coreManager
                    if (binder != null) {
                        binder.service.coreManager?.timerScheduler?.postDelayed(task, debounce)
                    }
                }
            } else {
                filter.filterListener?.onFilterChanged(current)
            }
        }
        filter.serverSearchEnabled = serverSearch
        // postValue delivers asynchronously, so the toastMessage observer refreshes again after
        // the direct refresh below.
        model.toastMessage.postValue(model.filterUseCase.filterString)
        model.refreshChannels()
    }

    override fun onSendChannelMessage(channel: ESChatChannel) {
        openChannelView(channel)
    }

    fun openChannelView(channel: ESChatChannel) {
        // Each branch reports whether a conversation was opened, and that result is passed to
        // navigate. CONTACT_ON_CHANNEL_LIST opens a contact conversation and yields false when
        // the contact is unknown.
        val messageViewState = when {
            channel.entry.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST -> {
                // An unknown contact gives false, which is passed to showState.
                contactUsecase.getEntryByUid(channel.entry.uid)?.let {
                    messageViewModel.setMessagingContacts(
                            ComposeRequest(MessagingDestination.GROUP_CHANNEL_LIST, arrayListOf(it)))
                } ?: false
            }
            channel.isSelectable() -> {
                messageViewModel.setGroupMessaging(
                        ComposeRequest(MessagingDestination.GROUP_CHANNEL_LIST, channel.entry))
            }
            !channel.isSelectable() -> {
                if (channel.isDefaultEntry()) {
                    val participants = channel.call?.getParticipants()
                    if (participants != null) {
                        messageViewModel.setAdhocCall(participants)
                    } else {
                        false
                    }
                } else if (callViewModel.viewState.value?.tabState == true) {
                    messageViewModel.setMessagingCall()
                } else {
                    false
                }
            }
            else -> {
                false
            }
        }

        // The compose view is shown in every case; the third argument carries whether a
        // conversation was set up.
        orientationManager.showState(ViewState.ComposeViewState.INSTANCE, true, messageViewState)
    }

    override fun onShowOnMap(channel: ESChatChannel) {
        // navigateToTab is set before the check, so the tab changes even when the channel cannot
        // be shown on the map.
        tabViewModel.navigateToTab.value = 3
        if (channel.isSelectable()) {
            showMapViewModel.selectGroup(channel.entry)
        } else {
            showMessage(getString(R.string.cannot_show_on_map))
        }
    }

    fun scrollToChannel(selectedChannel: ESChatChannel) {
        // indexOf compares with equals and gives -1 when the channel is not in the adapter, in
        // which case nothing scrolls.
        val selectedIndex = viewAdapter.entries.indexOf(selectedChannel)
        if (selectedIndex > -1) {
            try {
                binding.rvChannelList.smoothScrollToPosition(selectedIndex)
            } catch (iae: IndexOutOfBoundsException) {
                // The list may have changed in the meantime; nothing to scroll to
            }
        }
    }

    /**
     * Starts a sync and hides the spinner at once without waiting for the sync to finish.
     */
    override fun onRefresh() {
        channelListViewModel.common.startSync()
        binding.refreshLayout.isRefreshing = false
    }

    /**
     * Shows a toast, adds the entry through the list manager view model and removes it from the
     * search results.
     */
    override fun onListEntryUpdated(entry: ListManagementResponse.LmEntry) {
        showMessage(getString(R.string.adding_channel), Toast.LENGTH_SHORT)
        listManagerViewModel.addListEntry(entry)

        // Drop the added channel from the search results
        with(channelListViewModel) {
            // Only the id of this entry is used, as the filter key below.
            val gle = GroupList.Entry().apply {
                name = entry.name
                id = entry.id
            }
            // Results are replaced by a new list without entries of that id, so a list held
            // elsewhere is not changed in place.
            filterUseCase.results = ArrayList(filterUseCase.results.filter { it.id != gle.id })
            refreshChannels()
        }
    }

    /**
     * Cancels a pending search and detaches the drag helper; userSortMode stays as it was so
     * onResume can restore sorting.
     */
    override fun onPause() {
        super.onPause()
        channelListViewModel.filterUseCase.cancelSearch()

        searchMenuItem = null

        // setUserSortMode(false) already stores the sort, so the store below runs a second time.
        setUserSortMode(enable = false)

        // User sort pause handling
        storeUserSort()
    }

    /**
     * A channel with a call publishes the call to the shared view model and focuses it; otherwise
     * the channel's group is published as selected.
     */
    override fun onChannelSwiped(channel: ESChatChannel) {
        Debugger.i(TAG, " channel list swiped to the right")

        common.startSync()

        var recordResolved = false

        channel.call?.let {
            sharedFragmentVm.events.value = it
            callViewModel.selectFocusedCall(it.callId)
            recordResolved = true
        }

        if (!recordResolved) {
            sharedFragmentVm.selectedGroup.value = channel.entry
        }
    }

    /**
     * Returns true only when the two rows were swapped; invalid positions and entries with id -3
     * are refused.
     */
    override fun onItemMove(oldPos: Int, newPos: Int): Boolean {
        var result = false
        Debugger.v(TAG, "userSortItemMoved oldPos=$oldPos newPos=$newPos")
        val userSortList = channelListViewModel.userSortList.value
        if (userSortList != null) {
            Debugger.v(TAG, "userSortItemMoved channel view model initialized. notify adapter")
            Debugger.v("CHLA", "notifyUserSortItemMoved oldPos=$oldPos newPos=$newPos")
            val channelList = viewAdapter.entries
            Debugger.v("USU", "swapItems start oldPos=$oldPos newPos=$newPos userSortList.size=${userSortList.size}")
            val swapped = if (oldPos > -1 && oldPos < channelList.size && newPos > -1 && newPos < channelList.size &&
                    channelList[oldPos].entry.id != -3 && channelList[newPos].entry.id != -3) {
                try {
                    Collections.swap(channelList, oldPos, newPos)
                    userSortList.clear()
                    // The whole sort list is rebuilt from the adapter order: ids [10, 20, 30]
                    // moved from 0 to 1 become [20, 10, 30].
                    userSortList.addAll(channelList.map { it.entry.id })
                    Debugger.v("USU",
                            "swapItems  success! return true oldPos=$oldPos newPos=$newPos userSortList.size=${userSortList.size}")
                    true
                } catch (e: Exception) {
                    Debugger.e("USU",
                            "swapItems exception return false oldPos=$oldPos newPos=$newPos userSortList.size=${userSortList.size}")
                    false
                }
            } else {
                Debugger.v("USU",
                        "swapItems position not valid return false. oldPos=$oldPos newPos=$newPos userSortList.size=${userSortList.size}")
                false
            }
            if (swapped) {
                // The adapter is notified of the move and its position index rebuilt only after a
                // successful swap.
                viewAdapter.notifyItemMoved(oldPos, newPos)
                viewAdapter.rebuildPositionIndex()
                result = true
            }
        }
        return result
    }

    override fun onNavigateToInCall(channel: ESChatChannel) {
        orientationManager.showState(ViewState.CallDetailViewState.INSTANCE, true, true)
    }

    override fun onAcknowledgeEmergency(channel: ESChatChannel) {
        channelListViewModel.channels.acknowledgeEmergency(channel)
    }

    /**
     * Keeps exactly one touch helper attached: drag while sorting, swipe otherwise. Leaving sort
     * mode stores the order, and the menu is invalidated so onPrepareOptionsMenu shows the
     * matching items.
     */
    fun setUserSortMode(enable: Boolean) {
        Debugger.i(TAG, "enableUserSortMode enable=$enable")
        if (enable) {
            itemTouchHelperUserSort.attachToRecyclerView(binding.rvChannelList)
            itemTouchHelper.attachToRecyclerView(null)
        } else {
            itemTouchHelperUserSort.attachToRecyclerView(null)
            itemTouchHelper.attachToRecyclerView(binding.rvChannelList)
            storeUserSort()
        }
        invalidateOptionsMenuSafely()
    }

    fun refreshChannels() {
        channelListViewModel.refreshChannels()
    }

    /**
     * Any other view state, null included, turns sorting off through the LiveData, so the observer
     * detaches the drag helper and stores the order.
     */
    override fun onViewStateChanged(viewState: ViewState?) {
        Debugger.i(TAG, "onAppViewStateChange viewState=${viewState?.name}")
        if (viewState != ViewState.ChannelListViewState.INSTANCE) {
            Debugger.i(TAG, "onAppViewStateChange save user sort and restore normal UI operation")
            channelListViewModel.setUserSortEnabled(false)
        }
    }

    /**
     * Persists a copy of userSortList for the current user id; toList is taken before the
     * coroutine starts, so later drags do not change what is written. Nothing happens without a
     * list or, once the coroutine runs, without a context.
     */
    fun storeUserSort() {
        val testUid = activationViewModel.getUserId()
        val userSortList = channelListViewModel.userSortList.value
        userSortList?.let { list ->
            lifecycleScope.launch {
                context?.let {
                    channelListViewModel.storeUserSortList(it, list.toList(), testUid)
                } ?: Debugger.w(TAG, "storeUserSort skipped: context null")
            }
        }
    }

    companion object {
        /**
         * Log tag used for this fragment's own debug lines.
         */
        private const val TAG = "CHLF"
    }
}
