/*
 * Wraps the fragment's accounts-permission launcher as a no-argument callback, so callers can
 * request the permission without handling launch failures themselves.
 */
package com.milalia.eptt.android.fragment

import com.milalia.eptt.jcommon.Debugger

internal class AccountsPermissionRequestAction(private val fragment: EmailSupportFragment) : Function0<Unit> {
    override fun invoke() {
        try {
            // A failed launch is logged with the fragment's tag instead of being thrown.
            fragment.accountsPermissionRequest.launch("android.permission.GET_ACCOUNTS")
        } catch (e: Exception) {
            Debugger.e(EmailSupportFragment.TAG, "failed to show accounts permission request Dialog ", e)
        }
    }
}
