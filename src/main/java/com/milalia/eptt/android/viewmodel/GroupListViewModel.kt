/*
 * Turns group and configuration events into LiveData for the group list screen. At construction,
 * loadInitialGroups posts any cached list and configuration and may call setup, then a long-lived
 * collector on jobCollect calls setup or cleanup on each SetConfigEvent. setup launches two
 * collectors: session and list events go to postGroupList, and channel selector events go to
 * channelSelected. Each new groupListLive value passes through switchMap into a fresh liveData
 * block that runs rebuildChatGroupItems. The started flag and the jobs set keep setup and cleanup
 * paired, and onCleared also cancels jobCollect.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import app.call3.CoreFacade
import app.call3.GroupListView
import app.call3.GroupSearchController
import app.callevent.ChatGroupItem
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.sdklisteners.ChannelSelectorEventListener
import com.milalia.eptt.android.sdklisteners.ESChatEventListener
import com.milalia.eptt.android.sdklisteners.event.ChannelSelectorEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.observers.BaseViewModel
import call.originate.OriginateCallGroupStrategy
import app.ui2.SingleLiveEvent
import app.util.CommonUtils
import app.viewmodel.ChannelSelectorState

/**
 * Feeds the group list screen: holds the raw GroupList, derives the filtered ChatGroupItems and
 * tracks channel selection. The event listeners run only while FK_SHOW_GROUPS is set in the
 * configuration.
 */
