package com.milalia.eptt.android.util

import android.content.Context
import app.util.CommonUtils
import com.milalia.eptt.core.common.SessionState
import com.syscom.eptt.android.R

/**
 * The text of the offline snackbar: the remedy for a known error code when [useError] is set,
 * otherwise what the session state says (the offline states 11 to 13: no network; any other
 * state: the connection to the server failed). Negative or missing codes count as unknown.
 */
fun Context.getNetworkRecoveryMessage(error: Int?, sessionState: Int, useError: Boolean): String =
    if (useError && error != null && error >= 0) {
        CommonUtils.getErrorRemedy(this, error)
    } else if (sessionState in SessionState.OFFLINE..13) {
        getString(R.string.error_network_offline)
    } else {
        getString(R.string.error_network_failure)
    }
