/*
 * Defines the closed set of call manager notifications as subclasses of one sealed base that
 * carries a fixed name string, so a when over CallManagerEvent can cover every case. Events that
 * carry data are plain classes with hand-written toString, equals and hashCode. These compare
 * fields by value, compare arrays by content, and treat a null field as equal only to another
 * null. The two events with no data are singleton objects. @Keep stops code shrinking from
 * removing or renaming these classes.
 */
package com.milalia.eptt.android.sdklisteners.event

import androidx.annotation.Keep
import com.milalia.eptt.core.common.AutoCallState
import com.milalia.eptt.core.common.CallHistEntry
import com.milalia.eptt.core.common.GroupList
import app.audio3.CallInfo

/**
 * Event notifications from the CallManager. Each event carries its name and its data fields.
 */
@Keep
sealed class CallManagerEvent(val name: String) {

    /**
     * Two NewCallEvents are equal when their CallInfo values are equal by CallInfo's own equals,
     * and the hash is just the call's hash so the two stay consistent.
     */
    class NewCallEvent(call: CallInfo) : CallManagerEvent("NewCall") {
        val call = call

        override fun toString(): String {
            return "NewCall(call=${this.call})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NewCallEvent) return false

            if (call != other.call) return false

            return true
        }

        override fun hashCode(): Int {
            var result = call.hashCode()
            return result
        }
    }

    /**
     * The hash is the state value itself, so for example state 4 hashes to 4.
     */
    class StateChangeEvent(state: Int) : CallManagerEvent("StateChange") {
        val state = state

        override fun toString(): String {
            return "StateChange(state=${this.state})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StateChangeEvent) return false

            if (state != other.state) return false

            return true
        }

        override fun hashCode(): Int {
            return state
        }

    }

    /**
     * uids may be null, and equality treats two nulls as equal while comparing non-null arrays
     * element by element rather than by reference. Hash example: uids [5] with reason 3 gives
     * contentHashCode 31*1+5 = 36, then 36*31+3 = 1119. Null uids with reason 3 hashes to 3.
     */
    class AdhocCallCanceled(uids: IntArray?, reason: Int) : CallManagerEvent("AdhocCallCanceled") {
        val uids = uids
        val reason = reason

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AdhocCallCanceled

            if (uids != null) {
                if (other.uids == null) return false
                if (!uids.contentEquals(other.uids)) return false
            } else if (other.uids != null) {
                return false
            }

            if (reason != other.reason) return false

            return true
        }

        override fun hashCode(): Int {
            return ((uids?.contentHashCode() ?: 0) * 31 + reason)
        }

