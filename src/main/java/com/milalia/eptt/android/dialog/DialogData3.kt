/*
 * Declares a singleton function object that takes no arguments and does nothing.
 */
package com.milalia.eptt.android.dialog

internal object DialogData3
    : () -> Unit {
    override fun invoke() {}
}