class GroupListViewModel(
    val grpListUscCase: GroupListView,
    val common: CoreFacade,
    private val defaultCallee: DefaultCalleeUseCase,
    private val originateCallGroups: OriginateCallGroupStrategy,
    val groupFilterUseCase: GroupSearchController,
    private val eschatEventListener: ESChatEventListener,
    private val channelSelectorEventListener: ChannelSelectorEventListener
) : BaseViewModel(), GroupSearchController.FilterListener, CoroutineScope {

    /**
     * Set true only at the end of setup and reset by cleanup, so a second setup call cannot launch
     * duplicate collectors.
     */
    private var started = false

    /**
     * All groups that we can see
     */
    val groupListLive = MutableLiveData<GroupList>()

    /**
     * Filtered groups to show
     */
    val filteredGroupList: LiveData<ArrayList<ChatGroupItem>> = Transformations.switchMap(groupListLive) {
        // switchMap drops the previous liveData source whenever groupListLive changes, so
        // observers only ever get the rebuild of the newest list. The rebuild reads
        // groupFilterUseCase from this view model.
        liveData<ArrayList<ChatGroupItem>> { rebuildChatGroupItems(this@GroupListViewModel, it) }
    }

    /**
     * List of group ids that are visible
     */
    @Suppress("MemberVisibilityCanPrivate")
    private var groupIds = arrayListOf<Int>()
    /**
     * Each postGroupList call sets this to the ids of the non-null entries, in list order, keeping
     * duplicates.
     */
    @Suppress("MemberVisibilityCanPrivate")
    val groupIdsLive = MutableLiveData<ArrayList<Int>>()

    /**
     * Posted from loadInitialGroups and from every SetConfigEvent, including configurations that
     * turn the listeners off.
     */
    val configurationLive = MutableLiveData<Configuration>()

    val statusText = MutableLiveData<String>()

    @Suppress("MemberVisibilityCanPrivate")
    val selectedGroupLive = MutableLiveData<GroupList.Entry>()

    /**
     * A single channel carrying attach changes, selections and invalid-channel results to the UI.
     */
    @Suppress("MemberVisibilityCanPrivate")
    val channelSelectorState = SingleLiveEvent<ChannelSelectorState>()

    val groupListStatus = MutableLiveData<String>()

    /** The group search text, kept for the search view when the menu is built again. */
    val queryText = MutableLiveData<String>()

    /**
     * Holds only the collectors launched by setup, so cleanup can cancel them together. jobCollect
     * is kept apart and survives cleanup.
     */
    private val jobs = HashSet<Job>()

    private var jobCollect: Job? = null

    /**
     * loadInitialGroups may call setup before the configuration collector starts. A later enabling
     * SetConfigEvent then finds started already true and adds no collectors.
     */
    init {
        loadInitialGroups()
        if (jobCollect == null) {
            jobCollect = launch {
                Debugger.i("EVL", "collect GLVM onStarted")
                eschatEventListener.events.collect { event: ESChatEvent ->
                    when (event) {
                        is ESChatEvent.SetConfigEvent -> {
                            // FK_SHOW_GROUPS enables the group list listeners
                            val enabled = event.configuration?.featureKeys?.get(12) == true
                            // The configuration is posted after setup or cleanup, so observers get
                            // it even when the listeners are off.
                            if (enabled) {
                                setup()
                            } else {
                                cleanup()
                            }
                            configurationLive.postValue(event.configuration)
                        }
                        else -> { }
                    }
                }
            }
        }
    }

    @Suppress("MemberVisibilityCanPrivate")
    fun setup() {
        if (!started) {
            Debugger.i(TAG, "setup")
            val l = groupFilterUseCase
            // While registered, onFilter sends filter text into statusText. cleanup detaches it
            // again.
            l.listener = this@GroupListViewModel
            jobs += launch {
                Debugger.i("EVL", "collect GLVM setup")
                eschatEventListener.events.collect { event: ESChatEvent ->
                    when (event) {
                        is ESChatEvent.SessionStateEvent -> {
                            // Posting an empty GroupList makes switchMap rebuild an empty item
                            // list on sign-out.
                            if (event.state == SessionState.SIGNING_OUT) {
                                Debugger.i(TAG, "deregistering, clear group list")
                                groupListLive.postValue(GroupList())
                                groupIds.clear()
                            }
                        }
                        is ESChatEvent.ListDataEvent -> {
                            if (event.list is GroupList) {
                                Debugger.i(TAG, "list update")
                                CommonUtils.postNonEmptyText(statusText)
                                // The update goes through postGroupList so groupIdsLive is
                                // refreshed together with the list.
                                postGroupList((event.list as GroupList).clone())
                            }
                        }
                        else -> { }
                    }
                }
            }
            jobs += launch {
                channelSelectorEventListener.events.collect { event: ChannelSelectorEvent ->
                    when (event) {
                        is ChannelSelectorEvent.SelectGroupEvent -> channelSelected(event.group)
                        is ChannelSelectorEvent.AttachStateChangeEvent -> {
                            val isAttached = event.isAttached
                            Debugger.i(TAG, "channelSelectorAttachStateChange isAttached=${isAttached}")
                            channelSelectorState.postValue(ChannelSelectorState.AttachedState(isAttached))

                            // Recover the selected state if we have one
                            grpListUscCase.getSelectedGroup()?.let { channelSelected(it) }
                        }
                        is ChannelSelectorEvent.InvalidChannelEvent -> {
                            Debugger.i(TAG, "invalidChannelSelected channel=${event.channel}")
                            channelSelectorState.postValue(ChannelSelectorState.InvalidSelection(event.channel))
                        }
                        else -> { }
                    }
                }
            }

            // Set only after both collectors are launched.
            started = true
        }
    }

    /**
     * cleanup cancels only the setup collectors, so jobCollect is cancelled here. clearResources
     * then posts an empty list.
     */
    override fun onCleared() {
        cleanup()
        jobCollect?.cancel(null)
        jobCollect = null
        clearResources()
    }

    override fun clearResources() {
        groupListLive.postValue(GroupList())
        groupIds.clear()
    }

    /**
     * Listener removal and job cancellation happen only when started, so repeated calls are
     * harmless. jobCollect keeps running, so a later configuration can enable the listeners again.
     */
    private fun cleanup() {
        if (started) {
            Debugger.i(TAG, "cleanup")
            val l = groupFilterUseCase
            l.listener = null
            for (job in jobs) {
                job.cancel(null)
            }
            jobs.clear()
            started = false
        }
    }

    /**
     * Sends the selection to the default callee, the call strategy and two LiveData streams, so a
     * call started afterwards targets this group.
     */
    fun channelSelected(group: GroupList.Entry) {
        Debugger.i(TAG, "channelSelected group=${group.name} channel=${group.channelNumber}")
        defaultCallee.setDefaultCallee(group)

        originateCallGroups.selectedGroup = group

        selectedGroupLive.postValue(group)
        channelSelectorState.postValue(ChannelSelectorState.ChannelSelected(group))
    }

    /**
     * A null list posts an empty GroupList and an empty id list. Null entries are skipped only for
     * ids: a list holding ids 3, null and 7 posts the list itself and ids [3, 7].
     */
    @Suppress("MemberVisibilityCanPrivate")
    fun postGroupList(list: GroupList?) {
        // we need to replace the list if we get a substantive one (zero length has significance)
        val localGroupList = GroupList()

        val localIds = arrayListOf<Int>()
        val groupListToUse = list ?: localGroupList
        if (list != null) {
            for (entry in list.entries) {
                if (entry == null) {
                    continue
                }
                localIds.add(entry.id)
            }
        }
        groupListLive.postValue(groupListToUse)
        groupIdsLive.postValue(localIds)
    }

    @Suppress("MemberVisibilityCanPrivate")
    fun loadInitialGroups() {
        // Nothing is posted when no cached list or configuration exists.
        grpListUscCase.groupList?.let { groupListLive.postValue(it) }

        common.configuration?.let { configurationLive.postValue(it) }

        // This checks the same feature key index as the SetConfigEvent branch. If the service is
        // unbound or the keys are null, neither branch runs.
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.let { core ->
                val configuration = core.configuration
                val keys = configuration?.featureKeys
                if (keys != null) {
                    if (keys[12]) {
                        setup()
                    } else {
                        core.cleanup()
                    }
                }
            }
        }
    }

    /**
     * Reposting a non-empty list triggers the switchMap rebuild again. An empty or missing list
     * falls back to grpListUscCase.groupList. For example, a value with 0 entries makes it fetch
     * the list from the use case.
     */
    fun refreshGroups() {
        Debugger.i(TAG, "refreshGroups")
        groupListLive.value?.let { list ->
            if (list.entryCount > 0) {
                postGroupList(list)
            } else {
                Debugger.w("COLVM", "refreshGroups empty so getList")
                postGroupList(grpListUscCase.groupList)
            }
        } ?: run {
            Debugger.w(TAG, "refreshGroups getList")
            postGroupList(grpListUscCase.groupList)
        }
    }

    companion object {
        private const val TAG = "GLVM"
    }

    /**
     * Read from the use case on first access and fixed after that.
     */
    val version by lazy {
        grpListUscCase.selectedCount
    }

    /**
     * Each read builds a new SupervisorJob, so launched coroutines share no parent job. That is
     * why jobs and jobCollect are tracked and cancelled one by one.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * A null filter is posted unchanged, clearing statusText.
     */
    override fun onFilter(filter: String?) {
        statusText.postValue(filter)
    }
}
