/*
 * Predicate true when a Number's Long value equals mid, so Int 5 matches 5L.
 */
package com.milalia.eptt.android.messaging

internal class PurgeSendingMessageFilter(private val mid: Long) :
    (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        return (p1 as Number).toLong() == mid
    }
}
