package app.call3

import app.audio3.CallInfo
import app.layout.AppUtils
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.domain.DefaultCalleeUseCase
import com.milalia.eptt.core.common.ContactList
import com.milalia.eptt.core.common.FloorState
import com.milalia.eptt.core.common.GroupList
import com.milalia.eptt.core.common.List
import com.milalia.eptt.jcommon.Debugger

/** TX actions: callee selection, originating, TX/RX group + call selection. */
class CalleeCallController(val defaultCallee: DefaultCalleeUseCase) {

    // Only available while the service connection is bound
    private val coreService
        get() = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager else null
    private fun callManager() = coreService?.callManager

    // ── State queries ──

    fun getActiveCalls(): Array<CallInfo>? = callManager()?.getActiveCalls()

    /**
     * True only when at least one call is not a group call (a private or ad hoc call). False when
     * the service is unbound or there are no calls.
     */
    fun hasActiveCall(): Boolean =
        getActiveCalls()?.any { !it.isConnected() } == true

    fun getFirstCall(): CallInfo? = getActiveCalls()?.firstOrNull()

    fun isCallActive(): Boolean = getCallCount() > 0

    /** A group call is among the active calls (isConnected marks a group call). */
    fun isActiveGroupCall(): Boolean = getActiveCalls()?.any { it.isConnected() } == true

    /** The call selected for transmitting, or null. */
    fun getSelectedTxCall(): CallInfo? = callManager()?.selectedTxCall

    fun getFirstUnheldCall(): CallInfo? =
        getActiveCalls()?.firstOrNull { !it.isConnected() }

    fun findCallById(callId: Int): CallInfo? =
        getActiveCalls()?.firstOrNull { it.callId == callId }

    fun getCallCount(): Int = getActiveCalls()?.size ?: 0

    fun isRemoteAudioOn(): Boolean = callManager()?.hasActiveCalls() ?: false

    fun hasWaitingCall(): Boolean =
        getActiveCalls()?.any { it.isRecordingCall() } == true

    fun hasCallInState(): Boolean =
        getActiveCalls()?.any { it.position == FloorState.GRANTED } == true

    /**
     * An empty or unavailable call list counts as idle, because all() on nothing is true.
     */
    fun areAllCallsIdle(): Boolean =
        getActiveCalls()?.all { it.position == FloorState.IDLE } ?: true

    fun isEmergencyCallActive(): Boolean {
        val status = getActiveCalls()?.any { it.isEmergencyActive }
        Debugger.i(TAG, "isEmergencyCallActive:emy call status $status")
        return getActiveCalls()?.any { it.isEmergencyActive } == true
    }

    // ── Callee queries ──

    fun isInCall(callee: List.Entry): Boolean {
        // Groups match against every call by group entry id. Contacts match only calls that are
        // not connected, by the speaking participant or any participant. Any other entry type is
        // never in a call.
        val activeCall = when (callee) {
            is GroupList.Entry -> getActiveCalls()?.firstOrNull { it.groupEntry?.id == callee.id }
            is ContactList.Entry -> getActiveCalls()
                ?.filter { !it.isConnected() }
                ?.firstOrNull {
                    it.findSpeakingParticipant()?.userId == callee.id ||
                            it.participants?.any { u -> u.userId == callee.id } == true
                }
            else -> null
        }
        return activeCall != null
    }

    fun containsAnyCallee(callees: Array<ContactList.Entry>): Boolean =
        callees.any { isInCall(it) }

    // ── Originate ──

    fun originateAdhoc(userIds: Array<ContactList.Entry>): Unit? {
        // Returns null when no call manager is bound, and Unit once the request is handed over.
        // The originate methods below return the same way.
        val manager = callManager() ?: return null
        // Drop duplicate entries, keeping the first one per id
        val uniqueEntries = userIds.distinctBy { it.id }.toTypedArray()
        Debugger.s(TAG, "originateAdhocCall ${uniqueEntries.map { it.username }}")
        manager.requestContactsCall(uniqueEntries)
        return Unit
    }

    fun originateContactCall(contact: ContactList.Entry): Unit? {
        val manager = callManager() ?: return null
        manager.requestUserCall(contact.id, contact.username)
        return Unit
    }

    fun originateDefaultCall() {
        Debugger.i(TAG, "originateDefaultCall")
        val defaultCallee = defaultCallee.getDefaultCallee()
        // Skips the call when the default callee is already in one. A null callee falls through to
        // the warning branch.
        if (defaultCallee == null || !isInCall(defaultCallee)) {
            when (val callee = this@CalleeCallController.defaultCallee.getDefaultCallee()) {
                is ContactList.Entry -> if (AppUtils.hasNetworkType(callee)) {
                    originateContactCall(callee)
                } else {
                    originateAdhoc(arrayOf(callee))
                }
                is GroupList.Entry -> originateGroupCall(callee, "default call")
                else -> Debugger.w(TAG, "Default callee call ignored because default callee is null")
            }
        } else {
            Debugger.i(TAG, "originateDefaultCallee Ignored making call to default callee")
        }
    }

    fun originateGroupCall(group: GroupList.Entry, reason: String?): Unit? {
        val manager = callManager() ?: return null
        Debugger.i(TAG, "originateGroupCall $reason")
        manager.eventDispatcher.requestGroupCall(group, false)
        return Unit
    }

    /** Cancels the emergency this user started, as a user request (not a revoke). */
    fun cancelEmergency() {
        callManager()?.cancelEmergencyCall(false)
    }

    fun disableSelectedCallMode() {
        // No call stays selected for PTT: the selected TX call (and the PTT machine's selected
        // call index) is cleared.
        callManager()?.setSelectedTxCall(null)
    }

    // ── TX / RX selection ──

    fun setSelectedGroupTx(group: GroupList.Entry?): Boolean? {
        // Returns null when unbound. A null group is passed through to the receivers unchanged.
        val service = coreService ?: return null
        Debugger.s(TAG, "setSelectedGroupTx ${group?.name}")
        return service.channelReceivers.setChannelForEntry(group)
    }

    fun setSelectedCall(call: CallInfo?, adjustSpeaker: Boolean) {
        val manager = callManager() ?: return
        Debugger.i(TAG, "setSelectedCallRX i=${call?.callId}")
        Debugger.s(TAG, "setSelectedCallRX i=${call?.callId},t=${call?.title}")
        manager.setSelectedRxCall(call, adjustSpeaker)
    }

    companion object {
        private const val TAG = "CMUC"
    }
}
