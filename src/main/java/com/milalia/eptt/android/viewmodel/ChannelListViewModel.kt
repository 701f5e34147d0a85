/*
 * Exposes the channel list, selection, title, toasts, errors and one-off states as LiveData, and
 * feeds them from the channel use case, its listener callbacks and several SDK event flows.
 * Entries 23 and 7 of the configuration's feature key array decide which listeners are registered
 * and which collector coroutines run; those jobs are kept per index in fkCollectorJobs, so
 * repeated configurations neither duplicate nor leak them. Most paths end in emitList, which
 * republishes the use case's channelMap on the main thread under its txMutex. The user's channel
 * order is saved to and restored from preferences as JSON. onCleared unsubscribes, cancels the
 * collectors and then the whole scope.
 */
package com.milalia.eptt.android.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.observers.BaseViewModel
import channels.GroupSearchController
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver
import com.milalia.eptt.android.model.ESChatChannel
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import app.dispatch.DispatcherProvider
import util.postNonEmptyText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.ui2.SingleLiveEvent
import zennonor.MessageManagerEventSource
import app.messaging.ChannelMessageHandler
import org.json.JSONObject
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListController
import util.logInfo
import util.preferences
import util.putStringPref
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

class ChannelListViewModel(
    val channels: ChannelListUseCase,
    val common: CoreFacade,
    val groups: GroupListController,
    val callManagerUseCase: CalleeCallController,
    val filterUseCase: GroupSearchController,
    val uiChannelSelectorObserver: UiChannelSelectorObserver,
    val eschatEventListener: ESChatEventListener,
    val callManagerEventListener: CallManagerEventListener,
    val messageManagerEventListener: MessageManagerEventSource,
    val dispatcher: DispatcherProvider,
    val inCallMessaging: ChannelMessageHandler,
) :
    BaseViewModel(),
    CoroutineScope,
    ChannelListUseCase.ChannelListListener,
    ChannelListUseCase.SelectionListener,
    GroupSearchController.FilterListener,
    UiChannelSelectorObserver.ObserverListener {

    /**
     * Channel map shown by the list; written by emitList, applyFeatureKeys, the sign-out handler
     * and clearResources.
     */
    private val _channelMap = SingleLiveEvent<Map<Int, ESChatChannel>>()
    val channelMap = _channelMap

    /**
     * Last channel update received, either from onChannelUpdate or from the message collector;
     * activateChannel reads it to find the channel to scroll to.
     */
    private val _selectedChannel = MutableLiveData<ChannelListUseCase.ChannelUpdated>()
    val selectedChannel = _selectedChannel

    private val _stateEvents = MutableLiveData<ChannelListState>()
    val stateEvents = _stateEvents

    private val _activeChannel = SingleLiveEvent<ESChatChannel>()
    val activeChannel = _activeChannel

    private val _channelTitle = MutableLiveData<String>()
    val channelTitle = _channelTitle

    private val _toastMessage = MutableLiveData<String>()
    val toastMessage = _toastMessage

    /** The number of recent calls: the drawer's recents item shows only when there are some. */
    val recentsCount = MutableLiveData<Int?>()

    /** A channel to go to: the tabs leave the in-call screen for it. */
    val navigateToChannel = SingleLiveEvent<ESChatChannel>()

    /** A message the channel screen shows as a toast. */
    val toastEvent = SingleLiveEvent<String>()

    /**
     * Set on the main thread by onError; the call error log line prints this holder.
     */
    var errorState = MutableLiveData<ChannelListUseCase.Error>()

    /**
     * Posted from onStarted and from every SetConfigEvent, including one whose configuration is
     * null.
     */
    val configuration = MutableLiveData<Configuration?>()

    /** User custom channel sort list.
     */
    private val _userSortList = MutableLiveData<MutableList<Int>?>()
    val userSortList = _userSortList

    private val _userSortEnabled = MutableLiveData<Boolean>()
    val userSortEnabled = _userSortEnabled

    // collector jobs keyed by feature key index
    private val fkCollectorJobs = ConcurrentHashMap<Int, HashSet<Job>>()

    // parent job of every coroutine launched in this scope
    private val scopeJob = SupervisorJob()

    /**
     * Guards the listener registration in applyFeatureKeys so that it happens once; cleanup resets
     * it so a later enable registers again.
     */
    var userSortSubscribed = false

    /**
     * onStarted runs first so a configuration the core already has is applied at once. The
     * SetConfigEvent collector then re-applies feature keys on each new configuration; it is not
     * kept in fkCollectorJobs, so only the scope cancel in onCleared ends it.
     */
    init {
        logInfo("CHLVM", "init ${hashCode()}")
        onStarted()
        launch {
            Debugger.i("EVL", "collect CHLVM init")
            eschatEventListener.events().collect { ev ->
                if (ev is ESChatEvent.SetConfigEvent) {
                    ev.configuration?.featureKeys?.let {
                        applyFeatureKeys(it)
                    }
                    configuration.postValue(ev.configuration)
                }
            }
        }
        // Seeds an empty list so readers of userSortList see a list rather than null before any
        // stored order is loaded.
        if (_userSortList.value == null) {
            Debugger.i("CHLVM", "init _userSortList")
            _userSortList.value = ArrayList()
        }
    }

    /**
     * One-off states for the screen, all delivered through postState or _stateEvents.
     */
    sealed class ChannelListState {
        data class SelectorAttachedState(val isAttached: Boolean) : ChannelListState()
        data class ChannelFocused(val channel: ESChatChannel) : ChannelListState()
        data class InvalidSelection(val selected: Int) : ChannelListState()
        object DuplicateChannelNumbersState : ChannelListState()
        data class UnknownChannelActive(val channel: ESChatChannel) : ChannelListState()
    }

    /**
     * Uses postValue so callers on any thread may post; states posted faster than the main thread
     * handles them can collapse to the last one.
     */
    fun postState(state: ChannelListState) {
        _stateEvents.postValue(state)
    }

    /**
     * Saves the order on the IO dispatcher under "user-sort-" plus the activation code, as a JSON
     * object mapping each gid to its list position, both as strings. For [12, 5] it stores
     * {"12":"0","5":"1"}. If a gid appears twice, the later position replaces the earlier, because
     * JSONObject.put overwrites the key.
     */
    suspend fun storeUserSortList(
        context: Context,
        userSortList: List<Int>,
        activationCode: String,
    ) {
        Debugger.i("CHLVM", "launchStoreUserSortList")
        withContext(dispatcher.ioDispatcher()) {
            val sharedPrefKey = "user-sort-" + activationCode

            val jsonObject = JSONObject()

            // Stringify keys and values, set them in jsonObject
            userSortList.forEachIndexed {
                    position, gid ->
                Debugger.v(
                    "USU",
                    "storeUserSortList addToJsonObject gid=$gid position=$position",
                )

                // Note that position is set in the Value position
                jsonObject.put(gid.toString(), position.toString())
            }
            Debugger.i("USU", "storeUserSortList")

            // Store as string in prefs
            val jsonString = jsonObject.toString()
            putStringPref(context, sharedPrefKey, jsonString)
        }
    }

    /**
     * Takes the configuration from two places: the facade's, which is posted if present, and the
     * bound service core manager's, whose feature keys are applied. Nothing is applied from the
     * service while it is not bound.
     */
    fun onStarted() {
        Debugger.i("CHLVM", "onStarted")

        val c = common.getConfiguration()
        if (c != null) {
            configuration.postValue(c)
        }

        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.getConfiguration()
                ?.let { cfg ->
                    cfg.featureKeys?.let {
                        applyFeatureKeys(it)
                    }
                }
        }
    }

    fun refreshChannels() {
        Debugger.i("CHLVM", "refreshChannels")
        emitList()
    }

    // On channel update
    override fun onChannelUpdate(update: ChannelListUseCase.ChannelUpdated) {
        Debugger.i("CHLVM", "onChannelUpdate $update")
        launch {
            _selectedChannel.value = update
            emitList()
        }
    }

    /**
     * Posts the channel of the last channel update, so the list scrolls to it; nothing while no
     * update has come or its channel is gone.
     */
    fun activateChannel() {
        _selectedChannel.value?.let { update ->
            channels.channelMap[update.id]?.let { _activeChannel.value = it }
        }
    }

    fun setUserSortEnabled(b: Boolean) {
        Debugger.i("CHLVM", "userSortEnabled=$b")
        _userSortEnabled.postValue(b)
    }

    /**
     * f must hold at least 24 entries, or indexing throws. With entry 23 set, listeners are
     * registered once, two collectors are started once, and the current map is pushed on every
     * call; with it clear, listeners are dropped and those collectors cancelled. Entry 7 likewise
     * starts or cancels the message collector.
     */
    fun applyFeatureKeys(f: BooleanArray) {
        if (f[23]) {
            if (!userSortSubscribed) {
                Debugger.i("CHLVM", "setup")
                uiChannelSelectorObserver.listeners.add(this)
                channels.uiNotifier.add(this)
                channels.channelNotifier.add(this)
                filterUseCase.filterListener = this
                userSortSubscribed = true
            }
            // The key check makes calls from init, onStarted and each SetConfigEvent idempotent;
            // without it every new configuration would add another pair of collectors.
            if (!fkCollectorJobs.containsKey(23)) {
                Debugger.i("CHLVM", "setupChannelFkCollectors")
                val jobs = hashSetOf(
                    launch {
                        // change listener
                        Debugger.i("EVL", "collect CHLVM setupChannelFkCollectors")
                        eschatEventListener.events().collect {
                            when (it) {
                                is ESChatEvent.ListDataEvent -> {
                                    val listData = it.list
                                    Debugger.i(
                                        "CHLVM",
                                        "listData g=${listData is GroupList}" +
                                            " c=${listData is ContactList}" +
                                            " size=${listData.entries?.size}",
                                    )
                                    // A contact shown as a channel whose uid is no longer in the
                                    // new contact list is marked pending and its group removed.
                                    // Skipping channels that are already pending means each
                                    // removal is asked for only once across repeated lists.
                                    if (listData is ContactList) {
                                        channels.channelMap.values
                                            .filter { it.entry.groupType == GroupList.GroupType.CONTACT_ON_CHANNEL_LIST }
                                            .filter { it.pendingFlag != true }
                                            .forEach {
                                                if (listData.getEntryByUid(it.entry.uid) == null) {
                                                    // was deleted
                                                    it.pendingFlag = true
                                                    groups.removeGroup(it.entry)
                                                }
                                            }
                                    } else if (listData is GroupList) {
                                        // Counts distinct channel numbers, keeping the first entry
                                        // for each. For numbers 1, 2, 2 the distinct count is 2
                                        // against entryCount 3, so DuplicateChannelNumbersState is
                                        // posted; the list is refreshed either way.
                                        val groupList = listData
                                        val orig = groupList.entries
                                        val set = HashSet<Int>()
                                        val uniq = ArrayList<GroupList.Entry>()
                                        for (entry in orig) {
                                            if (set.add((entry as GroupList.Entry).channelNumber)) {
                                                uniq.add(entry)
                                            }
                                        }
                                        if (uniq.size != groupList.entryCount) {
                                            Debugger.w("CHLVM", "channel numbers not distinct")
                                            postState(ChannelListState.DuplicateChannelNumbersState)
                                        }
                                        toastMessage.postNonEmptyText()
                                        refreshChannels()
                                    }
                                }

                                is ESChatEvent.SessionStateEvent -> {
                                    // SIGNING_OUT empties the displayed map without touching the
                                    // use case's map.
                                    if (it.state == SessionState.SIGNING_OUT) {
                                        Debugger.i("CHLVM", "deregistering, clear channel list")
                                        // Empties only what observers see; channelMap is the same
                                        // object as _channelMap.
                                        channelMap.postValue(emptyMap())
                                    }
                                }
                            }
                        }
                    },
                    launch {
                        // channel sync
                        callManagerEventListener.events().collect {
                            when (it) {
                                is CallManagerEvent.NewCallEvent -> {
                                    Debugger.i("CHLVM", "new call index=${it.call.callId}")
                                    Debugger.s("CHLVM", "new call title=${it.call.title}")
                                    if (it.call.overridesUserSort() && userSortEnabled.value == true) {
                                        setUserSortEnabled(false)
                                    }
                                    emitList()
                                }

                                is CallManagerEvent.AdhocCallCanceled -> {
                                    Debugger.i("CHLVM", "AdhocCallCanceled reason=${it.reason}")
                                    emitList()
                                }

                                is CallManagerEvent.GroupCallCanceledEvent -> {
                                    Debugger.i(
                                        "CHLVM",
                                        "GroupCallCanceled reason=${it.reason},emergencyAutoRetry=${it.emergencyAutoRetry}",
                                    )
                                    emitList()
                                }

                                is CallManagerEvent.CallErrorEvent -> {
                                    Debugger.i(
                                        "CHLVM",
                                        "call error index=${it.index},error=$errorState,extra=${it.extra}",
                                    )
                                    emitList()
                                }

                                else -> {}
                            }
                        }
                    },
                )
                fkCollectorJobs[23] = jobs
            }
            // Pushes the use case's map on each call with entry 23 set, even when the collectors
            // already existed.
            launch {
                _channelMap.value = channels.channelMap
            }
        } else {
            // Listeners are removed before the collectors are cancelled, so no callback arrives
            // for a list that is no longer driven.
            cleanup()
            cancelFkCollectors(23)
        }
        if (f[7]) {
            if (!fkCollectorJobs.containsKey(7)) {
                Debugger.i("CHLVM", "setupMessageFkCollectors")
                // onMessageEvent returns a channel id, or -1 when there is none; a real id becomes
                // the selected channel and the list is re-emitted.
                fkCollectorJobs[7] = hashSetOf(
                    launch {
                        messageManagerEventListener.events()
                            .collect {
                                // call this fun to get the channel
                                val updateChannel =
                                    inCallMessaging.onMessageEvent(it)
                                if (updateChannel != -1) {
                                    _selectedChannel.postValue(
                                        ChannelListUseCase.ChannelUpdated(
                                            updateChannel,
                                        ),
                                    )
                                    emitList()
                                } else {
                                    Debugger.w("CHLVM", "onMessageManagerEvent invalid id")
                                }
                            }
                    },
                )
            }
        } else {
            cancelFkCollectors(7)
        }
    }

    // set up the startup list
    fun setupInitialChannelList() {
        // invokeOnCompletion fires whether the job finishes, fails or is cancelled, so a refresh
        // is asked for even if the group list is null or adapting fails.
        val job = launch {
            groups.getGroupList()?.let {
                channels.adaptAsync(it)
            }
        }
        job.invokeOnCompletion {
            refreshChannels()
        }
    }

    /**
     * Reselects transmit for the current group with type USER_CSM before posting the attach state,
     * then refreshes the list; with no selected group only the state and the refresh happen.
     */
    override fun onAttachStateChanged(isAttached: Boolean) {
        Debugger.i("CHLVM", "onChannelSelectorAttachStateChange isAttached=$isAttached")

        channels.selectedGroup?.let {
            channels.selectTxForGroup(
                it,
                ChannelListUseCase.TxSelectionType.USER_CSM,
                "onChannelSelectorAttachStateChange",
            )
        }

        postState(ChannelListState.SelectorAttachedState(isAttached))

        refreshChannels()
    }

    override fun onActiveChannelsChanged() {
        Debugger.i("CHLVM", "emitActiveChannels")
        emitList()
    }

    override fun onStructureChange() {
        Debugger.i("CHLVM", "onStructureChange")
        emitList()
    }

    /**
     * Every launch runs on the main thread, which is why launched blocks can use setValue.
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scopeJob + Dispatchers.Main

    /**
     * Order matters: the empty map is posted and listeners removed first, then each collector is
     * cancelled, and finally the scope, which also ends the init collector and any pending launch.
     */
    override fun onCleared() {
        clearResources()
        Debugger.i("CHLVM", "onCleared")
        cleanup()
        Debugger.i("CHLVM", "cancelAllFkCollectors")
        fkCollectorJobs.values.forEach { it.forEach { job: Job -> job.cancel() } }
        fkCollectorJobs.clear()
        coroutineContext.cancel()
    }

    /**
     * Does nothing when no jobs are stored for fkId; otherwise it cancels them and drops the
     * entry, so a later enable starts fresh collectors.
     */
    fun cancelFkCollectors(fkId: Int) {
        Debugger.i("CHLVM", "cancelFkCollectors")
        val jobs = fkCollectorJobs[fkId]
        if (jobs != null) {
            jobs.forEach { job: Job -> job.cancel() }
            jobs.clear()
            fkCollectorJobs.remove(fkId)
        }
    }

    /**
     * Acts only while subscribed; it sets filterListener to null without checking that this object
     * is still the listener.
     */
    fun cleanup() {
        if (userSortSubscribed) {
            Debugger.i("CHLVM", "cleanup")

            uiChannelSelectorObserver.listeners.remove(this)
            channels.uiNotifier.remove(this)
            channels.channelNotifier.remove(this)
            filterUseCase.filterListener = null
            userSortSubscribed = false
        }
    }

    /**
     * The assignment waits for txMutex, so it is ordered with other code that holds that lock;
     * callers on any thread are fine because the block runs on the main dispatcher.
     */
    fun emitList() {
        Debugger.v("CHLVM", "emitList ${channelMap.hasActiveObservers()}")
        launch {
            channels.txMutex.withLock {
                _channelMap.value = channels.channelMap
            }
        }
    }

    /**
     * Reverses storeUserSortList on the IO dispatcher: builds position to gid, sorts the positions
     * ascending and fills the list in that order. {"12":"0","5":"1"} gives [12, 5]. The list is
     * cleared only when the key exists; otherwise it is left as it was. A non-numeric key or value
     * throws NumberFormatException, and two gids with the same position keep whichever is read
     * last.
     */
    suspend fun retrieveUserSortList(
        context: Context,
        userSortList: MutableList<Int>,
        activationCode: String,
    ) {
        Debugger.i("CHLVM", "launchRetrieveUserSortMap")
        withContext(dispatcher.ioDispatcher()) {
            val sharedPrefsKey = "user-sort-" + activationCode
            Debugger.i("USU", "retrieveUserSortList")
            val jsonMap: MutableMap<Int, Int> = LinkedHashMap()
            val prefs = context.preferences
            // Check if key exists
            if (prefs.contains(sharedPrefsKey)) {
                userSortList.clear()

                val savedString = prefs.getString(sharedPrefsKey, "")
                val json = JSONObject(savedString ?: "")
                val keysItr = json.keys()

                // Map position to gid
                keysItr.forEach { gid ->
                    val position = json.getString(gid)
                    jsonMap[position.toInt()] = gid.toInt()

                    Debugger.v(
                        "USU",
                        "retrieveUserSortList gid=$gid position=$position",
                    )
                }

                // Sort
                val sortedKeys = jsonMap.keys.sorted()

                // Populate user sort list
                for (key in sortedKeys) {
                    userSortList.add(jsonMap[key] ?: continue)
                }
            } else {
                Debugger.w("USU", "retrieveUserSortList prefs is null or key does not exist")
            }
        }
    }

    /**
     * Launched so the value is set on the main thread.
     */
    override fun onError(error: ChannelListUseCase.Error) {
        launch {
            errorState.value = error
        }
    }

    override fun onInvalidChannelSelected(selectedIndex: Int) {
        postState(ChannelListState.InvalidSelection(selectedIndex))
    }

    override fun onFilterChanged(filterText: String) {
        _toastMessage.postValue(filterText)
    }

    /**
     * Launched so the state is set on the main thread, unlike postState.
     */
    override fun onUnknownChannelActive(channel: ESChatChannel) {
        launch {
            _stateEvents.value = ChannelListState.UnknownChannelActive(channel)
        }
    }

    /**
     * Only the entry name is used as the title; isAdhocCall is ignored.
     */
    override fun onSelectionChanged(entryName: String, isAdhocCall: Boolean) {
        _channelTitle.postValue(entryName)
    }

    override fun onChannelSelected(channel: ESChatChannel) {
        postState(ChannelListState.ChannelFocused(channel))
    }

    /**
     * Posts an empty map so that observers clear the list.
     */
    override fun clearResources() {
        _channelMap.postValue(mapOf())
    }
}
