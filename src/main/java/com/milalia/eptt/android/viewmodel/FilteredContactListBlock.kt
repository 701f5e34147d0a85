/*
 * Emits the filtered items for one contact list into the liveData scope behind
 * filteredContactList.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveDataScope
import com.milalia.eptt.core.common.ContactList
import app.callevent.ChatContactItem

internal suspend fun filteredContactListBlock(scope: LiveDataScope<ArrayList<ChatContactItem>>, model: ContactListViewModel, it: ContactList) {
    scope.emit(model.contactListUseCase.filterContacts(it))
}
