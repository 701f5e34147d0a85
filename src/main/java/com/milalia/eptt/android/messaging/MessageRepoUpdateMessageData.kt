package com.milalia.eptt.android.messaging

import com.milalia.eptt.jcommon.Debugger
import app.privaren.KeyEventMetaData

internal suspend fun MessageRepo.updateMessageData(metaData: KeyEventMetaData) {
    /* if the message is already in the list, then just replace the old one, no need to emit
    an event.
     */
    val currentMessage = messages.firstOrNull { it.mid == metaData.mid }

    if (currentMessage != null) {
        val messIndex = messages.indexOf(currentMessage)
        // The entry is replaced only when the new data has a source name or a tag. Otherwise the
        // old entry is kept.
        if ((metaData.sourceName != null) || metaData.tag != null) {
            if (messIndex > -1) {
                Debugger.i(
                    "MESSREPO",
                    "upDateMessageData : updating message metadata mid = " + metaData.mid
                )
                messages[messIndex] = metaData
            }
        }
    } else {
        // Unknown ids are not added to the list.
        Debugger.w("MESSREPO", "updateMessageData skip mid=" + metaData.mid)
    }
}
