package com.milalia.eptt.android.domain

import app.call3.PlaybackListener
import util.CallbackRegistry
import com.milalia.eptt.jcommon.Debugger

class ShowApwMng : PlaybackListener {

    val listeners: CallbackRegistry<PlaybackListener> = CallbackRegistry()

    /**
     * Logs once, then forwards showApw to every registered listener.
     */
    override fun showApw() {
        Debugger.i("SAPL", "showApw for the app")
        listeners.notify {
            showApw()
        }
    }

}
