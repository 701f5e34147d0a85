package com.milalia.eptt.android.domain

import app.call3.ContactComparator
import app.call3.ContactListView
import app.call3.ContactListView.ContactListViewCallback
import app.callevent.ChatContactItem
import app.layout.AppUtils
import app.audio3.AbstractEventBase
import app.listmanagement.DeleteContactsTask
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.DepartmentList
import com.milalia.eptt.core.common.DndState
import com.milalia.eptt.core.common.List
import com.milalia.eptt.core.common.ListManagementResponse
import com.milalia.eptt.core.common.Presence
import com.milalia.eptt.jcommon.Debugger
import java.util.ArrayList
import java.util.HashSet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Holds the filter string, filter type and search results behind ContactListView, and relays SDK
 * contact lists through a shared flow.
 */
class ContactListUseCase(private val eventListener: ESChatEventListener) : CoroutineScope, ContactListView {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default


    private var filterString: String? = null


    // Java accessors of ContactListView: a Kotlin property can't override them
    private var currentFilterType = FilterType.ALL_CONTACTS

    override fun getFilterType(): FilterType = currentFilterType

    override fun setFilterType(filterType: FilterType) {
        currentFilterType = filterType
    }

    private val dividerItem: ChatContactItem
    private var searchResults: ArrayList<ChatContactItem> = arrayListOf()

    /**
     * The flow has no replay and an extra buffer of 7. A list emitted while nobody is subscribed
     * is not kept for later collectors.
     */
    private val contactListFlow = MutableSharedFlow<ContactList>(0, 7)


    init {
        val divider = ContactList.Entry().apply {
            username = "--DIVIDER"
            id = -1
        }
        // This single divider instance is reused every time a filtered list gets search results
        // appended.
        dividerItem = ChatContactItem(divider, false, true)

        // forward every new contact list from the SDK events to the contacts flow
        launch {
            // This collection runs for the lifetime of the scope; events that are not a
            // ContactList are ignored.
            eventListener.events.collect { event ->
                when (event) {
                    is ESChatEvent.ListDataEvent -> (event.list as? ContactList)?.let {
                        Debugger.i(LOG_TAG, "new contact list size=${it.entryCount} count=${contactListFlow.subscriptionCount.value}")
                        contactListFlow.emit(it)
                    }
                    else -> Unit
                }
            }
        }
    }

