package com.milalia.eptt.android.messaging

import com.milalia.eptt.jcommon.Debugger
import app.messaging.MessageEvent
import app.privaren.KeyEventMetaData

/**
 * Loads the given message ids from the cache, keeps the sent messages of the active thread,
 * caches them and emits them as [MessageEvent.NewMessages].
 */
internal suspend fun MessageRepo.pullNewMessages(mids: List<Long>) {
    Debugger.i("MESSREPO", "pullNewMessages : size of newMids being pulled=" + mids.size)
    val uiMessages = ArrayList<KeyEventMetaData>()
    for (mid in mids) {
        // we need to filter the ui messages by the active thread id so we know
        // what to emit
        val cacheMess =
            messUsc.findConversation(mid, false) ?: continue
        // Only messages with status 0 pass this check.
        if (cacheMess.status != 0) continue
        if (cacheMess.timing.timestamp != activeThreadId) continue
        // Drops repeats so that a duplicated id is cached and emitted only once.
        if (uiMessages.contains(cacheMess)) continue
        uiMessages.add(cacheMess)
        arrayListOf(cacheMess.mid).cacheUiMessages()
    }
    if (activeThreadId != -1L) {
        convThreadUsc.resetNewMessageCount(activeThreadId)
    }
    // The event is sent even if every id was skipped, so it may carry an empty list.
    sendEvent(MessageEvent.NewMessages(uiMessages))
}
