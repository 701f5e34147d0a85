/*
 * Holds contact-list state for the UI as LiveData and switches contact handling on or off
 * according to the contacts feature key. The init block starts collecting SDK events through
 * ConfigEventHandler and then calls onStart, which reads the configuration when the service is
 * bound. applyFeatureKeys then either starts the contact flow collector, a SetupEventHandler
 * collector and the listener registration, or undoes them through cleanup. New lists reach
 * contactList through emitList, and filteredContactList recomputes a filtered copy on each change.
 * Every coroutine runs on the main dispatcher under viewModelJob, which onCleared cancels.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import app.observers.BaseViewModel
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.jcommon.Debugger
import app.callevent.ChatContactItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.call3.ContactListView
import app.call3.CoreFacade
import kotlin.coroutines.CoroutineContext

class ContactListViewModel(
        val contactListUseCase: ContactListView,
        private val channels: ChannelListUseCase,
        private val common: CoreFacade,
        private val eschatEventListener: ESChatEventListener) : BaseViewModel(), ContactListView.ContactListViewCallback, CoroutineScope {

    val configuration: MutableLiveData<Configuration> = MutableLiveData()
    val contactList: MutableLiveData<ContactList> = MutableLiveData()
    /**
     * Emptied by clearResources and by SetupEventHandler on sign-out.
     */
    var entryIds: ArrayList<Int> = ArrayList()
    /**
     * switchMap moves to a new liveData block for each contactList value, so observers get the
     * filter result of the latest list.
     */
    val filteredContactList: LiveData<ArrayList<ChatContactItem>> = Transformations.switchMap(contactList) {
        liveData {
            filteredContactListBlock(this, this@ContactListViewModel, it)
        }
    }
    val queryText: MutableLiveData<String> = MutableLiveData()
    val statusText: MutableLiveData<String> = MutableLiveData()

    var selectedContact: ChatContactItem? = null
    var pendingContact: ChatContactItem? = null
    var pendingFlag = false

    private var setupJob: Job? = null
    private var contactListJob: Job? = null
    /**
     * True between a setup in applyFeatureKeys and the next cleanup; cleanup does nothing while it
     * is false.
     */
    private var setupDone = false
    /**
     * Parent of every coroutine launched from this scope, so cancelling it stops all collectors at
     * once.
     */
    private val viewModelJob = Job()

    init {
        Debugger.i("COLVM", "init")
        // This collector runs for the whole life of the view model, so a later configuration can
        // still switch contacts on or off.
        launch {
            Debugger.i("EVL", "collect COLVM init")
            eschatEventListener.events.collect(ConfigEventHandler(this@ContactListViewModel))
        }
        onStart()
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + viewModelJob

    override fun currentSessionId(): Int {
        // Returns -1 when the service is unbound or any link in the chain to the session state is
        // null.
        val sessionId = if (ESChatServiceConnection.bound)
            ESChatServiceConnection.coreManager?.service?.coreManager?.sessionState
        else
            null
        return sessionId ?: -1
    }

    override fun onCleared() {
        Debugger.i("COLVM", "onCleared this=$this cluc=$contactListUseCase")
        // cleanup unregisters the listener and callbacks; cancelling viewModelJob then also stops
        // the init collector.
        cleanup()
        viewModelJob.cancel()
        clearResources()
    }

    override fun clearResources() {
        // postValue is used rather than value, so this can be called off the main thread.
        contactList.postValue(ContactList())
        entryIds.clear()
    }

    fun applyFeatureKeys(featureKeys: BooleanArray) {
        // This skips only a repeated setup while contacts stay enabled. With setupDone true and
        // the key false, the code falls through to cleanup; with both true, it returns.
        if (setupDone && featureKeys[FeatureKey.FK_SHOW_CONTACTS]) {
            return
        }
        Debugger.i("COLVM", "setup")
        if (featureKeys[FeatureKey.FK_SHOW_CONTACTS]) {
            observeContactList(true)
            // cleanup cancels this job, so turning the key off and then on again launches a fresh
            // collector.
            setupJob = launch {
                Debugger.i("EVL", "collect COLVM setup")
                eschatEventListener.events.collect(SetupEventHandler(this@ContactListViewModel))
            }
            contactListUseCase.setListener(this)
            setupDone = true
        } else {
            cleanup()
        }
    }

    fun cleanup() {
        if (!setupDone) {
            return
        }
        Debugger.i("COLVM", "cleanup")
        contactListUseCase.setListener(null)
        observeContactList(false)
        setupJob?.cancel()
        setupJob = null
        ESChatServiceConnection.removeCallbacks(hashCode())
        setupDone = false
    }

    fun observeContactList(enable: Boolean) {
        Debugger.i("TAG", "observeContactList $enable")
        if (enable) {
            // The null check stops a second enable call from starting a duplicate collector.
            if (contactListJob == null) {
                contactListJob = launch {
                    contactListUseCase.getContactsFlow().collect(ContactListEmitter(this@ContactListViewModel))
                }
            }
        } else {
            contactListJob?.cancel()
            contactListJob = null
        }
    }

    fun emitList(list: ContactList) {
        Debugger.i("COLVM", "emitList size=${list.entries.size}")
        // Setting value needs the main thread; launching on this scope's Dispatchers.Main lets
        // emitList be called from any thread, but the list is applied later rather than at once.
        launch {
            contactList.value = list
        }
    }

    fun onStart() {
        Debugger.i("COLVM", "onStart this=$this")
        // When the service is unbound, the feature keys are applied only once a SetConfigEvent
        // arrives.
        if (ESChatServiceConnection.bound) {
            val client = ESChatServiceConnection.coreManager?.service?.coreManager
            val keys = client?.getConfiguration()?.featureKeys
            keys?.let {
                applyFeatureKeys(keys)
            }
        }
        // The list is fetched whatever the feature key; a null result leaves contactList
        // unchanged.
        val list = contactListUseCase.getContactList()
        list?.let {
            emitList(list)
        }
        // config
        common.getConfiguration()?.let { config ->
            configuration.postValue(config)
        }
    }

    fun refreshContacts() {
        // A non-empty current list is emitted again so the filtered list recomputes. For an empty
        // or missing one, a fresh list is fetched instead; for example, entryCount 0 leads to
        // getContactList, and a null result emits nothing.
        contactList.value?.let {
            if (it.entryCount > 0) {
                emitList(it)
            } else {
                Debugger.w("COLVM", "refreshContacts empty so getContactList")
                val list = contactListUseCase.getContactList()
                list?.let {
                    emitList(list)
                }
            }
        } ?: run {
            Debugger.w("COLVM", "refreshContacts getContactList")
            val list = contactListUseCase.getContactList()
            list?.let {
                emitList(list)
            }
        }
    }

    fun awaitContacts() = common.startSync()

    fun setSearchEnabled(enable: Boolean) {
        contactListUseCase.setEnabled(enable)
    }

    fun removeEntries(entries: Array<ContactList.Entry>) {
        contactListUseCase.removeContacts(entries)
        // remove channel
        if (common.canShowChannels() && channels.isDwellEnabled) {
            Debugger.i("CHLUC", "removeFromChannelList")
            Debugger.s(
                    "CHLUC",
                    "removeFromChannelList " + entries.map { entry -> "id=${entry.id},username=${entry.username} " })
            entries.forEach {
                channels.removeFromChannelList(it, false)
            }
        }
    }

    override fun onSearchText(text: String) {
        statusText.postValue(text)
    }
}
