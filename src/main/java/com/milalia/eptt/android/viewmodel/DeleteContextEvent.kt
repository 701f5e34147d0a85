/*
 * Replaces the list state with the shared EmptyState instance.
 */
package com.milalia.eptt.android.viewmodel

import com.milalia.eptt.android.messaging.MessageListState

fun MessageListViewModel.deleteContextEvent() {
    messageListState.value = MessageListState.EmptyState.INSTANCE
}
