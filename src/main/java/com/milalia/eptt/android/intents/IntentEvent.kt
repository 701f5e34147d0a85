/*
 * Defines the closed set of events raised from intent handling, each carrying only the data that
 * event needs; @Keep stops code shrinking from removing or renaming these classes.
 */
package com.milalia.eptt.android.intents

import androidx.annotation.Keep
import app.intent.IntentMessageData

@Keep
sealed class IntentEvent {
    object Cancel : IntentEvent()
    data class Fatal(val message: String?) : IntentEvent()
    object Logout : IntentEvent()
    object Resume : IntentEvent()
    object Pause : IntentEvent()
    object Refresh : IntentEvent()
    data class Activate(val activationCode: String) : IntentEvent()
    data class StartCall(val data: IntentMessageData) : IntentEvent()
    data class ComposeMessage(val data: IntentMessageData) : IntentEvent()
    data class RequestPermissions(val perms: Array<String>?, val requestCode: Int) : IntentEvent() {
        // arrays are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // The class check rejects other IntentEvent types before the cast below.
            if (javaClass != other?.javaClass) return false
            other as RequestPermissions
            if (perms != null) {
                if (other.perms == null) return false
                if (!perms.contentEquals(other.perms)) return false
            } else if (other.perms != null) return false
            return requestCode == other.requestCode
        }

        /**
         * Matches equals: arrays with equal contents give equal hashes and a null array counts as
         * 0, so null perms with requestCode 5 hashes to 5.
         */
        override fun hashCode(): Int {
            return (perms?.contentHashCode() ?: 0) * 31 + requestCode
        }
    }
    data class ViewMessageByMid(val mid: Long) : IntentEvent()

}
