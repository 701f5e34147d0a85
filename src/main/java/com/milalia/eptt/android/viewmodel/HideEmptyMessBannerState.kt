/*
 * Replaces the list state with the shared ErrorState instance.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.messaging.MessageListState

fun MessageListViewModel.hideEmptyMessBannerState() {
    messageListState.value = MessageListState.ErrorState.INSTANCE
}