    override fun cancelSearchTimer() {
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.run {
                timerScheduler.cancel(searchTimer)
            }
        }
    }

    /**
     * This filtering is a two step approach.
     * Step 1 is the filtering done on the master contact list based on the given filter string.
     * Step 2 appends the results of the contact search to the filtered list,
     * separated by a divider.
     *
     * @param contactList the complete unfiltered contact list
     * @return the filtered list to hand to the view for display
     */
    override fun filterContacts(contactList: ContactList): ArrayList<ChatContactItem> {
        var entry: ContactList.Entry
        Debugger.v(LOG_TAG, "filter")

        val displayList: List = contactList.clone()

        var chatContactItems = ArrayList<ChatContactItem>()
        val entryCount = displayList.entryCount
        if (entryCount > 0) {
            for (entry1 in displayList.entries) {
                chatContactItems.add(ChatContactItem(entry1 as ContactList.Entry, false, false))
            }
        }

        val filterStringIn = this.filterString
        // setSearchString and setFilterString store "" rather than null, so this branch also runs
        // for an empty filter. split then yields one empty word, which every non-null field
        // contains.
        if (filterStringIn != null) {
            Debugger.s(LOG_TAG, "filterContactForString filterStringIn=$filterStringIn entries.size=${chatContactItems.size}")

            // Put in set to get unique entries
            val filteredEntries: MutableSet<ChatContactItem> = HashSet(chatContactItems)

            //break the string at the spaces
            val filterStrings = filterStringIn.split(" ")

            val departments = HashSet<ChatContactItem>()
            val remaining: MutableSet<ChatContactItem> = HashSet(filteredEntries)
            var passedFilter: MutableList<ChatContactItem>
            // Each word is matched against every entry in filteredEntries, and each pass rewrites
            // filteredOut on all of them, keeping only entries that matched every word so far.
            for (s in filterStrings) {
                Debugger.v(LOG_TAG, "filterOnConstraint filterType=$currentFilterType")
                departments.clear()
                passedFilter = ArrayList()
                for (contact in filteredEntries) {
                    if (matchesFilter(contact.contactEntry)) {
                        passedFilter.add(contact)
                    }
                }

                //now see if any of the text fields contains the string
                val validEntries = ArrayList<ChatContactItem>()
                var sa: Array<String?>
                for (c in passedFilter) {
                    entry = c.contactEntry
                    sa = arrayOf(entry.firstName, entry.username, entry.lastName, entry.phoneNumber, entry.emailAddress, entry.customer)
                    // A word matches on a case-insensitive substring of any of the six fields, and
                    // null fields are skipped. For example, "ann" matches firstName "Joanne".
                    if (sa.any { it != null && it.contains(s, ignoreCase = true) }) // at least one field has it, good enough
                        validEntries.add(c)
                }
                departments.addAll(validEntries)

                val contactList = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.contacts else null
                if (contactList != null) {
                    val departmentList = contactList.departmentList
                    if (departmentList != null) {
                        val deptList: Array<DepartmentList.Department>? = departmentList.departments
                        if (deptList != null) {
                            //get the dept arrays for this string
                            val matchDepartments = ArrayList<DepartmentList.Department>()
                            for (dept in deptList) {
                                val captionName: String = dept.name
                                // A department whose name contains the word pulls in its members
                                // that pass matchesFilter, even when none of their own fields
                                // contain the word.
                                if (captionName.contains(s, ignoreCase = true)) matchDepartments.add(dept)
                            }

                            for (department in matchDepartments) {
                                val departmentId: Int = department.dId
                                //now get the contacts from this uid and do a "contains"
                                val deptEntries = run {
                                    val contacts: ContactList? = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.contacts else null
                                    contacts?.getEntriesUnderDepartment(departmentId)
                                }
                                if (deptEntries != null) {
                                    val matchUsernames = ArrayList<ContactList.Entry>()
                                    for (contactEntry in deptEntries) {
                                        if (matchesFilter(contactEntry)) matchUsernames.add(contactEntry)
                                    }

                                    val matchUids = ArrayList<Int>(matchUsernames.size)
                                    for (names in matchUsernames) {
                                        matchUids.add(names.id)
                                    }

                                    val dms = ArrayList<ChatContactItem>()
                                    for (deptEntry in filteredEntries) {
                                        // Only items already in filteredEntries are kept, so
                                        // department members missing from the passed-in list are
                                        // never added here.
                                        if (matchUids.contains(deptEntry.contactEntry.id)) dms.add(deptEntry)
                                    }
                                    departments.addAll(dms)
                                }
                            }
                        }
                    }
                }


                remaining.retainAll(departments)
                departments.retainAll(remaining)

                val qq: MutableList<ChatContactItem> = ArrayList() // Contacts to keep
                for (c in filteredEntries) {
                    if (departments.contains(c)) {
                        qq.add(c)
                    }
                }

                // Set keepers as unfiltered...
                for (q in qq) {
                    q.filteredOut = false
                }

                // Set all other contacts as filtered...
                val filteredOut: MutableList<ChatContactItem> = ArrayList()
                for (d in filteredEntries) {
                    if (!departments.contains(d)) {
                        filteredOut.add(d)
                    }
                }

                for (filtered in filteredOut) {
                    filtered.filteredOut = true
                }
            }
            chatContactItems.clear()
            chatContactItems.addAll(filteredEntries)
            sortList(chatContactItems)

            //add in the divider and the search results if they exist
            if (filterStringIn.isNotEmpty()) {
                if (searchResults.isNotEmpty()) {
                    if (localMatchesAllowed) {
                        chatContactItems.add(dividerItem)
                        chatContactItems.addAll(searchResults)
                    }
                }
            }
        } // end if

        else {
            sortList(chatContactItems)
        }

        return chatContactItems
    }

    override fun queryFilter(filter: String?, searchDelay: Long, allowLocalMatches: Boolean) {
        Debugger.s(LOG_TAG, "queryFilter filter=$filter allowLM=$allowLocalMatches")

        setSearchString(filter)

        // Any pending search is cancelled before a new one may be scheduled, so at most one task
        // is waiting at a time.
        if (searchTimer != null) cancelSearchTimer()

        Debugger.s(LOG_TAG, "search searchString=$filterString allowLM=$allowLocalMatches")

        filterString?.let { filterString ->
            if (filterString.isNotEmpty() && (filterString.length > 2 || searchDelay == 0L) && allowLocalMatches) {
                ContactSearchTask(filterString).also {
                    searchTimer = it
                    if (ESChatServiceConnection.bound) {
                        ESChatServiceConnection.coreManager?.service?.coreManager?.timerScheduler?.postDelayed(it, searchDelay)
                    }
                }
            } else {
                // no delayed search: hand the string straight to the listener
                listener?.onSearchText(filterString)
            }
        }

        // The stored flag is updated after scheduling. The condition above uses the parameter,
        // while filterContacts reads this field.
        this.localMatchesAllowed = allowLocalMatches
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Removes the given entry from the searchResults member list
     *
     * @param contact to remove from the current search result list
     */
    override fun removeSearchResult(contact: ContactList.Entry) {
        val newSearchResults = ArrayList<ChatContactItem>()
        for (item in searchResults) {
            if (item.contactEntry.id != contact.id) {
                newSearchResults.add(item)
            }
        }
        // Every search result whose id matches is dropped, not only the first.
        searchResults = ArrayList(newSearchResults)
    }

    override fun onContactSearchResults(searches: ArrayList<ListManagementResponse.LmEntry>) {
        Debugger.i(LOG_TAG, "observeContactSearchResults searchResults.size=${searches.size}")

        // clean out old ones
        setSearchString(filterString)

        // copy over incoming search results
        for (lm in searches) {
            val result = ContactList.Entry().also {
                it.firstName = lm.first
                it.lastName = lm.last
                it.username = lm.name
                it.id = lm.id
            }
            searchResults.add(ChatContactItem(result, true, false))
        }
    }

    override fun getContactList(): ContactList? = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.contacts else null

    override fun setFavoriteContact(contact: ContactList.Entry, state: Boolean) {
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                Debugger.s(LOG_TAG, "setFavoriteContact name=${contact.username}, state=$state")
                core.callSession?.setContactFlag(contact, state)
            }
        }
    }

    override fun removeContacts(members: Array<ContactList.Entry>) {
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.callSession?.let { session ->
                val listManager = session.service.coreSession.listManager
                if (listManager != null) {
                    listManager.requestFactory.post(DeleteContactsTask(listManager, members))
                } else {
                    // no list manager available: report error code 17
                    session.errorReporter.onFailure(17, null)
                }
            }
        }
    }

    override fun getEntryByUid(userId: Int): ContactList.Entry? = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager?.contacts?.getEntryByUid(userId) else null

    /**
     * Stores the trimmed filter string, or an empty string when none is given.
     *
     * @param filterString
     */
    override fun setFilterString(filterString: String?) {
        // A null, empty or whitespace-only string is stored as "".
        val keeper = if (filterString.isNullOrEmpty()) "" else filterString.trim()
        // This logs the old value, because the new one has not been assigned yet.
        Debugger.s(LOG_TAG, "setting filterString=${this.filterString}")
        this.filterString = keeper
    }

    /**
     * Stores the trimmed search string as the filter string and clears the
     * previous search results.
     *
     * @param streamSearchString
     */
    fun setSearchString(streamSearchString: String?) {
        val keeper = if (streamSearchString.isNullOrEmpty()) null else streamSearchString.trim()
        Debugger.s(LOG_TAG, "setting filterString=$filterString")
        filterString = keeper?.toString() ?: "" // empty string should not be searching
        searchResults.clear()
    }


    /**
     * Performs custom filtering on a ContactEntry returning true if the ContactEntry
     * matches the filter.
     *
     * @return true if the ContactEntry matches the current FilterType
     */
    fun matchesFilter(entry: ContactList.Entry): Boolean {
        var passedFilter = true

        // RADIO_CONTACTS and STANDARD_CONTACTS split entries by network type into two disjoint
        // sets. ALL_CONTACTS and any other type let every entry pass.
        when (currentFilterType) {
            FilterType.RADIO_CONTACTS -> {
                val hasNetwork = AppUtils.hasNetworkType(entry)
                passedFilter = hasNetwork
            }

            FilterType.STANDARD_CONTACTS -> passedFilter = !AppUtils.hasNetworkType(entry)

            else -> Unit
        }

        return passedFilter
    }

    /**
     * Passes a DND state for the contact entry to the core service.
     *
     * @param contactEntry
     * @return Unit when the state was passed on, null when the service is not available
     */
    fun setDoNotDisturb(contactEntry: ContactList.Entry): Unit? {
        if (ESChatServiceConnection.bound) {
            // Returns null when the service is unbound or has no core, and Unit only once the
            // state has been passed on.
            val core = ESChatServiceConnection.coreManager?.service?.coreManager ?: return null
            core.onDndStateChanged(DndState(contactEntry, false))
            return Unit
        }
        return null
    }

    /**
     * Given a list of ChatContactItems sort them based on the presence state and type of contact.
     * Wrap the call in synchronization just to be safe.
     */
    fun sortList(contacts: ArrayList<ChatContactItem>) {
        try {
            // The lock only excludes other code that synchronizes on the same list. A failure in
            // the comparator is logged and the list is left in whatever order it has.
            synchronized(contacts) { contacts.sortWith(ContactComparator(this)) }
        } catch (e: Exception) {
            Debugger.e(LOG_TAG, "sortList failed listSize=${contacts.size}", e)
        }
    }

    var searchTimer: ContactSearchTask? = null

    /** The list's ordering options; none set keeps favorites unsorted (ContactComparator). */
    @JvmField
    var listOptions: ContactListView.Options? = null

    override fun getFilterString(): String? = filterString

    private var localMatchesAllowed = false

    override fun getAllowLocalMatches(): Boolean = localMatchesAllowed

    override fun setAllowLocalMatches(allowLocalMatches: Boolean) {
        localMatchesAllowed = allowLocalMatches
    }

    private var enabled = false
    override fun getContactsFlow(): SharedFlow<ContactList> = contactListFlow

    override fun isEnabled(): Boolean = enabled

    private var listener: ContactListViewCallback? = null

    override fun setListener(listener: ContactListViewCallback?) {
        this.listener = listener
    }


    /**
     * On expiry this passes the string captured when the task was created, not the current
     * filterString.
     */
    inner class ContactSearchTask(var searchString: String?) : AbstractEventBase() {
        override fun expired() {
            Debugger.s(LOG_TAG, "ContactSearchTimerTask expired. filterString=$searchString")
            this.searchString?.run {
                listener?.onSearchText(this)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "CLUC" // ContactListUseCase

        @JvmStatic
        fun hasVisiblePresence(entry: ContactList.Entry): Boolean {
            var hasVis = true
            entry.presence.let { state ->
                hasVis = state != Presence.SIGNED_OUT && state != Presence.UNAVAILABLE || !entry.hasPresence
            }
            return hasVis
        }
    }
}
