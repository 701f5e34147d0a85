/*
 * Applies chat-core events to GroupMembersViewModel. Group-list updates refresh the current
 * group's entry, member-list updates rebuild the header text and the sorted member list, errors
 * become UI error state, and signing out clears the cached members. Member-list handling needs the
 * model's currentGroup to be set first; without it only a warning is logged.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.ErrorCode
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import app.dynamite.ContactNameFormatter
import kotlinx.coroutines.flow.FlowCollector
import app.viewmodel.GroupDesc

class ESChatEventCollector(private val model: GroupMembersViewModel) : FlowCollector<ESChatEvent> {

  override suspend fun emit(value: ESChatEvent) {
    when (value) {
      is ESChatEvent.ListDataEvent -> {
        val list = value.list
        if (list is GroupList) {
          // The entry is looked up by the current group's id, and null is posted when no current
          // group is set, so observers must accept a null entry.
          model.currentGroupData.postValue(model.currentGroup?.let { list.getEntryByGid(it.id) })
        } else if (list is GroupMemberList) {
          val cGroup = model.currentGroup
          var groupUpdatedOrEmpty = false
          // The header fields are written before the entries are collected, so groupHeader is
          // posted even when every slot is empty.
          cGroup?.let { group ->
            val memberlist = list.let {
              ArrayList<GroupMemberList.Entry>().apply {
                // The title is the display name plus the member count (filled slots), so 3
                // members give "Name (3)". memberCount keeps it for later header updates.
                model.groupName = "${(ContactNameFormatter.getDisplayName(group))} (${it.entryCount})"
                model.memberCount = it.entryCount
                model.groupPresence = model.grpMemberUtil.getGroupPresence(group) ?: ""
                model.groupHeader.postValue(GroupDesc(model.groupName, model.groupPresence))
                // Slots are indexed by member id, so unused ones are null and are skipped.
                for (i in it.entries.indices) it.getEntry(i)?.let { entry -> add(entry) }
              }
            }
            // postMemberList sorts the collected entries and also posts whether the list is empty.
            model.postMemberList(memberlist)
            Debugger.s("GRPMVM", "group name=" + list.name)
            groupUpdatedOrEmpty = true
          }
          if (!groupUpdatedOrEmpty) Debugger.w(
            "GRPMVM",
            "processMemberList currentGroup=null"
          )
        }
      }
      is ESChatEvent.ErrorEvent -> {
        Debugger.i("GRPMVM", "error e=" + ErrorCode.getName(value.error) + " (" + value.error + ") x=" + value.extra)
        // The raw error code is posted here, whereas list-manager errors are first mapped to a
        // string resource.
        model.postError(value.error)
      }

      is ESChatEvent.SessionStateEvent -> {
         if (value.state == SessionState.SIGNING_OUT) {
          Debugger.i("GRPMVM", "deregistering, clear cached group Member list")
          // Only the member list is cleared; the header, group name and member count keep their
          // last values.
          model.groupMembers.postValue(ArrayList())
        }
      }

      else -> Unit
    }
  }
}
