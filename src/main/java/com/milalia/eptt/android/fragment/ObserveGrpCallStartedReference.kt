/*
 * Wraps a GroupListFragment as a two-argument function that forwards a search string and a delay
 * to its queryTextChange.
 */
package com.milalia.eptt.android.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

private class ObserveGrpCallStartedReference(receiver: Any?) : FunctionReferenceImpl(2, receiver, GroupListFragment::class.java, "queryTextChange", "queryTextChange(Ljava/lang/String;J)V"), Function2<String?, Long, Unit> {

    override fun invoke(searchStr: String?, queryTextTimeout: Long) {
        (receiver as GroupListFragment).queryTextChange(searchStr, queryTextTimeout)
    }
}
