package app.injection

import android.view.KeyEvent
import app.call3.CalleeCallController
import app.call3.CoreFacade
import app.call3.GroupListController
import app.call3.PermissionRequestHandler
import app.intent.IntentMessageData
import app.permission.PermissionRequest
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.android.domain.ContactListUseCase
import com.milalia.eptt.android.permissions.PermissionFactory
import com.milalia.eptt.core.common.SessionState
import com.milalia.eptt.jcommon.Debugger

class IntentUseCaseHandler(
    val dialogFactory: DialogFactory,
    private val permissionFactory: PermissionFactory,
    private val commonUsc: CoreFacade,
    private val callMngUsc: CalleeCallController,
    private val groupListUseCase: GroupListController,
    private val contactListUseCase: ContactListUseCase,
    private val permissionUseCase: PermissionRequestHandler
) {
    fun startPermissionIntent(permissions: Array<String>, requestCode: Int) {
        Debugger.i("IUC", "permissionIntent rc=$requestCode")

        // Only one permission request may be pending. A new one is dropped, not queued.
        if (permissionFactory.isPermissionPending() || permissionUseCase.pendingRequest != null) {
            Debugger.w(
                "IUC", "permissionIntent dropped rc=" +
                "$requestCode processingReq=" +
                permissionFactory.isPermissionPending() +
                " pendingReq=" +
                permissionUseCase.pendingRequest
            )

            return
        }

        permissionUseCase.pendingRequest = PermissionRequest(permissions, requestCode)
    }

    fun isServiceAvailable(): Boolean {
        // An unbound service counts as available. When bound, STOPPED and UNREGISTERED, which
        // isSignedIn treats as signed in, make it unavailable.
        return !ESChatServiceConnection.bound ||
                (CoreFacade.sessionState(commonUsc) != SessionState.UNREGISTERED && CoreFacade.sessionState(commonUsc) != SessionState.STOPPED)
    }

    fun showReactivateDialog(clearAuth: Boolean) {
        // Close all login-related dialogs
        dialogFactory.dismissDialogs(
            "REACTIVATE_DIALOG",
            "SIGNING_IN", "SIGNING_OUT"
        )

        // Authentication and trust dialogs are closed only when clearAuth is set. Otherwise only
        // the login-progress dialogs go.
        if (clearAuth) {
            dialogFactory.dismissDialogs(
                "AUTH_FAILURE_DIALOG",
                "DEVICE_UNTRUSTED_DIALOG", "SERVER_UNTRUSTED_DIALOG"
            )
        }
    }

    fun isSignedIn(): Boolean {
        return CoreFacade.sessionState(commonUsc) == SessionState.UNREGISTERED ||
                CoreFacade.sessionState(commonUsc) == SessionState.STOPPED
    }

    fun handleIntentStart(data: IntentMessageData) {
        // If the data holds both a group and users, both a group call and an adhoc call are
        // originated.
        data.group?.let {
            // If message data contains a group, originate a group call for that group
            val groupEntry = groupListUseCase.getGroupByGid(it.uid)

            // An unknown gid is ignored without any message.
            if (groupEntry != null) {
                callMngUsc.originateGroupCall(groupEntry, "intent start")
            }
        }

        // Originate an adhoc call for contained users in message data
        data.users?.map { receiver ->
            receiver?.let {
                contactListUseCase.getEntryByUid(it.uid)
            }
        }?.filterNotNull()?.let {
            if (it.isNotEmpty()) callMngUsc.originateAdhoc(it.toTypedArray())
        }
    }

    /**
     * Set when an activation asks for the session to be started with the new code, cleared when
     * that request is dropped or done.
     */
    var sessionStartRequested = false
        private set

    fun setSessionStartRequested(requested: Boolean) {
        Debugger.i("IUC", "sessionStartRequested $sessionStartRequested -> $requested")
        sessionStartRequested = requested
    }

    /** The session is stopped: the service is bound and reports state 0 or 1. */
    fun isSessionStopped(): Boolean = ESChatServiceConnection.bound && isSignedIn()

    /** A stopped session that still holds a configuration can be activated again. */
    fun isReactivationAllowedNow(): Boolean = isSessionStopped() && commonUsc.configuration != null

    /**
     * Reactivation for the session the activity last saw: allowed while no session was recorded
     * (Int.MIN_VALUE) and reactivation is allowed now.
     */
    fun isReactivationAllowed(lastSessionId: Int): Boolean =
        lastSessionId == Int.MIN_VALUE && isReactivationAllowedNow()

    fun isHandledKeyCode(keyCode: Int): Boolean {
        return when (keyCode) {
            // Only these four key codes are reported as handled. All other key codes return false.
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_V,
            KeyEvent.KEYCODE_Q -> true
            else -> false
        }
    }
}
