/*
 * A suspend block that shows a fatal error dialog with the given text. The activity serves as the
 * dialog's host, as its dialog factory source and as its dismiss callback.
 */
package com.milalia.eptt.android.dpad

import com.milalia.eptt.android.util.showErrorDialog
import kotlinx.coroutines.CoroutineScope

internal class DpadPttActivityIntentFatalBlock(private val text: String, private val activity: DpadPttActivity) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        showErrorDialog(dialogId = 18, textRef = text, dialogFactory = activity.getDialogFactory(), activity = activity, dismissCallback = activity, isFatal = true)
    }
}
