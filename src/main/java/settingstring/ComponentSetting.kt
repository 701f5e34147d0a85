/*
 * Parses a setting string of the form label:packageName with an optional activity part into three
 * nullable fields. The constructor applies the string at once. Invalid strings leave the fields
 * untouched and only log.
 */
package settingstring

import com.milalia.eptt.jcommon.Debugger

// Setting string format: "label:packageName[:activityName]"
class ComponentSetting(settingString: String) {
    /**
     * These stay null when the constructor's string fails validation.
     */
    var label: String? = null
    var packageName: String? = null
    var activityName: String? = null

    init {
        applySetting(settingString)
    }

    fun applySetting(settingString: String): Boolean {
        val valid = isValid(settingString)
        if (valid) {
            // Kotlin's split keeps trailing empty parts, so "Mail:pkg:" yields three parts with an
            // empty third. Any parts past the third are ignored.
            val parts = settingString.split(":".toRegex()).toTypedArray()
            label = parts[0]
            packageName = parts[1]
            // An empty third part does not set activityName.
            if (parts.size > 2 && parts[2].isNotEmpty()) {
                activityName = parts[2]
            }
            Debugger.i("SDAS", "label=" + label + ", packageName=" + packageName + ", activityName=" + activityName)
        }
        Debugger.i("SDAS", "update: settingString=" + settingString + ", " + valid)
        return valid
    }

    companion object Validator {
        fun isValid(settingString: String?): Boolean {
            if (settingString != null) {
                if (settingString.isEmpty()) {
                    return false
                }
                val parts = settingString.split(":".toRegex()).toTypedArray()
                // "Mail:" splits into "Mail" and an empty part and fails, as does ":pkg".
                // "Mail:pkg" passes.
                return parts.size >= 2 && parts[0].isNotEmpty() && !parts[1].isEmpty()
            } else {
                return false
            }
        }

        /**
         * Applies the same check as isValid but returns the split parts, or null whenever isValid
         * would return false.
         */
        fun parseParts(settingString: String?): Array<String>? {
            if (settingString != null) {
                if (settingString.isEmpty()) {
                    return null
                }
                val parts = settingString.split(":".toRegex()).toTypedArray()

                return if (parts.size >= 2 && parts[0].isNotEmpty() && !parts[1].isEmpty()) {
                    parts
                } else {
                    null
                }
            } else {
                return null
            }
        }
    }
}
