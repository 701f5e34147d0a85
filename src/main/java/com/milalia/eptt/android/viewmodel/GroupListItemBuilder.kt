package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveDataScope
import app.callevent.ChatGroupItem
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.core.common.GroupList

/**
 * Builds the display items from a clone of groupList and emits one list per call. Each
 * space-separated filter term matches case-insensitively on name, owner, customer or department
 * name. Results are the union across terms.
 */
internal suspend fun LiveDataScope<ArrayList<ChatGroupItem>>.rebuildChatGroupItems(viewModel: GroupListViewModel, groupList: GroupList) {
    val fs = viewModel.groupFilterUseCase
    val outList = groupList.clone()

    val groupItems = arrayListOf<ChatGroupItem>()

    // Update our list
    if (outList.entryCount > 0) {
        outList.entries.forEach { e ->
            val cge = ChatGroupItem(e as GroupList.Entry)
            groupItems.add(cge)
        }
    }

    /* Update visibility based on search text */
    val text = fs.brushedKey
    // A null or blank filter skips matching, leaving only the canInitiate pass.
    if (text != null && text.isNotBlank()) {
        // split(" ") on "a  b" yields "a", "" and "b". An empty term is contained in every name,
        // so empty terms are dropped.
        val textParts = text.split(" ").filter { it.isNotEmpty() }
        val textFound = arrayListOf<ChatGroupItem>()
        textParts.forEach { filter ->
            val items = groupItems.filter { entry ->
                entry.groupEntry.name.contains(filter, true)
                entry.groupEntry.getName().contains(filter, true) ||
                    entry.groupEntry.owner.contains(filter, true) ||
                    entry.groupEntry.customer?.contains(filter, true) ?: false
            }

            textFound += items

            // Now get the departments list and match by name too
            val coreGroupList = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.groups else null
            val departments = coreGroupList?.departmentList?.departments
            if (departments != null) {
                val deptMatched = departments.filter { department -> department.name.contains(filter, true) }

                // Find the groups which are subscribed in this dept
                deptMatched.forEach { dept ->
                    val deptGroupList = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.groups else null
                    val gids = deptGroupList?.getEntriesUnderDepartment(dept.dId)?.map { it.id }

                    val groupsInDept = if (gids != null) {
                        groupItems.filter { cge -> gids.contains(cge.groupEntry.id) }
                    } else {
                        null
                    }
                    // textFound may hold duplicates; it is only used for membership checks.
                    textFound += groupsInDept ?: listOf()
                }
            }
        }

        // Matched items end with isMatch false and unmatched ones with true, the same value given
        // to non-initiable items below.
        val newGroupsFound = groupItems.filter { cge -> cge in textFound }
        newGroupsFound.forEach {
            it.filteredOut = false
        }

        val groupsNotFound = groupItems.filter { cge -> cge !in textFound }
        groupsNotFound.forEach {
            it.filteredOut = true
        }

        // Inject filtered groups if needed
        if (!fs.groupEntries.isEmpty() && fs.pendingPulsePending) {
            groupItems.add(ChatGroupItem(fs.divider, false, true, 0))
            fs.groupEntries.forEach { entry ->
                groupItems.add(ChatGroupItem(entry, true, false, 0))
            }
        }
    }

    /* Finally, mark everything which can't be initiated */
    val notInitiable = groupItems.filterNot { it.groupEntry.canInitiate }
    notInitiable.forEach { e -> e.filteredOut = true }

    emit(groupItems)
}
