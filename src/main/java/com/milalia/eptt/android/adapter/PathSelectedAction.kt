/*
 * Registry action that reports one chosen audio path to the listener it is invoked with, through
 * onPathSelected.
 */
package com.milalia.eptt.android.adapter

import com.milalia.eptt.android.domain.audiopath.AudioPath

internal class PathSelectedAction(private val path: AudioPath) :
    Function1<AudioPathListAdapter.Listener, Unit> {
    override fun invoke(listener: AudioPathListAdapter.Listener) {
        listener.onPathSelected(path)
    }
}
