/*
 * Replaces the list state with the shared LoadedState instance.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.messaging.MessageListState

fun MessageListViewModel.markAllAsReadEvent() {
    messageListState.value = MessageListState.LoadedState.INSTANCE
}
