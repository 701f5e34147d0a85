/*
 * Yields a path's device availability flag as a sort key for ordering paths.
 */
package com.milalia.eptt.android.domain.audiopath

internal object AudioPathCompareToSecond : (AudioPath) -> Comparable<*> {
    override fun invoke(path: AudioPath): Comparable<*> = path.audioDevice.available
}
