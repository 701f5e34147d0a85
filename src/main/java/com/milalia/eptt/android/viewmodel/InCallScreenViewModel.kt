/*
 * Holds the in-call screen's state: the current call, the active call index and selected ids used
 * to match conversation updates, and LiveData that the screen observes. Registering listeners
 * launches one coroutine in viewModelScope that collects message manager events. A context-thread
 * update posts a new InCallUiState when its conversation matches the active call index, or when
 * its keyCodes equal selectedIds in the same order. onCleared unregisters, which cancels that
 * coroutine. endCall passes the mode to the call and the navigator, then clears the call and the
 * selection.
 */
package com.milalia.eptt.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio3.CallInfo
import app.call3.CalleeCallController
import app.call3.ContextPositionStore
import app.call3.CoreFacade
import app.call3.MessagingRepository
import app.navigation.CallNavigator
import app.ui2.SingleLiveEvent
import com.milalia.eptt.android.domain.channels.ChannelListUseCase
import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import zennonor.MessageManagerEventSource
import app.incall.InCallUiState

class InCallScreenViewModel(
    val convThreadUsc: ContextPositionStore,
    val messUsc: MessagingRepository,
    val commonUsc: CoreFacade,
    val callMngUsc: CalleeCallController,
    val channelLstUsc: ChannelListUseCase,
    val inCallWidgetNav: CallNavigator,
    private val messageManagerEventListener: MessageManagerEventSource
) : ViewModel() {

    /**
     * endCall does nothing while this is null, and sets it back to null after ending.
     */
    var call: CallInfo? = null
    var lastCallId = -1L
    var activeCallIndex = -1
    /**
     * Compared with a conversation's keyCodes as ordered lists, so [1, 2] does not match [2, 1].
     */
    var selectedIds = ArrayList<Int>()

    val uiState = MutableLiveData<InCallUiState>()
    /** Call status text shown on the in-call screen while it changes. */
    val dynamicString = MutableLiveData<String>()
    /** True once this user acknowledged the call's emergency, false after cancelling their own. */
    val emergencyAcked = MutableLiveData<Boolean>()
    val _booleanFlow = SingleLiveEvent<Boolean>()
    private val registeredListeners = HashSet<Job>()

    private var listenersRegistered: Boolean = false

    init {
        Debugger.i("ICVM", "init")
    }

    override fun onCleared() {
        super.onCleared()
        setUpMessageListeners(false)
    }

    fun endCall(callingMode: Int) {
        if (call != null) {
            Debugger.i("ICVM", "endCall : ending the call ")
            call?.setMode(callingMode)
            inCallWidgetNav.processEndCallReason(callingMode, ViewState.CallDetailViewState.INSTANCE)
            call = null
            selectedIds.clear()
        }
    }

    fun setUpMessageListeners(register: Boolean) {
        Debugger.i("ICVM", "setUpMessageListeners : register listeners =$register")
        // Calling register again while registered does nothing, so only one collector runs.
        if (register && !listenersRegistered) {
            // register listeners
            registeredListeners.add(viewModelScope.launch {
                messageManagerEventListener.events().collect { event ->
                    when (event) {
                        is MessageManagerEvent.ContextThreadUpdateEvent -> {
                            val ct = messUsc.getConversation(event.contextId)
                            if (ct != null) {
                                // A null or empty newMessageIds list gives false.
                                val hasNewMessages = (event.newMessageIds?.size ?: 0) > 0
                                if (ct.code != -1 && ct.code == activeCallIndex) {
                                    // postValue delivers later, and if several posts come before
                                    // delivery, only the last one is kept.
                                    uiState.postValue(
                                        InCallUiState(hasNewMessages, false, false)
                                    )
                                } else {
                                    // A null keyCodes gives null ids, which never equals a list,
                                    // so nothing is posted.
                                    val ids = ct.keyCodes?.toList()
                                    if (ids == selectedIds.toList()) {
                                        uiState.postValue(
                                            InCallUiState(hasNewMessages, false, false)
                                        )
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }
            })
            listenersRegistered = true
        } else if (!register && listenersRegistered) {
            Debugger.i("ICVM", "unregister ")
            // Clearing the set and resetting the flag let a later register call start a fresh
            // collector.
            registeredListeners.forEach { it.cancel() }
            registeredListeners.clear()
            listenersRegistered = false
        }
    }

    fun isCallManagerReady() = callMngUsc.isRemoteAudioOn()



}
