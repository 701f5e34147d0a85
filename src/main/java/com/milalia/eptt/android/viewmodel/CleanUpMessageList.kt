package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.jcommon.Debugger
import app.util.CommonUtils

/**
 * Called on Resume. It resets the list before setting the delete-all and empty-banner states.
 */
suspend fun MessageListViewModel.cleanUpMessageList() {
    CommonUtils.runScoped {
        Debugger.i("MESSAGELVM", " it's purge time")
        resetMessageList()
        showDeleteAllState()
        showEmptyMessBannerState()
    }
}
