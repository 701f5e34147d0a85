/*
 * Models message-manager notifications as a sealed set of immutable events, each subclass carrying
 * its own payload and passing a fixed string label up as `name`. Because the hierarchy is sealed,
 * a `when` over these events can be checked for exhaustiveness, and the label identifies the event
 * kind without type checks.
 */
package com.milalia.eptt.android.sdklisteners.event

import androidx.annotation.Keep
import app.privaren.KeyEventMetaData
import com.milalia.eptt.core.common.MessageDeliveryStatus

@Keep
sealed class MessageManagerEvent(val name: String) {
    data class ContextDeletedEvent(
        val contextId: Long
    ) : MessageManagerEvent("ContextDeleted")

    data class SentMessageEvent(
        val contextId: Long,
        val tmpId: Long,
        val messageId: Long,
        val result: Int
    ) : MessageManagerEvent("SentMessage")

    data class MessageUpdateEvent(
        val message: KeyEventMetaData
    ) : MessageManagerEvent("MessageUpdate")

    data class ContextThreadUpdateEvent(
        val contextId: Long,
        val newMessageIds: LongArray?
    ) : MessageManagerEvent("ContextThreadUpdate") {
        /**
         * A data class's generated equality compares array fields by reference, so this override
         * compares `newMessageIds` element by element instead.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ContextThreadUpdateEvent

            if (contextId != other.contextId) return false
            // Two null arrays count as equal, while null against non-null does not.
            if (newMessageIds != null) {
                if (other.newMessageIds == null) return false
                if (!newMessageIds.contentEquals(other.newMessageIds)) return false
            } else if (other.newMessageIds != null) return false

            return true
        }

        override fun hashCode(): Int {
            var result = contextId.hashCode()
            // A null array contributes 0, which keeps `hashCode` consistent with `equals`.
            result = 31 * result + (newMessageIds?.contentHashCode() ?: 0)
            return result
        }
    }

    data class MessageDeliveryStatusUpdateEvent(
        val contextId: Long,
        val mid: Long,
        val total: Int,
        val received: Int,
        val opened: Int
    ) : MessageManagerEvent("MessageDeliveryStatusUpdate")

    data class ResultEvent(
        val contextId: Long,
        val transactionType: Int,
        val mid: Long,
        val result: Int
    ) : MessageManagerEvent("Result")

    data class ErrorEvent(
        val error: Int,
        val extra: String?
    ) : MessageManagerEvent("Error")

    data class MessageListUpdateEvent(
        val newMessageCount: Int,
        val unopenedCount: Int,
        val totalCount: Int
    ) : MessageManagerEvent("MessageListUpdate")

    data class DeliveryStatusEvent(
        val status: MessageDeliveryStatus
    ) : MessageManagerEvent("DeliveryStatus")
}
