/*
 * Yields a path's maxRank as a sort key for ordering paths.
 */
package com.milalia.eptt.android.domain.audiopath

internal object AudioPathCompareToFirst : (AudioPath) -> Comparable<*> {
    override fun invoke(path: AudioPath): Comparable<*> = path.maxRank
}
