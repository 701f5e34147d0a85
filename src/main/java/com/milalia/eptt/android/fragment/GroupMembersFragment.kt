/*
 * Shows the members of one group in a swipe-to-refresh list, and lets the user add or delete
 * members, start a call to a member and select the group's channel. onCreateView inflates the
 * binding and gets the tab and shared view models from the parent fragment. onViewCreated builds
 * the adapter, connects listeners, restores a stored group id and registers LiveData observers and
 * a display-name flow collector. setCurrentGroup passes the chosen group to the adapter, the
 * activity and call view models and the members view model. The selection callbacks share
 * `members` and `visibleMembers`. onDestroyView removes what onViewCreated attached, and a back
 * press clears the screen through resetGroupView.
 */
package com.milalia.eptt.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.launch
import app.groups.GroupActions
import app.binding.SwipeListBinding
import app.util.CommonUtils
import app.observers.ListEventObserver
import app.contacts.GroupMemberAdapter
import app.contacts.GroupMemberListener
import ui.menu.CommonUseCaseHolder
import app.navigation.CallNavigator
import app.fragment.observers.GroupMembersObserver
import app.fragment.observers.GroupMembersStateObserver
import app.fragment.observers.GroupObserver
import app.fragment.observers.GroupMembersAndCallObserver
import app.layout.AppUtils
import app.viewmodel.SharedFragmentViewModel
import app.swipe.GroupMemberSwipeCallback
import app.swipe.SwipeLeftListener
import app.call3.GroupListController
import app.member.GroupMemberUtil
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.contextmenus.GroupMemberContextMenu
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.domain.DisplayNameUseCase
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.managers.ViewPagerManager
import com.milalia.eptt.android.util.datastructures.ArrayListObservable
import com.milalia.eptt.android.util.ext.addOnBackPressedCallback
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.android.viewmodel.GroupMembersViewModel
import com.milalia.eptt.android.viewmodel.TabViewModel
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import javax.inject.Inject

/**
 * Implements several callback interfaces, so the adapter, the swipe callback, the refresh layout
 * and the adapter's selection list all report back to this one instance.
 */
