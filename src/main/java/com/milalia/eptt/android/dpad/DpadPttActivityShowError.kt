/*
 * A singleton no-argument callback whose invocation does nothing.
 */
package com.milalia.eptt.android.dpad

internal object DpadPttActivityShowError : () -> Unit {
    override fun invoke() {

    }
}
