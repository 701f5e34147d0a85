package com.milalia.eptt.android.viewmodel

import app.messaging.MessageEvent2

suspend fun MessageListViewModel.sendPause() {
    // In conversationListActor, Pause emits the metadata and then republishes the list.
    sendMessageListEvent(MessageEvent2.Pause.instance)
}
