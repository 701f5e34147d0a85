package metadata

import android.content.Context
import app.dynamite.ContactNameFormatter

/**
 * The activation screen's options that the manifest sets as meta-data flags.
 */
class ActivationProvider(private val context: Context) {

    /** True when the manifest meta-data of this name is "true". */
    fun isFlagSet(name: String): Boolean =
        ContactNameFormatter.getMetaDataString(context, name).toBoolean()
}
