/*
 * Turns group-member list events into the list of contacts that can still be added to the group,
 * kept on the shared AddContactToGroupViewModel. For each list event carrying a GroupMemberList,
 * it rebuilds the view model's member id and contact id collections and subtracts members from
 * contacts. It then resolves the remaining ids to ChatContactItem entries, sorts them and posts
 * them to groupMembersData. Other events and other list types change nothing, and
 * GroupMemberListObserver feeds it by collecting the event listener's flow.
 */
package com.milalia.eptt.android.viewmodel

import app.callevent.ChatContactItem
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupMemberList
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.flow.FlowCollector

class GroupMemberListCollector<T>(
    private val viewModel: AddContactToGroupViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every emitted value must be an ESChatEvent; any other type makes this cast throw
        // ClassCastException.
        val event = value as ESChatEvent
        when (event) {
            is ESChatEvent.ListDataEvent -> {
                // ignore other types of lists
                val groupList = event.list as? GroupMemberList ?: return
                with(viewModel) {
                    selectedContactIds.clear()
                    groupList.entries.forEachIndexed { idx, entry ->
                        selectedContactIds.add(groupList.getEntry(idx).userId)
                    }

                    addedContactIds.clear()
                    contacts.forEach {
                        addedContactIds.add((it as ContactList.Entry).id)
                    }

                    // only filter when both id lists have entries
                    if (!addedContactIds.isEmpty() && !selectedContactIds.isEmpty()) {
                        // The contacts that are not yet members remain, in contact order: these
                        // are the ones the screen can add. Contacts [1,2,3] and members [3,1]
                        // give [2].
                        val filter = addedContactIds.subtract(selectedContactIds)
                        Debugger.i(
                            "ACGPVM",
                            "emitGroupMemberList filter size=" + filter.size
                        )
                        // Reached only when both id collections are non-empty; otherwise
                        // groupMembersData keeps its last posted list even though the id
                        // collections above were already rebuilt.
                        groupMembers.clear()
                        filter.forEach {
                            // Ids with no matching contact entry are skipped, so the posted list
                            // can be shorter than filter.
                            contactUseCase.getEntryByUid(it)?.let { contact ->
                                groupMembers.add(ChatContactItem(contact))
                            }
                        }
                        contactUseCase.sortList(groupMembers)
                        // drop duplicates while keeping the order
                        groupMembersData.postValue(
                            LinkedHashSet(groupMembers).toList().toCollection(ArrayList())
                        )
                    }
                }
            }
        }
    }
}