class GroupMembersFragment : BaseFragment(ViewState.GroupMembersViewState.INSTANCE), ArrayListObservable.Observer2<GroupMemberList.Entry>, SwipeLeftListener,
    SwipeRefreshLayout.OnRefreshListener, GroupMemberListener {

    @Inject lateinit var optionsMenu: CommonUseCaseHolder
    @Inject lateinit var grpListUsc: GroupListController
    @Inject lateinit var grpMemberUtilImpl: GroupMemberUtil
    @Inject lateinit var inCallScreenNav: CallNavigator
    @Inject lateinit var displayNameUseCase: DisplayNameUseCase

    /**
     * Set only in onCreateOptionsMenu; while it is null, onPrepareOptionsMenu leaves every item's
     * visibility untouched.
     */
    private var currentMenu: Menu? = null
    lateinit var grpMemberBinding: SwipeListBinding
    lateinit var membersAdapter: GroupMemberAdapter
    /**
     * Null means no group is chosen yet: setCurrentGroup then shows the select-group prompt, and
     * refresh and delete skip their group step.
     */
    @JvmField var currentGroup: GroupList.Entry? = null
    /**
     * Set to true by onClearSelection and back to false by resetGroupView; onPrepareOptionsMenu
     * copies it onto the delete item.
     */
    private var showDeleteIcon = false
    private var showAddContactIcon = false
    @JvmField var pendingFlag = false
    /**
     * onAdded clears this list before adding, so it holds at most one entry afterwards; when
     * onRemoved empties it, the adapter gets visibleMembers again.
     */
    private var members = arrayListOf<GroupMemberList.Entry>()
    @JvmField var visibleMembers = arrayListOf<GroupMemberList.Entry>()
    /**
     * Scoped to this fragment and built by the injected factory, unlike the tab and shared view
     * models, which come from the parent fragment.
     */
    private val _groupMembersVm: GroupMembersViewModel by viewModels { viewModelFactory }
    private val groupMembersViewModel: GroupMembersViewModel
        get() = _groupMembersVm
    /**
     * Assigned in onCreateView only when a parent fragment exists; onResume, onViewCreated and
     * onDestroyView read these without a check, so the fragment must be hosted inside a parent
     * fragment.
     */
    private lateinit var tabViewModel: TabViewModel
    private lateinit var sharedFragVm: SharedFragmentViewModel

    @Inject lateinit var menuHandler: GroupMemberContextMenu
    @Inject lateinit var vpm: ViewPagerManager

    @Inject lateinit var swipeCallBack: GroupMemberSwipeCallback
    @Inject lateinit var channelUse: ChannelListUseCase
    @Inject lateinit var memberUsc: GroupActions

    companion object {
        private const val TAG = "GMF"
        /**
         * Menu group id of the context items that onContextItemSelected claims.
         */
        private const val MEMBERS_GROUP_ID = 6
        /**
         * Preference key for the id of the last shown group; -1 means nothing is stored.
         */
        private const val LAST_SEEN_GROUP_ID = "LAST_SEEN_GROUP_ID"
    }

    /**
     * Created enabled, so while it is registered every back press goes to resetGroupView instead
     * of the default back handling.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            resetGroupView()
        }
    }

    /**
     * The flag set here takes effect the next time onPrepareOptionsMenu runs.
     */
    override fun onClearSelection() {
        invalidateOptionsMenuSafely()
        showDeleteIcon = true
        Debugger.i(TAG, "set the action mode on the UI:" + showDeleteIcon)
    }

    /**
     * Replaces the selection with just this entry: selecting A and then B leaves only [B] in
     * members, in the adapter and as the call view model's selected entry.
     */
    override fun onAdded(entry: GroupMemberList.Entry) {
        members.clear()
        members.add(entry)
        membersAdapter.setEntries(members, commonUsc)
        callViewModel.addSelectedEntry(entry, false)
    }

    override fun onAlertCall(member: GroupMemberList.Entry) {
        Debugger.i(TAG, " make an alert call")
        Debugger.i("GRPMVM", "starting an alert call ")
        // The call request is made only if the service is bound and every link in the chain is
        // non-null, but the call detail view is shown either way.
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { callService ->
                Debugger.s("CMUC", " originating an alert call to user " + member.username)
                callService.callManager.requestUserCall(member.userId, member.username)
            }
        }
        callViewModel.updateCallDetailVisibility(true)
    }

    /**
     * Returning false for items outside MEMBERS_GROUP_ID lets the normal menu handling go on to
     * other handlers.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean =
        if (item.groupId == MEMBERS_GROUP_ID) {
            Debugger.i(TAG, "context menu selected in groupMemberList fragment")
            true
        } else false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the framework would not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true)

        activity?.let { activity ->
            activity.addOnBackPressedCallback(this, backPressedCallback)
        } ?: Debugger.w(TAG, "onCreate skip")
    }

    override fun onRemoved(entry: GroupMemberList.Entry) {
        // Removing an entry that is not in the selection changes nothing locally, but it is still
        // passed to removeSelectedEntry.
        if(members.contains(entry)) members.remove(entry)
        // with no selection left, show the full member list again
        if(members.isEmpty()) membersAdapter.setEntries(visibleMembers, commonUsc)

        callViewModel.removeSelectedEntry(entry)
    }

    // Inflate menu for group call options (add/delete group members)
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        Debugger.v(TAG, " menu options in Group Members list fragment")
        // Returning before inflating leaves currentMenu null, so onPrepareOptionsMenu then does
        // nothing.
        if (!isAdded) return

        inflater.inflate(R.menu.member_screen, menu)
        currentMenu = menu

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        grpMemberBinding = SwipeListBinding.inflate(inflater, container, false)

        // With no parent fragment both lateinit view models stay unassigned.
        parentFragment?.let {
            tabViewModel = ViewModelProvider(it, viewModelFactory)[TabViewModel::class.java]
            sharedFragVm = ViewModelProvider(it, viewModelFactory).get(SharedFragmentViewModel::class.java)
        }

        return grpMemberBinding.root
    }

    /**
     * Asks for fresh presence and reopens the current group, then stops the spinner at once
     * instead of waiting for the result.
     */
    override fun onRefresh() {
        groupMembersViewModel.apply {
            requestGroupPresence()
            currentGroup?.let { grpMembersUsc.openGroup(it) }
        }
        grpMemberBinding.refreshLayout.isRefreshing = false
    }

    /**
     * Detaches the adapter, refresh and swipe listeners and the observers added in onViewCreated
     * before unbinding, with super called last.
     */
    override fun onDestroyView() {
        grpMemberBinding.rvGroupMembers.apply {
            CommonUtils.removeDividerDecoration(this)
            membersAdapter.listener = null
        }

        grpMemberBinding.refreshLayout.setOnRefreshListener(null)
        swipeCallBack.listener = null
        super.removeCallObservers()
        sharedFragVm.selectedGroup.removeObservers(viewLifecycleOwner)
        callDetailViewModel.callDetailLiveData.removeObservers(viewLifecycleOwner)
        callViewModel.emergencyCallStarted.removeObservers(viewLifecycleOwner)
        grpMemberBinding.unbind()
        super.onDestroyView()
    }

    // called during top bar menu clicks
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Debugger.i(TAG, "onOptionsItemSelected item=${item.itemId}")
        when(item.itemId) {
            R.id.nav_add_contact_to_group -> {
                // Computed before the assignment below; if the activity had group 3 selected and
                // currentGroup is 5, newFlag is true, and if both are 5 it is false.
                val newFlag = pttActivityViewModel.selectedGroup.value != currentGroup
                pttActivityViewModel.selectedGroup.value = currentGroup
                orientationManager.showState(ViewState.AddContactToGroupViewState.INSTANCE, true, newFlag)
                return true
            }

            R.id.delete_group_members -> {
                // takeIf turns an empty selection into null, so the dialog is shown and nothing is
                // deleted.
                val groupMembers = membersAdapter.groupMembers.takeIf { it.isNotEmpty() }
                if (groupMembers == null) dialogFactory.showNoContactsSelectedDialog()
                else {
                    // Multi-delete mode is switched off before the selected entries are passed on
                    // for deletion.
                    membersAdapter.multiDeleteMode = false
                    onRemoveContacts(groupMembers.toTypedArray())
                }
                return true
            }

            else -> {
                return false
            }
        } // when option select
    } // onOptionSelected

    override fun onPause() {
        super.onPause()
        // Set back to true in onResume and onViewCreated.
        pttActivityViewModel.isActive = false
        commonUsc.canShowChannels()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        if (currentMenu != null) {
            // Example: with FK_ALLOW_LM_GROUPS on, a MEMBER group owned by the configured username
            // shows the item, a MEMBER group owned by someone else hides it, and a PERSONAL group
            // shows it whatever its owner; with the feature off the item is always hidden.
            currentGroup?.let { group ->
                val commonUsc = optionsMenu.commonUsc
                // own private groups and regular groups allow adding contacts
                showAddContactIcon = commonUsc.isFeatureEnabled(FeatureKey.FK_ALLOW_LM_GROUPS)
                    && ((group.groupType == GroupList.GroupType.MEMBER && group.owner == commonUsc.configuration?.username)
                        || group.groupType == GroupList.GroupType.PERSONAL)
                Debugger.i(TAG, " onPrepareOptionsMenu showAddContactIcon=" + showAddContactIcon)
                currentMenu?.findItem(R.id.nav_add_contact_to_group)?.isVisible = showAddContactIcon

                Debugger.i(TAG, " onPrepareOptionsMenu showDeleteIcon=" + showDeleteIcon)
                currentMenu?.findItem(R.id.delete_group_members)?.isVisible = showDeleteIcon
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The tab's errorText is given this screen's title string each time the fragment resumes.
        tabViewModel.errorText.value = getString(R.string.group_members_fragment)
        pttActivityViewModel.isActive = true

    } // fun onResume


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Debugger.i(TAG, "onViewCreated : in Group Members list fragment")
        groupMembersViewModel.registerListeners(true)
        pttActivityViewModel.isActive = true
        vpm.setGroupMembersFlag(true)
        // The adapter must exist before the RecyclerView, the selection observer and the listener
        // calls below use it.
        membersAdapter = GroupMemberAdapter(menuHandler, memberUsc, commonUsc, grpMemberUtilImpl)
        membersAdapter.setHasStableIds(true)
        grpMemberBinding.rvGroupMembers.apply {
            layoutManager = LinearLayoutManager(requireContext())
            CommonUtils.addDividerDecoration(this)
            adapter = membersAdapter
            membersAdapter.notifyDataSetChanged()
            setOnCreateContextMenuListener(this@GroupMembersFragment)
        }
        membersAdapter.selectedMembers.observers.add(this)
        swipeCallBack.listener = this

        grpMemberBinding.refreshLayout.setOnRefreshListener(this)
        membersAdapter.listener = this
        // restore the group that was shown last, then clear the stored id
        val gId = AppUtils.getIntPref(requireContext(), LAST_SEEN_GROUP_ID, -1)
        // -1 is the default for a missing key, so the group is restored only when an id was
        // stored.
        if(gId != -1){
            // A stored id that getGroupByGid can't resolve leaves currentGroup null, and
            // setCurrentGroup is skipped.
            currentGroup= grpListUsc.getGroupByGid(gId)
            currentGroup?.let {grp -> setCurrentGroup(grp) }
            // The key is reset to -1 so the stored group is restored only once.
            context?.let { ctx -> AppUtils.putIntPref(ctx, LAST_SEEN_GROUP_ID, -1) }
                ?: Debugger.i(TAG, "setUpCachedGroupId:ctx is null")
        }

        // Each observer gets this fragment and an integer selector; the same observer class is
        // registered with 0 and 1 on different sources.
        sharedFragVm.selectedGroup.observe(viewLifecycleOwner, GroupObserver(this, 0))
        groupMembersViewModel.groupHeader.observe(viewLifecycleOwner, GroupMembersObserver(this, 0))
        groupMembersViewModel.groupMembers.observe(viewLifecycleOwner, GroupMembersAndCallObserver(this, 0))
        // Whether pull-to-refresh is enabled is decided once, when the view is created.
        grpMemberBinding.refreshLayout.setEnabled(commonUsc.isEnabledForCurrentState())
        callDetailViewModel.callDetailLiveData.observe(viewLifecycleOwner, ListEventObserver(this, 10))
        groupMembersViewModel.callState.observe(viewLifecycleOwner, GroupMembersAndCallObserver(this, 1))
        groupMembersViewModel.listResult.observe(viewLifecycleOwner, GroupMembersStateObserver(this, 0))
        groupMembersViewModel.currentGroupData.observe(viewLifecycleOwner, GroupObserver(this, 1))
        callViewModel.emergencyCallStarted.observe(viewLifecycleOwner, GroupMembersStateObserver(this, 1))
        callViewModel.viewState.observe(viewLifecycleOwner, GroupMembersObserver(this, 1))

        // refresh the shown names whenever a display name changes
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again on return, so
            // events are not handled while it is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                displayNameUseCase.eventFlow.collect { ack: Boolean ->
                    if (ack) {
                        // Posting the current list again makes its observers run again with the
                        // new names.
                        groupMembersViewModel.groupMembers.value?.let { groupMembersViewModel.postMemberList(it) }
                            ?: Debugger.w("GRPMVM", "refreshDisplayNameChange grpMemberList=null")
                        membersAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    } // fun onViewCreated
    /**
     * Acts only when the currentGroup field is already set. The icon background and the channel
     * lookup use that field, while the adapter, the view models and the call selection get the
     * argument; if the field is null, only the select-group prompt is shown.
     */
    fun setCurrentGroup(group: GroupList.Entry){
        currentGroup?.let {tmp ->
            setSelectGroupPromptVisible(false)
            grpMemberBinding.iconView.background = grpMemberUtilImpl.getIconBackground(tmp)
            membersAdapter.selectedGroup = group
            pttActivityViewModel.currentGroup = group
            callViewModel.addSelectedEntry(group, false)
            // A transmit channel is chosen only when FK_SHOW_CHANNELS is usable and a channel is mapped
            // to this group's id.
            if(commonUsc.canShowChannels()){
                // No channel is selected when the channel map has no entry for this group's id.
                channelUse.channelMap[tmp.id]?.let {channel ->
                    channelUse.selectTx(channel, ChannelListUseCase.TxSelectionType.APP, "viewing group member screen for this channel")
                }
            }
            groupMembersViewModel.apply {
                currentGroup = group
                requestGroupPresence()
                onRefresh()
            }
        } ?: setSelectGroupPromptVisible(true)
    }
    /**
     * The deleting message is shown even when no group is set and nothing is deleted.
     */
    override fun onRemoveContacts(groupMembers: Array<GroupMemberList.Entry>) {
        showMessage(getString(R.string.deleting_contacts), 0)
        currentGroup?.let {
            Debugger.i("GRPMVM", "deleting contact from group entry")
            groupMembersViewModel.grpMembersUsc.deleteContacts(it , groupMembers)
        }

    }

    /**
     * Clears the selection, the visible list and the call view model's selected group, hides the
     * footer, posts an empty member list and sets the call group id to -1, which leaves the screen
     * as if no group had been opened.
     */
    fun resetGroupView(){
        inCallScreenNav.backOutMemberScreen(true)
        showDeleteIcon = false
        members.clear()
        visibleMembers.clear()
        currentGroup?.let {callViewModel.removeSelectedEntry(it)}
        CommonUtils.setVisibleOrGone(grpMemberBinding.footerView, false)
        groupMembersViewModel.groupMembers.postValue(arrayListOf())
        vpm.setGroupMembersFlag(false)
        callViewModel.setCallGroupId(-1)
    }

    /** Shows or hides the select-group prompt. */
    private fun setSelectGroupPromptVisible(prompt: Boolean){
        with(grpMemberBinding.footerView){
            CommonUtils.setVisibleOrGone(this, prompt)
            text = getString(R.string.select_group)
        }
    }

    /**
     * Empty bodies that meet the SwipeLeftListener and Observer2 contracts; swipes and clear
     * events have no effect here.
     */
    override fun onSwipedLeft() { }
    override fun onCleared() { }

}
