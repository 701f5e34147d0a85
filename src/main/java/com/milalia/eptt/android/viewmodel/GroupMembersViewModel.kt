/*
 * Holds the group-members screen state for the UI: the member list, the group header, the list
 * result and the call state. It collects the call, list-manager and chat-core event streams
 * through three collectors, and these write back into its LiveData and plain fields. The
 * collectors start in init and are cancelled in onCleared, both through registerListeners.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callevent.InCallScreenState
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.core.common.Presence
import com.milalia.eptt.jcommon.Debugger
import app.groups.GroupActions
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import zennonor.CallManagerEventSource
import zennonor.ChatEventSource
import zennonor.ListManagerEventSource
import app.member.GroupMemberUtil
import app.ui2.SingleLiveEvent
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListView
import app.viewmodel.GroupDesc
import app.viewmodel.GroupMemberComparator
import app.viewmodel.UiState

class GroupMembersViewModel constructor(
  val grpMembersUsc: GroupActions,
  private val callMngUsc: CalleeCallController,
  internal val grpMemberUtil: GroupMemberUtil,
  private val commonUsc: CoreFacade,
  private val grpListUsc: GroupListView,
  private val eschatEventListener: ChatEventSource,
  private val listManagerEventListener: ListManagerEventSource,
  private val callManagerEventListener: CallManagerEventSource
) : ViewModel() {

  /**
   * Read by the collectors; while it is null, member-list events only log a warning and
   * requestGroupPresence does nothing.
   */
  var currentGroup: GroupList.Entry? = null
  /**
   * Set from the member-list entry count and lowered by one on each successful list-management
   * result.
   */
  var memberCount = 0
  var groupName: String = ""

  var groupPresence: String = ""

  val groupMembers: MutableLiveData<ArrayList<GroupMemberList.Entry>> = MutableLiveData()
  private val defaultGroupName = MutableLiveData<String>()
  /**
   * Carries whether the last posted member list was empty, an error code, or an empty state after
   * a successful list-management result.
   */
  val listResult: SingleLiveEvent<UiState> = SingleLiveEvent()
  val currentGroupData: MutableLiveData<GroupList.Entry> = MutableLiveData()
  val groupHeader: MutableLiveData<GroupDesc> = MutableLiveData()
  // coroutine stuff
  private var registered = false
  /**
   * Holds the three collector jobs so they can be cancelled together.
   */
  private val jobs = HashSet<Job>()
  val callState: SingleLiveEvent<InCallScreenState> = SingleLiveEvent()

  init {
    Debugger.i("GRPMVM", "init")
    registerListeners(true)
    val defaultGroup = GroupList.Entry()
    defaultGroup.name = "Group A"
    defaultGroupName.postValue("Group A")
  }

  override fun onCleared() {
    Debugger.i("GRPMVM", "onCleared")
    registerListeners(false)
    super.onCleared()
  }


  /**
   * Called by ListManagerEventCollector after each successful result, so the current group is
   * opened again through GroupActions.
   */
  fun requestGroupPresence() {
    currentGroup ?.let { grp ->
      Debugger.s("GRPMVM", "getGroupPresence group=" + grp.name)
      grpMembersUsc.openGroup(grp)
    }
  }

  fun registerListeners(registerListener: Boolean) {
    Debugger.i("GRPMVM", "registerListener $registerListener")
    // launch handler for   callState
    if (registerListener && !registered) {
      jobs.add(viewModelScope.launch {
        callManagerEventListener.events().collect(CallEventCollector(this@GroupMembersViewModel))
      })
      jobs.add(viewModelScope.launch {
        listManagerEventListener.events().collect(ListManagerEventCollector(this@GroupMembersViewModel))
      })
      jobs.add(viewModelScope.launch {
        Debugger.i("EVL", "collect GRPMVM")
        eschatEventListener.events().collect(ESChatEventCollector(this@GroupMembersViewModel))
      })
      registered = true
    } else if (!registerListener && registered) {
      Debugger.i("GRPMVM", "unregister ")
      jobs.forEach { it.cancel() }
      jobs.clear()
      registered = false
    }
  }

  fun postMemberList(list: ArrayList<GroupMemberList.Entry>) {

    // Entries are sorted before the empty check, and listResult is posted before the list itself.
    val memberlist = list.sortedWith(GroupMemberComparator.INSTANCE)
    val isPostedListEmpty = memberlist.isEmpty()
    listResult.postValue(UiState.BoolState(isPostedListEmpty))
    // sortedWith returns a plain List, so it is copied into an ArrayList to match the type of
    // groupMembers.
    val mList = ArrayList<GroupMemberList.Entry>()
    memberlist.toCollection(mList)
    groupMembers.postValue(mList)
  }

  fun postError(errorCode: Int) {
    listResult.postValue(UiState.ErrorState(errorCode))
  }


  /**
   * UNAVAILABLE and SIGNED_OUT count as offline. Any other value, including unknown ones, counts
   * as online.
   */
  companion object {
  @JvmStatic
  fun isMemberOnline(GroupMemberListEntry: GroupMemberList.Entry): Boolean {
    return (GroupMemberListEntry.presence != Presence.SIGNED_OUT &&
      GroupMemberListEntry.presence != Presence.UNAVAILABLE)
  }
  }
}
