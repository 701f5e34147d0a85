/*
 * Carries audio path changes as a sealed event whose only case holds a nullable array of
 * AudioDevice. Equality compares the arrays element by element and treats two nulls as equal, and
 * a null array hashes to 0.
 */
package com.milalia.eptt.android.sdklisteners.event

import androidx.annotation.Keep
import com.milalia.eptt.android.common.AudioDevice

/**
 * Voice events; AudioPathChange reports the current audio paths.
 */
@Keep
sealed class ESChatVoiceEvent() {

    class AudioPathChangeEvent(paths: Array<AudioDevice>?) : ESChatVoiceEvent() {
        val paths = paths

        override fun toString(): String {
            return "AudioPathChange(paths=${paths.contentToString()})"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AudioPathChangeEvent

            // Arrays need contentEquals because == on arrays compares references.
            if (paths != null) {
                if (other.paths == null) return false
                if (!paths.contentEquals(other.paths)) return false
            } else if (other.paths != null) return false

            return true
        }

        override fun hashCode(): Int {
            var result = paths?.contentHashCode() ?: 0
            return result
        }
    }
}
