/*
 * Purges the list by resetting it, then shows the delete-all state and finally the empty-banner
 * state, in that order.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.jcommon.Debugger
import kotlinx.coroutines.coroutineScope

suspend fun MessageListViewModel.cleanUpMessageList() {
    coroutineScope {
        Debugger.i("MESSAGELVM", " it's purge time")
        resetMessageList()
        showDeleteAllState()
        showEmptyMessBannerState()
    }
}
