/*
 * Keeps the recent-call list and the current configuration in LiveData for a screen, driven by
 * chat and call-manager events. A collector started in init posts each new configuration and uses
 * its feature keys to start or stop two more collectors: one empties the list on sign-out, the
 * other reloads it after each call-history entry. The same feature check runs once at construction
 * against the bound service's configuration, followed by a first load. Coroutines launched on this
 * class run under scopeJob on the main dispatcher, which onCleared cancels.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.call3.ContactListView
import app.call3.ContactStateStore
import app.call3.GroupListView
import app.callevent.RecentCallItem
import zennonor.CallManagerEventSource
import zennonor.ChatEventSource
import app.observers.BaseViewModel
import app.ui2.RecentItemAction
import app.ui2.SingleLiveEvent
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent
import com.milalia.eptt.android.sdklisteners.event.ESChatEvent
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class RecentsListViewModel constructor(
    val recentUsc: ContactStateStore,
    val defaultCalleeUseCase: DefaultCalleeUseCase,
    val contactListUseCase: ContactListView,
    private val groupListUseCase: GroupListView,
    private val eschatEventListener: ChatEventSource,
    private val callManagerEventListener: CallManagerEventSource
) : BaseViewModel(), CoroutineScope {
    var recents = MutableLiveData<List<RecentCallItem>>()
    var configuration = MutableLiveData<Configuration>()

    val uiState = SingleLiveEvent<RecentItemAction>()
    var rangeStart: Long = -1
    var rangeEnd: Long = -1

    /**
     * True while the two feature-dependent collectors in jobs are running, so they are started
     * only once.
     */
    private var collecting = false
    private val jobs = HashSet<Job>()

    // one parent job for this scope, so that cancelling it in onCleared stops its coroutines
    private val scopeJob = Job()

    override val coroutineContext: CoroutineContext
        get() = scopeJob + Dispatchers.Main

    init {
        Debugger.i("RLVM", "init")

        viewModelScope.launch {
            eschatEventListener.events().collect { event ->
                when (event) {
                    is ESChatEvent.SetConfigEvent -> {
                        // Feature keys are applied before the configuration is posted. A null
                        // configuration or null keys skip this step.
                        event.configuration?.featureKeys?.let { fk ->
                            applyFeatureKeys(fk)
                        }
                        this@RecentsListViewModel.launch {
                            withContext(Dispatchers.IO) {
                                configuration.postValue(event.configuration)
                            }
                        }
                    }
                    else -> { /* no-op */ }
                }
            }
        }
        onStarted()
    }

    /**
     * Needs an array with at least 14 entries. Example: two config events with index 13 set start
     * the collectors once. A later event with it cleared cancels them, and the next set one starts
     * fresh ones.
     */
    private fun applyFeatureKeys(fk: BooleanArray) {
        // collectors are started only once until they are stopped
        if (collecting && fk[13]) {
            return
        }
        // FK_SHOW_RECENT enables the recent call list
        if (fk[13]) {
            // session state events
            Debugger.i("EVL", "collect RLVM onStarted")
            jobs.add(launch {
                eschatEventListener.events().collect { event ->
                    when (event) {
                        is ESChatEvent.SessionStateEvent -> {
                            if (event.state == SessionState.SIGNING_OUT) {
                                Debugger.i("RLVM", "deregistering, clear recent list")
                                recents.postValue(emptyList())
                            }
                        }
                        else -> { /* no-op */ }
                    }
                }
            })

            // call history events
            jobs.add(launch {
                callManagerEventListener.events().collect { event ->
                    when (event) {
                        is CallManagerEvent.CallHistoryEntryEvent -> {
                            // Runs in its own coroutine, so the suspending reload does not hold up
                            // collection of later call-manager events.
                            this@RecentsListViewModel.launch {
                                emitRecents()
                                /* a new missed call that is not mobile originated clears the selection */
                                if (event.entry.missed && !event.entry.mobileOriginated &&
                                    recentUsc.isMissedCallEndlessAlertEnabled()
                                )
                                    // Set directly rather than posted, because this scope runs on
                                    // the main dispatcher.
                                    uiState.value = RecentItemAction.ClearSelection.instance
                            }
                        }
                        else -> { /* no-op */ }
                    }
                }
            })
            collecting = true
        } else {
            stopCollectors()
        }
    }

    override fun onCleared() {
        // rangeEnd is passed before rangeStart. Both are still -1 unless something outside has set
        // them.
        uiState.postValue(
            RecentItemAction.SaveTopItemAndLastSelectedItemId(
                this.rangeEnd, this.rangeStart
            )
        )
        stopCollectors()
        // Cancelling the scope also stops any pending emitRecents launches, not only the
        // collectors.
        coroutineContext.cancel()
        clearResources()
    }

    override fun clearResources() {
        recents.postValue(emptyList())
    }

    /**
     * Does nothing when not collecting. Clearing jobs lets applyFeatureKeys start a new set later.
     */
    fun stopCollectors() {
        if (collecting) {
            jobs.forEach {
                it.cancel()
            }
            jobs.clear()
            collecting = false
        }
    }

    /**
     * Deletes the stored calls but does not post a new list. The view changes only on the next
     * emitRecents.
     */
    fun reloadRecents() {
        uiState.value = RecentItemAction.ResetTop.instance
        recentUsc.deleteAllRecentCalls()
    }

    /**
     * Fetch latest recents and post them to the view state
     */
    private suspend fun emitRecents() {
        recents.postValue(recentUsc.getRecentCalls())
    }

    private fun onStarted() {
        // When the service is not bound, or any link in the chain is null, collectors start only
        // once a configuration event arrives.
        if (ESChatServiceConnection.bound) {
            ESChatServiceConnection.coreManager?.service?.coreManager?.configuration?.let { c ->
                c.featureKeys?.let { fk ->
                    applyFeatureKeys(fk)
                }
            }
        }

        // The first load runs whatever the feature keys say.
        launch {
            emitRecents()
        }
    }

    fun refreshRecents() {
        Debugger.i("RLVM", "refreshRecents")
        // Runs in this class's scope, so it has no effect once onCleared has cancelled scopeJob.
        launch { emitRecents() }
    }
}
