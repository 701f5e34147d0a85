/*
 * Forwards each collected contact list to the view model's emitList, which sets the list on the
 * main dispatcher.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.core.common.ContactList
import kotlinx.coroutines.flow.FlowCollector

internal class ContactListEmitter(private val viewModel: ContactListViewModel) : FlowCollector<ContactList> {
    override suspend fun emit(value: ContactList) {
        viewModel.emitList(value)
    }
}
