/*
 * Holds one deferred permission request and replays it through the factory once the core is
 * connected and no system prompt is pending, dropping microphone when it is already granted. It
 * also turns a launcher's result map into grant codes and tracks location denials across results
 * in locPermDeniedCount. From these it decides whether to show a denied notice or rerun the
 * dangerous-permission check, and it counts repeated microphone grants. processPermissionsResult
 * clears permissionFactory.pendingPermission, which lets later checkPermissions calls proceed.
 */
package app.call3

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import app.permission.PermissionRequest
import app.permission.PermissionUtils
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseActivity
import com.milalia.eptt.android.permissions.PermissionFactory
import com.milalia.eptt.jcommon.Debugger

/**
 * Handles pending permission requests and permission results.
 */
class PermissionRequestHandler(val permissionFactory: PermissionFactory,
                       val commonUseCase: CoreFacade) {
    /**
     * Rises by one for each result holding a location denial and drops to 0 when location is
     * requested and fully granted; above 1 it marks location as no longer askable.
     */
    var locPermDeniedCount = 0
    /**
     * Consumed by checkPermissions, which replays it once and then sets it to null.
     */
    var pendingRequest: PermissionRequest? = null
    /**
     * Counts granted microphone results for request code 13 where the microphone had been granted
     * before; read only after incrementing, near the end of processPermissionsResult.
     */
    var soloMicGrantedCount = 0

    /**
     * Nothing is replayed while the core is disconnected or a prompt is pending, so a stored
     * request waits for a later call.
     */
    fun checkPermissions(context: Context) {
        if (!commonUseCase.isConnected()) {
            Debugger.i(TAG, "checkPermissions skip not registered")
            return
        }
        val pendingPermission = permissionFactory.isPermissionPending()
        Debugger.i(TAG, "checkPermissions pendingReq=$pendingRequest pendingPerm=$pendingPermission")
        if (!pendingPermission) {
            // Copied into a local so the mutable property can be smart-cast after the null check.
            val pendingRequestCopy = pendingRequest
            if (pendingRequestCopy != null) {
                permissionFactory.checkMicrophonePermission(context)
                var permissions = pendingRequestCopy.permissions
                //check if mic was granted
                val permission = permissions?.firstOrNull { it == Manifest.permission.RECORD_AUDIO }
                if (permission != null) {
                    val granted = PermissionUtils.isPermissionGranted(context, permission)
                    Debugger.w(TAG, "getPermissions micGranted=$granted micWasGranted=${permissionFactory.micPermissionWasGranted}")
                    if (granted) {
                        // For example, a pending [RECORD_AUDIO, ACCESS_FINE_LOCATION] with the
                        // microphone already granted is sent as [ACCESS_FINE_LOCATION].
                        permissions = permissions?.filter { it != permission }?.toTypedArray()
                    }
                }
                permissionFactory.requestPermissionArray(permissions, pendingRequestCopy.requestCode, pendingRequestCopy.showRationale, permissionFactory.hasLocationFeature(), permissionFactory.hasMessageFeature())
                pendingRequest = null
            } else {
                // With no stored request, the factory runs its general check instead.
                permissionFactory.checkDangerousPermissions(context)
            }
        }
    }

    /**
     * The factory's activity, fragment and launcher references are dropped before both launchers
     * are unregistered.
     */
    fun clearPendingRequests(multiLauncher: ActivityResultLauncher<Array<String>>?,
                      singleLauncher: ActivityResultLauncher<String>?) {
        permissionFactory.currentActivity = null
        permissionFactory.hostActivity = null
        permissionFactory.permissionLauncher = null
        permissionFactory.bgRecordPermissionLauncher = null
        permissionFactory.setFragment(null)
        multiLauncher?.unregister()
        singleLauncher?.unregister()
    }

    fun processPermissionsResult(activity: BaseActivity, requestCode: Int, permissionResults: Map<String, Boolean>?) {
        Debugger.i(TAG, "processPermissionsResult requestCode=$requestCode perms=$permissionResults")
        if (permissionResults == null) {
            return
        }
        var locPermWasRequested = false
        var locPermWasDeniedCount = 0
        var foundNonLocationPermissionRequestedCount = 0
        var foundSoloMicPerm = false
        // Grant codes follow the map's value order while permissions follow its key order; a
        // Kotlin map iterates both in the same order, so index idx pairs them.
        val grants = ArrayList<Int>(permissionResults.size)
        val permissions = permissionResults.keys.toTypedArray()
        for (result in permissionResults.values) {
            grants.add(if (result) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)
        }

        val ea = grants.toIntArray()
        val result = PermissionUtils.allGranted(ea)
        val wasMicrophoneEverGranted = permissionFactory.wasMicrophoneEverGranted()

        Debugger.w(TAG, "processPermissionsResult request=$requestCode, permsSize=${permissions.size}, grantsSize=${grants.size}, result=$result wasMicGranted=$wasMicrophoneEverGranted")
        var idx = 0
        while (idx < grants.size) {
            Debugger.w(TAG, "processPermissionsResult perm=${permissions[idx]}=${if (grants.isNotEmpty()) grants[idx] else "null"}")
            //check location
            if (Manifest.permission.ACCESS_FINE_LOCATION == permissions[idx] ||
                Manifest.permission.ACCESS_BACKGROUND_LOCATION == permissions[idx]) {
                // Stays 0 only while every location entry so far was granted. Each denied
                // location entry adds one. For example, fine denied then background granted
                // gives 1.
                locPermWasDeniedCount = if (grants[idx] == PackageManager.PERMISSION_GRANTED) locPermWasDeniedCount else locPermWasDeniedCount + 1
                locPermWasRequested = true
            }
            //check mic
            if (Manifest.permission.RECORD_AUDIO == permissions[idx]) {
                // Request code 13 is compared literally; only a granted microphone that had been
                // granted before sets the flag.
                if (grants[idx] == PackageManager.PERMISSION_GRANTED && wasMicrophoneEverGranted && requestCode == 13) {
                    foundSoloMicPerm = true
                }
                permissionFactory.checkMicrophonePermission(activity.baseContext)
            }
            //if permission is deny
            if (grants[idx] != PackageManager.PERMISSION_GRANTED) {
                // Every denied entry is counted, location ones included, so equality with
                // locPermWasDeniedCount below means all denials were location.
                foundNonLocationPermissionRequestedCount++
            }
            idx++
        }
        if (locPermWasRequested) {
            // For example, two results in a row with a location denial take the count from 0 to 2;
            // a result with location requested and all location entries granted resets it to 0.
            locPermDeniedCount = if (locPermWasDeniedCount > 0) ++locPermDeniedCount else 0
        }
        Debugger.i(TAG, "processPermissionsResult requestCode=$requestCode locPermRequested=$locPermWasRequested locPermDenied=$locPermWasDeniedCount allPermsGranted=$result")
        if (locPermWasRequested && locPermWasDeniedCount == 0) {
            // The location service is notified only while the service connection is bound;
            // otherwise loc is null and nothing happens.
            val chatService = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager else null
            val loc = chatService?.locationService
            loc?.onLocationTimeout()
        }
        var showRationale = false
        if (requestCode == 5 || requestCode == 9) {
            if (result) {
                permissionFactory.locationRationaleSuppressed = false
                locPermDeniedCount = 0
                // Codes 5 and 9 granted in full on API 30 or later lead to the
                // dangerous-permission check below.
                showRationale = Build.VERSION.SDK_INT >= 30
            } else {
                Debugger.w(TAG, "processPermissionsResult locPermDenied=$locPermDeniedCount")
            }
        }
        //if received loc request and there are denied perms and all denies are loc perms
        val noAskableLocation = locPermWasRequested && foundNonLocationPermissionRequestedCount == locPermWasDeniedCount &&
            locPermDeniedCount > 1
        // False only when something was denied, the factory still reports askable permissions and
        // location is still askable; only then is the denied notice shown.
        val noAskablePerms = if (!result) {
            val askablePerms = permissionFactory.getAskablePermissions(activity, permissions)
            //if there are askable perms and there are non location perm requested
            !(!askablePerms.isNullOrEmpty() && !noAskableLocation)
        } else {
            true
        }
        Debugger.i(TAG, "processPermissionsResult noAskablePermsLoc=$noAskableLocation noAskablePerms=$noAskablePerms")
        permissionFactory.locationRationaleSuppressed = noAskableLocation
        // Cleared under the factory's lock so the next checkPermissions call can replay a stored
        // request.
        synchronized(permissionFactory) { permissionFactory.pendingPermission = false }
        if (!noAskablePerms) {
            permissionFactory.showPermissionDenied(permissions)
        } else if (showRationale || noAskableLocation) {
            permissionFactory.checkDangerousPermissions(activity.baseContext)
        }
        if (foundSoloMicPerm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // previousCount is the value before the increment, so the first two qualifying results
            // do nothing and the third (previousCount 2) moves the task to the back.
            val previousCount = soloMicGrantedCount++
            if (previousCount > 1) {
                Debugger.i(TAG, "processPermissionsResult soloMicPermGrantedCount=$soloMicGrantedCount")
                activity.moveTaskToBack(true)
            }
        }
    }

    companion object {
        private const val TAG = "PUC"
    }

}
