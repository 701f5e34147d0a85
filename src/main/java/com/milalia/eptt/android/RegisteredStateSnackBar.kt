/*
 * Extends SnackBarUtil itself, not PttActivity, and sends it a Hide event.
 */
package com.milalia.eptt.android

import com.milalia.eptt.android.util.SnackBarUtil

internal suspend fun SnackBarUtil.hideSnackBarOnRegistered() {
    processSnackBarEvent(SnackBarUtil.SnackBarEvent.Hide)
}
