package com.milalia.eptt.android

import app.layout.AppUtils

// Stores the last seen view and, for view 8, the id of the selected group.
internal suspend fun PttActivity.saveLastSeenViewSuspended() {
    val viewId = pendingOrientation
    when (viewId) {
        8 -> {
            // With no selected group, any previously stored group id is left unchanged.
            viewModel.selectedGroupEntry.value?.let {
                AppUtils.putIntPref(this, "LAST_SEEN_GROUP_ID", it.id)
            }
        }
    }
    AppUtils.putIntPref(this, "LAST_SEEN_VIEW", viewId)
}
