/*
 * Turns search results from the list-manager event stream into one-shot LiveData updates, and
 * passes search, add and sync requests to the chat service's list controller. Two coroutines in
 * viewModelScope collect the ESChat and list-manager event flows until the view model is cleared,
 * and only search results are acted on. searchType is set by searchGroups and cleared by
 * addContact. It decides where an empty result goes, because an empty result has no entries to
 * classify.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.call3.ChatService
import app.listmanagement.AddGroupTask
import app.observers.BaseViewModel
import app.ui2.SingleLiveEvent
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.ListManagementResponse.LmEntry
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.launch

class ListManagerViewModel(
    private val listManagerUseCase: ChatService,
    private val eschatEventListener: ESChatEventListener,
    private val listManagerEventListener: ListManagerEventListener
) : BaseViewModel() {
    val contactList = MutableLiveData<List<ContactList.Entry>>()

    val groupResults = SingleLiveEvent<Array<LmEntry>?>()
    val contactResults = SingleLiveEvent<Array<LmEntry>?>()

    /** A search result chosen to be added to the lists. */
    val entryAdded = SingleLiveEvent<LmEntry>()

    /**
     * Read only when a search result arrives with no entries. It is public and mutable, so callers
     * can also set it directly.
     */
    var searchType = SearchType.UNKNOWN

    init {
        // Each flow gets its own coroutine, so a slow collector on one stream does not hold up the
        // other.
        viewModelScope.launch {
            eschatEventListener.events.collect {
                Debugger.v("LMVM", "onESChatEvent event=$it")
                when (it) {
                    is ESChatEvent.SetConfigEvent -> {}

                    else -> {}
                }
            }
        }
        viewModelScope.launch {
            listManagerEventListener.events.collect {
                Debugger.v("LMVM", "onListManagerEvent event=$it")
                when (it) {
                    is ListManagerEvent.SearchResultsEvent -> {
                        val totalResults = it.totalResults
                        val lmEntries = it.entries
                        // A null or empty entries array skips classification and falls to the
                        // searchType routing below.
                        if (!lmEntries.isNullOrEmpty()) {
                            // Entries with both a first and a last name are contacts, otherwise groups
                            val hasContact = lmEntries.any { entry ->
                                val firstname = entry.first
                                val lastname = entry.last
                                !firstname.isNullOrBlank() && !lastname.isNullOrBlank()
                            }
                            if (hasContact) {
                                Debugger.s("LMVM", "CONTACT searchResults totalResults=$totalResults")
                                contactResults.postValue(lmEntries)
                            } else {
                                Debugger.s("LMVM", "GROUP searchResults totalResults=$totalResults")
                                groupResults.postValue(lmEntries)
                            }
                        } else {
                            Debugger.i("LMVM", "${searchType.name} searchResults are empty totalResults=$totalResults")
                            // With UNKNOWN, for example after addContact, the empty result is
                            // logged and then dropped, so no observer hears about it.
                            when (searchType) {
                                SearchType.UNKNOWN -> {}
                                SearchType.CONTACT -> contactResults.postValue(lmEntries)
                                SearchType.GROUP -> groupResults.postValue(lmEntries)
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    fun searchGroups(constraints: String) {
        // searchType becomes GROUP even when the search is not sent, so a later empty result still
        // goes to groupResults.
        searchType = SearchType.GROUP
        val listController = listManagerUseCase.listController()
        // The constraints are trimmed before checking and sending, so "  ab " is sent as "ab" and
        // "   " sends nothing.
        if (listController != null && constraints.trim().isNotEmpty()) {
            listController.sendStatus(true, constraints.trim())
        }
    }

    /**
     * Returns Unit whenever a controller exists, whether the task was posted or a failure was
     * reported. It returns null only when there is no controller, so the caller can tell whether
     * the request reached the controller.
     */
    fun addListEntry(entry: LmEntry): Unit? {
        var result: Unit? = null
        val listManager = listManagerUseCase.listController()
        if (listManager != null) {
            val listManagement = listManager.service.coreSession.listManager
            if (listManagement != null) {
                listManagement.requestFactory.post(AddGroupTask(listManagement, entry))
            } else {
                // With no list manager in the core session, the failure goes to the controller's
                // error reporter with code 17 and no detail.
                listManager.errorReporter.onFailure(17, null)
            }
            result = Unit
        }
        return result
    }

    /** True once getContacts has run for this view model. */
    var hasBeenQueried = false

    /** Asks the core to fetch the lists again; runs once per view model from the contact screen. */
    fun getContacts() {
        // The flag is set before the lookup, so it is true even when no controller or session
        // exists and nothing is posted.
        hasBeenQueried = true
        // the same sync request CoreFacade.startSync() posts to the core session
        listManagerUseCase.listController()?.service?.coreSession?.let { session ->
            session.eventQueue.post(session.EventTask())
        }
    }

    /** Sends the chosen search result to the list manager as a new contact. */
    fun addContact(entry: LmEntry) {
        // Clears the search mode so that later empty results are no longer routed to either
        // results stream.
        searchType = SearchType.UNKNOWN
        listManagerUseCase.listController()?.sendListEntry(entry)
    }

    companion object {
        enum class SearchType {
            UNKNOWN,
            CONTACT,
            GROUP
        }
    }
}
