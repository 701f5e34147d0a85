/*
 * Predicate true for a KeyEventMetaData with the given mid; any other input throws
 * ClassCastException.
 */
package com.milalia.eptt.android.messaging

import app.privaren.KeyEventMetaData

internal class PurgeSendingMessageDataFilter(private val mid: Long) :
    (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        return (p1 as KeyEventMetaData).mid == mid
    }
}
