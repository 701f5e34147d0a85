/*
 * Maps a ContactList that arrives as an untyped input to a LiveData of ChatContactItem lists,
 * leaving the filtering and emitting to filteredContactListBlock together with the contact list
 * view model.
 */
package com.milalia.eptt.android.viewmodel

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.milalia.eptt.core.common.ContactList
import app.callevent.ChatContactItem
import com.milalia.eptt.jcommon.Debugger

class FilteredContactListMapper(val viewModel: ContactListViewModel) : Function<Any?, Any?> {

    override fun apply(input: Any?): LiveData<ArrayList<ChatContactItem>> {
        // A non-null input of any other type throws ClassCastException here.
        input as ContactList?
        Debugger.i("COLVM", "emit filteredContactList entryCount=${input?.entryCount}")

        return liveData {
            // the block needs a list, so a null one emits nothing
            if (input != null) filteredContactListBlock(this, viewModel, input)
        }
    }
}