        override fun toString(): String {
            return "AdhocCallCanceled(uids=${uids.contentToString()}, reason=$reason)"
        }
    }

    /**
     * Hash example: gid 2, reason 1 and emergencyAutoRetry true give 2, then 31*2+1 = 63, then
     * 31*63+1 = 1954. A false flag would add 0 instead of 1.
     */
    class GroupCallCanceledEvent(gid: Int, reason: Int, emergencyAutoRetry: Boolean) : CallManagerEvent("GroupCallCanceled") {
        val gid = gid
        val reason = reason
        val emergencyAutoRetry = emergencyAutoRetry

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as GroupCallCanceledEvent

            if (gid != other.gid) return false
            if (reason != other.reason) return false
            if (emergencyAutoRetry != other.emergencyAutoRetry) return false

            return true
        }

        override fun hashCode(): Int {
            var result = gid
            result = 31 * result + reason
            result = 31 * result + (if (emergencyAutoRetry) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "GroupCallCanceled(gid=$gid, reason=$reason, emergencyAutoRetry=$emergencyAutoRetry)"
        }

    }

    /**
     * As a singleton with no data, this event uses identity equality and the default object
     * toString, so only name gives a readable label.
     */
    object EmergencyRecordStartedEvent : CallManagerEvent("EmergencyRecordStarted")

    /**
     * call is nullable, and Kotlin's hashCode on a null receiver returns 0. An event without a
     * call therefore hashes to 0 and equals only another event without a call.
     */
    class EmergencyRecordCompleteEvent(call: CallInfo?) : CallManagerEvent("EmergencyRecordComplete") {
        val call = call

        override fun toString(): String {
            return "EmergencyRecordComplete(call=${this.call})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EmergencyRecordCompleteEvent

            if (call != other.call) return false

            return true
        }

        override fun hashCode(): Int {
            var result = call.hashCode()
            return result
        }

    }

    /**
     * Unlike the complete and canceled burst events, this event's call cannot be null.
     */
    class EmergencyBurstDeliveryStartedEvent(call: CallInfo) : CallManagerEvent("EmergencyBurstDeliveryStarted") {
        val call = call

        override fun toString(): String {
            return "EmergencyBurstDeliveryStarted(call=${this.call})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as EmergencyBurstDeliveryStartedEvent
            if (call != other.call) return false
            return true
        }

        override fun hashCode(): Int {
            var result = call.hashCode()
            return result
        }

    }

    /**
     * This event and EmergencyBurstCanceledEvent handle a null call the same way as
     * EmergencyRecordCompleteEvent.
     */
    class EmergencyBurstDeliveryCompleteEvent(call: CallInfo?) : CallManagerEvent("EmergencyBurstDeliveryComplete") {
        val call = call

        override fun toString(): String {
            return "EmergencyBurstDeliveryComplete(call=${this.call})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EmergencyBurstDeliveryCompleteEvent
            if (call != other.call) return false

            return true
        }

        override fun hashCode(): Int {
            var result = call.hashCode()
            return result
        }

    }

    class EmergencyBurstCanceledEvent(call: CallInfo?) : CallManagerEvent("EmergencyBurstCanceled") {
        val call = call

        override fun toString(): String {
            return "EmergencyBurstCanceled(call=${this.call})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as EmergencyBurstCanceledEvent
            if (call != other.call) return false

            return true
        }

        override fun hashCode(): Int {
            var result = call.hashCode()
            return result
        }

    }

    /**
     * Equality and hash rely entirely on CallHistEntry's own equals and hashCode.
     */
    class CallHistoryEntryEvent(entry: CallHistEntry) : CallManagerEvent("CallHistoryEntry") {
        val entry = entry

        override fun toString(): String {
            return "CallHistoryEntry(entry=${this.entry})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as CallHistoryEntryEvent

            if (entry != other.entry) return false

            return true
        }

        override fun hashCode(): Int {
            var result = entry.hashCode()
            return result
        }

    }

    /**
     * extra may be null and then adds 0 to the hash. Example: index 1, error 2 and extra null give
     * 31*1+2 = 33, then 31*33+0 = 1023.
     */
    class CallErrorEvent(index: Int, error: Int, extra: String?) : CallManagerEvent("Error") {
        val index = index
        val error = error
        val extra = extra

        override fun toString(): String {
            return "Error(index=$index, error=$error, extra=${this.extra})"
        }

        /**
         * This check uses is rather than a class comparison, which accepts the same objects
         * because the class is final.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CallErrorEvent) return false

            if (index != other.index) return false
            if (error != other.error) return false
            if (extra != other.extra) return false

            return true
        }

        override fun hashCode(): Int {
            var result = index
            result = 31 * result + error
            result = 31 * result + (extra?.hashCode() ?: 0)
            return result
        }

    }

    /**
     * Equality and hash rely entirely on GroupList.Entry's own equals and hashCode.
     */
    class SelectedGroupTxChangedEvent(group: GroupList.Entry) : CallManagerEvent("SelectedGroupTxChanged") {
        val group = group

        override fun toString(): String {
            return "SelectedGroupTxChanged(group=${this.group})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectedGroupTxChangedEvent) return false

            if (group != other.group) return false

            return true
        }

        override fun hashCode(): Int {
            var result = group.hashCode()
            return result
        }

    }

    /**
     * The name and toString label keep the Ind suffix that the class name lacks. A null state
     * hashes to 0.
     */
    class AutomatedCallTesterStateChangeEvent(state: AutoCallState?) : CallManagerEvent("AutomatedCallTesterStateChangeInd") {
        val state = state

        override fun toString(): String {
            return "AutomatedCallTesterStateChangeInd(state=${this.state})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AutomatedCallTesterStateChangeEvent

            if (state != other.state) return false

            return true
        }

        override fun hashCode(): Int {
            return state.hashCode()
        }

    }

    /**
     * Like EmergencyRecordStartedEvent, this singleton is compared by identity.
     */
    object EmergencyCallCanceledEvent : CallManagerEvent("EmergencyCallCanceled")

}
