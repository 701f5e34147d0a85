package com.milalia.eptt.android.domain

import app.call3.PlaybackListener
import util.CallbackRegistry
import com.milalia.eptt.jcommon.Debugger

class ShowApwMng : PlaybackListener {

    val listeners: CallbackRegistry<PlaybackListener> = CallbackRegistry()

    /**
     * Logs once, then forwards onDone to every registered listener.
     */
    override fun onDone() {
        Debugger.i("SAPL", "showApw for the app")
        listeners.notify {
            onDone()
        }
    }

}
