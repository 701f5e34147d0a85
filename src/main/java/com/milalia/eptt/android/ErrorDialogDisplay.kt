/*
 * Calls showErrorDialog with the activity's dialogFactory and snackbarUtil, the activity itself
 * for two arguments, and the caller's layout.
 */
package com.milalia.eptt.android

import android.widget.LinearLayout
import com.milalia.eptt.android.util.showErrorDialog

internal suspend fun PttActivity.showErrorDialogSuspended(
    text: Int,
    opt: String?,
    location: LinearLayout
) {
    showErrorDialog(
        text,
        opt,
        dialogFactory,
        this,
        this,
        snackbarUtil,
        location
    )
}
