/*
 * Sends every ESChat event from the view model's listener to GroupMemberListCollector, suspending
 * while collecting.
 */
package com.milalia.eptt.android.viewmodel

class GroupMemberListObserver(private val viewModel: AddContactToGroupViewModel) {
    suspend fun observe() {
        viewModel.eschatEventListener.events.collect(GroupMemberListCollector(viewModel))
    }
}
