/*
 * Decides which Android runtime permissions to ask for, explains them in rationale or "denied"
 * dialogs, and launches the system requests through ActivityResultLauncher fields that the caller
 * assigns. A typical pass starts in checkDangerousPermissions, which first refreshes the
 * microphone state through checkMicrophonePermission. If the microphone is missing, only
 * RECORD_AUDIO is requested. Otherwise the configured permission list is filtered and either
 * requested at once or routed through showPermissionsRationale, whose dialog calls back into
 * requestPermissionArray and then requestPermissions. The pendingPermission flag, raised after a
 * launch, blocks later passes, and nothing in this class lowers it. dialogFactory and
 * commonUseCase must be set before most calls, and grant results are also pushed into the bound
 * service's core manager.
 */
package com.milalia.eptt.android.permissions

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.dialog.DialogFactory
import com.milalia.eptt.core.common.FeatureKey
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R

import app.layout.AppUtils
import app.call3.CoreFacade
import app.permission.PermissionUtils

import java.util.ArrayList

/**
 * Holds per-screen permission state, so the activities, launchers and flags below must be set for
 * the screen that is showing before any check runs.
 */
class PermissionFactory {

    /**
     * Used to ask shouldShowRequestPermissionRationale, to open settings, to show toasts and to
     * reach the preferences context.
     */
    var currentActivity: Activity? = null
    /**
     * Used for grant checks, dialog strings and the package name in the settings link; setFragment
     * sets it to the same activity as currentActivity.
     */
    var hostActivity: Activity? = null
    private var fragment: Fragment? = null
    /**
     * Only written by setFragment and shown in the requestPermissions log; it does not change
     * which launcher is used.
     */
    var hasFragment = false

    lateinit var dialogFactory: DialogFactory
    lateinit var commonUseCase: CoreFacade

    /**
     * Batch launcher used for every request code except requestBgRecordPermissionRc; when it is
     * null, the request is logged and dropped.
     */
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    /**
     * Single-permission launcher used by checkDangerousMicPermission and for request code
     * requestBgRecordPermissionRc.
     */
    var bgRecordPermissionLauncher: ActivityResultLauncher<String>? = null

    /**
     * Once true, checkDangerousPermissions, checkDangerousMicPermission and requestPermissionArray
     * do nothing.
     */
    var pendingPermission = false
    /**
     * While true, shouldSkipPermission drops both location permissions; requestPermissionArray
     * clears it once fine and background location are both granted.
     */
    var locationRationaleSuppressed = false

    /**
     * Last RECORD_AUDIO state seen by checkMicrophonePermission; it is also that method's return
     * value, so it stays stale when the context is null.
     */
    var micPermissionWasGranted = false
    /**
     * In-memory fallback for the stored "ever granted" preference, read only when no activity
     * context is available.
     */
    var micEverGranted = false

    /**
     * A null fragment clears hasFragment but leaves both activity fields pointing at the previous
     * activity.
     */
    fun setFragment(f: Fragment?) {
        fragment = f
        hasFragment = f != null
        if (hasFragment) {
            fragment?.activity?.apply {
                currentActivity = this
                hostActivity = this
            }
        }
    }

    /**
     * The activity argument is only logged; the grant refresh uses currentActivity's base context.
     * The request goes out without checking the refreshed result, and pendingPermission is raised
     * whether or not the launcher existed.
     */
    fun checkDangerousMicPermission(activity: Activity) {
        checkMicrophonePermission(currentActivity?.baseContext)
        if (!isPermissionPending()) {
            Debugger.i("PF", "checkDangerousMicPermission config=${commonUseCase.configuration} a=$activity this.a=$currentActivity")

            dismissPermissionDialogs()
            bgRecordPermissionLauncher?.apply {
                launch(Manifest.permission.RECORD_AUDIO)
            } ?: Debugger.w("PF", "checkDangerousMicPermission skip null bgRecordPermissionLauncher")

            pendingPermission = true
        }
    }

    /**
     * The microphone is handled alone first: while it is not granted, this asks only for
     * RECORD_AUDIO and returns, so the other permissions wait for a later call.
     */
    fun checkDangerousPermissions(context: Context?) {
        if (!isPermissionPending()) {
            if (!checkMicrophonePermission(context)) {
                Debugger.i("PF", "checkDangerousPermissions mic a=$currentActivity")
                currentActivity?.apply {
                    checkDangerousMicPermission(this)
                }
                return
            }

            Debugger.i("PF", "checkDangerousPermissions config=${commonUseCase.configuration}")
            // Missing configuration or feature keys end the pass without any request.
            var perms: Array<String> = commonUseCase.configuration?.let { config ->
                config.featureKeys?.let { featureKeys ->
                    Debugger.i("PF", "checkDangerousPermissions fk")
                    PermissionUtils.getDangerousPermissions(context, hasLocationFeature(), featureKeys[FeatureKey.FK_REPORT_LOCATION])
                }
            } ?: return

            var hasMic = perms.find {
                it == Manifest.permission.RECORD_AUDIO
            } != null

            // Recording a current grant here keeps the stored "ever granted" flag true even if the
            // grant was made outside this class.
            val micGranted = context.let {
                PermissionUtils.isPermissionGranted(it, Manifest.permission.RECORD_AUDIO)
            }
            if (micGranted) {
                currentActivity?.apply {
                    this.baseContext?.let {
                        AppUtils.putBooleanPref(it, micGrantedKey, true)
                    }
                }
                micEverGranted = true
            }

            // Shadows the field with the stored value, which takes priority over the in-memory
            // flag when an activity context exists.
            val micEverGranted = wasMicrophoneEverGranted()

            Debugger.w("PF", "getDangerousPermsUi micGranted=$micGranted micEverGranted=$micEverGranted hasMic=$hasMic")

            // A microphone that was granted at some point is not part of the batch. If it is
            // currently revoked, it is re-requested on its own with request code 0 through the
            // batch launcher. Example: [RECORD_AUDIO, ACCESS_FINE_LOCATION] with an earlier grant
            // leaves only [ACCESS_FINE_LOCATION] for the steps below.
            if (hasMic && micEverGranted) {
                if (!micGranted) {
                    Debugger.w("PF", "getDangerousPermsUi request RECORD_AUDIO permission")
                    requestPermissions(arrayListOf(Manifest.permission.RECORD_AUDIO), 0)
                }
                perms = perms.filter {
                    it != Manifest.permission.RECORD_AUDIO
                }.toTypedArray()
            }

            val hf = hasLocationFeature()
            val hm = hasMessageFeature()
            val rc = 9
            Debugger.i("PF", "showPermissionRationaleByApi rc=$rc, loc=$hf, msg=$hm noLoc=$locationRationaleSuppressed")
            // Below API 26 the list is requested directly, with the system rationale check
            // enabled; from API 26 the rationale dialog comes first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                requestPermissionArray(perms, rc, true, hf, hm)
            } else {
                showPermissionsRationale(perms, rc)
            }
        }
    }

    /**
     * Also syncs recording, Bluetooth and phone-state permission into the bound service whenever a
     * context is given, so callers use it as a general refresh and not only as a microphone query.
     */
    fun checkMicrophonePermission(context: Context?): Boolean {
        context?.also { ctx ->
            val grantState = PermissionUtils.isPermissionGranted(
                ctx,
                Manifest.permission.RECORD_AUDIO
            )
            Debugger.i("PF", "checkMicrophonePermission micGranted=$grantState wasGranted=$micPermissionWasGranted")
            // The preference is written only on a change to granted. A revocation updates the
            // cached state but never clears the stored "ever granted" flag.
            if (micPermissionWasGranted != grantState) {
                Debugger.i("PF", "microphonePermissionWasGranted $micPermissionWasGranted -> $grantState")

                if (grantState) {
                    currentActivity?.apply {
                        this.baseContext?.let {
                            AppUtils.putBooleanPref(it, micGrantedKey, true)
                        }
                    }
                    micEverGranted = true
                }

                micPermissionWasGranted = grantState
            }

            // Recording permission is pushed only while the service connection is bound; otherwise
            // the core manager is not told of the new state.
            if (ESChatServiceConnection.bound) {
                ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
                    this.audioRouteManager.setRecordingAllowed(grantState)
                }
            }

            // Only from API 31, where BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime
            // permissions; both must be granted for btGranted to be true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                val perms = PermissionUtils.getDeniedPermissions(ctx, arrayOf(
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                ).toMutableList().toTypedArray())
                val btGranted = perms.isEmpty()
                Debugger.i("PF", "checkMicrophonePermission btGranted=$btGranted")
                if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
                        Debugger.i("ESCMan", "setBluetoothConnectAllowed=$btGranted, need=$permissionsSkipped, api=${Build.VERSION.SDK_INT}")
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && btGranted) {
                            // The LE button connect skipped for want of the permission is cleared
                            // before it runs, so it runs once per request.
                            if (permissionsSkipped) {
                                permissionsSkipped = false
                                doGenericBluetoothLeButtonConnect()
                            }
                        }
                    }
                }

                // READ_PHONE_STATE is checked on the same API 31+ path, and the phone-state
                // callback is registered on every call that finds it granted while bound.
                val readPhoneGranted = PermissionUtils.isPermissionGranted(
                    ctx,
                    Manifest.permission.READ_PHONE_STATE
                )
                Debugger.i("PF", "checkMicrophonePermission readPhoneStateGranted=$readPhoneGranted")
                if (ESChatServiceConnection.bound) {
                    ESChatServiceConnection.coreManager?.service?.coreManager?.apply {
                        Debugger.i("ESCMan", "setReadPhoneStateAllowed=" + readPhoneGranted + ", api=" + Build.VERSION.SDK_INT)
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && readPhoneGranted) {
                            networkMonitor.registerPhoneStateCallback()
                        }
                    }
                }
            }
        } ?: Debugger.w("PF", "checkMicrophonePermission skip")

        return micPermissionWasGranted
    }

    /**
     * The request code only chooses the launcher, because neither launcher receives it. With
     * request code requestBgRecordPermissionRc, only the first entry is launched, or RECORD_AUDIO
     * if the list is empty.
     */
    fun requestPermissions(perms: ArrayList<String>, rc: Int) {
        Debugger.i("PF", "requestPermissions askF=$hasFragment f=$fragment a=$currentActivity pSize=${perms.size} rc=$rc")

        if (rc == requestBgRecordPermissionRc) {
            bgRecordPermissionLauncher?.apply {
                launch(perms.getOrElse(0) {
                    Manifest.permission.RECORD_AUDIO
                })
            } ?: Debugger.w("PF", "Fail requestPermissions bgRecordPermissionLauncher null")
        } else {
            permissionLauncher?.apply {
                launch(perms.toTypedArray())
            } ?: Debugger.w("PF", "Fail requestPermissions permissionLauncher null")
        }
    }

    @Synchronized
    fun requestPermissionArray(perms: Array<String>?, rc: Int, askF: Boolean, hf: Boolean, hm: Boolean) {
        // Skips a null or empty list, and skips any call while a request is still pending.
        if (perms?.isNotEmpty() != true || pendingPermission) {
            Debugger.w("PF", "Skip requestPermissions permsSize=${perms?.size} pendingPermission=$pendingPermission")
        } else {
            val hasBgLoc = Manifest.permission.ACCESS_BACKGROUND_LOCATION in perms
            // Below API 29 background location is not a separate runtime permission, so its
            // presence in the list counts as granted.
            val bgLocGranted = when {
                hasBgLoc && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                -> PermissionUtils.isPermissionGranted(hostActivity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                hasBgLoc -> true
                else -> false
            }
            val hasFgLoc = Manifest.permission.ACCESS_FINE_LOCATION in perms
            val fgLocGranted = if (hasFgLoc)
                PermissionUtils.isPermissionGranted(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) else false
            if (bgLocGranted && fgLocGranted) {
                locationRationaleSuppressed = false
            }
            val ungranted = arrayListOf<String>()
            var showRationale = false
            // Collects permissions that are neither skipped by feature nor granted. When askF is
            // set and the system advises a rationale, the permission is still collected, the flag
            // is raised, and return@forEach moves on to the next permission without the log line.
            perms.forEach { p ->
                if (!shouldSkipPermission(p, hf, hm) && !PermissionUtils.isPermissionGranted(hostActivity, p)) {
                    val askable = hostActivity?.let {
                        !PermissionUtils.isPermissionGranted(it, p)
                    } ?: false
                    if (askable) {
                        ungranted.add(p)
                        if (askF) {
                            currentActivity?.apply {
                                if (shouldShowRequestPermissionRationale(p)) {
                                    showRationale = true
                                    return@forEach
                                }
                            }
                        }
                        Debugger.w("PF", "requestPermissionArray perm=$p, rc=$rc")
                    } else {
                        Debugger.w("PF", "requestPermissionArray never perm=$p, rc=$rc")
                    }
                }
            }
            Debugger.w("PF", "requestPermissionArray show size=${ungranted.size}")

            // Closes any open rationale or denied dialog before either path shows or requests
            // anything.
            dismissPermissionDialogs()

            // The rationale path does not raise pendingPermission; its dialog calls back here with
            // askF false, so the second pass requests directly.
            if (showRationale) {
                showPermissionsRationale(ungranted.toTypedArray(), rc)
            } else if (ungranted.isNotEmpty()) {
                requestPermissions(ungranted, rc)
                pendingPermission = true
            }
        }
    }

    /**
     * Synchronized on the same instance lock as requestPermissionArray and isPermissionPending.
     */
    @Synchronized
    fun showPermissionsRationale(perms: Array<String>, rc: Int) {
        // Drops skipped and already granted permissions; a null result means nothing is left and
        // no dialog is shown.
        var permissions = getAskablePermissions(hostActivity, perms)
        if (permissions?.isNotEmpty() == true) {
            var permD = PermissionUtils.getDeniedPermissions(hostActivity, permissions).toMutableList()
            // From API 29, when the only denied permissions are background location, or exactly
            // background plus fine location, the user is sent to app settings instead of being
            // asked again. Example: denied [ACCESS_BACKGROUND_LOCATION] leads to
            // showPermissionDenied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                (permD.size == 1 && permD[0] == Manifest.permission.ACCESS_BACKGROUND_LOCATION ||
                        permD.size == 2 &&
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION in permD &&
                        Manifest.permission.ACCESS_FINE_LOCATION in permD)) {
                showPermissionDenied(perms)
            } else {
                // Only the text is built from the filtered list; the callback re-requests the
                // original perms.
                permissions = filterPhonePermissions(permD.toTypedArray())
                showPermissionsRationaleDialog(permissions) {
                    requestPermissionArray(perms, rc, false, hasLocationFeature(), hasMessageFeature())
                }
            }
        }
    }

    /**
     * Builds the text only from the still-denied subset; when that text is empty, no dialog
     * appears.
     */
    fun showPermissionDenied(permissions: Array<String>) {
        Debugger.w("PF", "showPermissionDenied permsSize=${permissions.size}")
        val p = PermissionUtils.getDeniedPermissions(hostActivity, permissions)
        val permissionRationale = getPermissionsRationaleText(p)
        if (permissionRationale.isNotEmpty()) {
            Debugger.w("PF", "showPermissionDenied: $permissionRationale")
            dismissPermissionDialogs()
            dialogFactory.showYesDialog(hostActivity?.getString(R.string.permission_denied_title),
                hostActivity?.getString(R.string.permission_denied_text) +
                        (if (permissionRationale.isNotEmpty()) "\n\n" + permissionRationale else ""),
                hostActivity?.getString(R.string.settings),
                {
                    // Dismisses first so the settings screen opens with no permission dialog left
                    // behind.
                    dismissPermissionDialogs()
                    showAppSettings()
                },
                dialogNameDeniedPerm)
        }
    }

    /**
     * Opens this app's details screen through a "package" URI; if no activity handles the intent,
     * a short toast is shown instead.
     */
    private fun showAppSettings() {
        Debugger.w("PF", "showAppSettings")
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", hostActivity?.packageName, null)
        intent.data = uri
        try {
            currentActivity?.startActivity(
                intent)
        } catch (e: ActivityNotFoundException) {
            Debugger.w("PF", "showAppSettings fail a=$currentActivity $e")
            currentActivity?.apply {
                Toast.makeText(this, R.string.processing_failure, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Both buttons dismiss and then run onOk, so cancelling still leads to the request. When no
     * rationale text can be built, nothing is shown and onOk never runs.
     */
    fun showPermissionsRationaleDialog(permissions: Array<String>, onOk: () -> Unit) {
        val permissionRationale = getPermissionsRationaleText(permissions)
        if (permissionRationale.isNotEmpty()) {
            Debugger.w("PF", "showPermissionsRationale: $permissionRationale")
            dismissPermissionDialogs()
            dialogFactory.showYesCancelDialog(hostActivity?.getString(R.string.permission_title),
                permissionRationale, hostActivity?.getString(R.string.ok), {
                    dismissPermissionDialogs()
                    onOk()
                }, {
                    dismissPermissionDialogs()
                    onOk()
                }, dialogNameRationalePerm)
        }
    }

    /**
     * Because && binds tighter than ||, this reads as (location permission AND (no location
     * feature OR suppressed)) OR (WRITE_EXTERNAL_STORAGE AND no messaging feature). Example: fine
     * location with hf true and no suppression is kept; storage with hm false is skipped.
     */
    fun shouldSkipPermission(permission: String, hf: Boolean, hm: Boolean): Boolean {
        return (permission == Manifest.permission.ACCESS_BACKGROUND_LOCATION ||
                permission == Manifest.permission.ACCESS_FINE_LOCATION) &&
                (!hf || locationRationaleSuppressed) ||
                permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && !hm
    }

    /**
     * Permissions are mapped to group ids in a set, so several permissions from one group give one
     * paragraph. Example: [READ_CONTACTS, WRITE_CONTACTS, RECORD_AUDIO] gives groups {0, 2} and
     * two paragraphs, each followed by a blank line.
     */
    fun getPermissionsRationaleText(permissions: Array<String>): String {
        var lstPermId = hashSetOf<Int>()
        var permText = ""
        var notAskMsg = "\n\n"
        permissions.forEach { p ->
            if (p in permissionGroupIds) {
                Debugger.w("PF", "getPermissionsRationaleText $p")
                permissionGroupIds[p]?.let { lstPermId.add(it) }
            }

            // From API 30 background location gets its own paragraph, which includes the system's
            // label for the background option and comes before all group paragraphs.
            if (p == Manifest.permission.ACCESS_BACKGROUND_LOCATION &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                permText = permText + hostActivity?.getString(R.string.loc_bg_permissions_msg,
                    hostActivity?.packageManager?.backgroundPermissionOptionLabel) +
                        notAskMsg
            }
        }

        // The background location text already covers the location group
        if (lstPermId.contains(1) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            permText.isNotEmpty()) {
            lstPermId.remove(1)
        }

        // Group paragraphs follow the set's iteration order, not the order of the input
        // permissions.
        lstPermId.forEach { permGid ->
            if (permGid in permissionRationaleStrings) {
                Debugger.w("PF", "getPermissionsRationaleText permGid=$permGid")
                val rh = hostActivity?.getString(permissionRationaleStrings[permGid] ?: return@forEach)
                permText = permText + (rh + notAskMsg)
            }
        }

        return permText
    }

    /**
     * Returns null instead of an empty array when nothing is askable, and a null context also
     * leads to null.
     */
    fun getAskablePermissions(context: Context?, perms: Array<String>): Array<String>? {
        var askable = arrayListOf<String>()
        perms.forEach { p ->
            Debugger.s("PF", "getAskablePermissions: check: $p")
            if (!shouldSkipPermission(p, hasLocationFeature(), hasMessageFeature())) {
                context?.apply {
                    if (!PermissionUtils.isPermissionGranted(this, p)) {
                        Debugger.s("PF", "getAskablePermissions: askable: $p")
                        askable.add(p)
                    }
                }
            }
        }
        return if (askable.isNotEmpty()) askable.toTypedArray() else null
    }

    /**
     * Closes both named dialogs, so showing one kind always replaces the other.
     */
    fun dismissPermissionDialogs() {
        dialogFactory.dismissDialogs(
            dialogNameRationalePerm, dialogNameDeniedPerm)
    }

    /**
     * If the first permission is a phone one (its name contains "_PHONE"), every phone permission
     * is kept. Example: [READ_PHONE_STATE, RECORD_AUDIO, CALL_PHONE] gives [READ_PHONE_STATE,
     * CALL_PHONE], while [RECORD_AUDIO, READ_PHONE_STATE] gives [RECORD_AUDIO] and an empty list
     * stays empty.
     */
    fun filterPhonePermissions(perms: Array<String>): Array<String> {
        if (perms.isNotEmpty() && perms[0].contains("_PHONE")) {
            val out = arrayListOf<String>()
            perms.forEach {
                if (it.contains("_PHONE")) {
                    out.add(it)
                }
            }
            return out.toTypedArray()
        } else {
            return when {
                perms.isNotEmpty() -> {
                    // Only the first permission is explained
                    perms.sliceArray(0..0)
                }
                else -> perms
            }
        }
    }

    /**
     * The stored preference, which defaults to false, wins whenever currentActivity has a base
     * context; the field is used only without one.
     */
    fun wasMicrophoneEverGranted(): Boolean {
        currentActivity?.apply {
            this.baseContext?.let {
                return AppUtils.getPrefs(it).getBoolean(micGrantedKey, false)
            }
        }

        return micEverGranted
    }

    /**
     * True when either location reporting or the map feature is on; a null configuration gives
     * false.
     */
    fun hasLocationFeature(): Boolean {
        return commonUseCase.configuration?.run {
            featureKeys[FeatureKey.FK_REPORT_LOCATION] ||
                    featureKeys[FeatureKey.FK_SHOW_MAP]
        } ?: false
    }

    /**
     * Drives whether WRITE_EXTERNAL_STORAGE is skipped; a null configuration gives false.
     */
    fun hasMessageFeature(): Boolean {
        return commonUseCase.configuration?.run {
            featureKeys[FeatureKey.FK_MESSAGING]
        } ?: false
    }

    /**
     * Reads the flag under the same instance lock as requestPermissionArray and
     * showPermissionsRationale.
     */
    @Synchronized
    fun isPermissionPending(): Boolean {
        return pendingPermission
    }

    /**
     * Group ids join the two maps below: each permission maps to a group id, and each group id
     * maps to one rationale string.
     */
    companion object {
        /**
         * Preference key for the "microphone was ever granted" flag, written on a grant and read
         * by wasMicrophoneEverGranted.
         */
        private const val micGrantedKey = "MICROPHONE_PERMISSION_WAS_ALLOWED"
        /**
         * Request code that sends requestPermissions to the single-permission launcher instead of
         * the batch one.
         */
        private const val requestBgRecordPermissionRc = 13
        /**
         * Dialog names given to DialogFactory so that dismissPermissionDialogs can close exactly
         * these dialogs.
         */
        private const val dialogNameRationalePerm = "REQUEST_PERMISSION_RATIONALE"
        private const val dialogNameDeniedPerm = "REQUEST_PERMISSION_DENIED"

        // Make custom rationale for these permission groups
        val permissionRationaleStrings = mapOf(
            Pair(0, R.string.contacts_permissions_msg),
            Pair(1, R.string.loc_permissions_msg),
            Pair(2, R.string.microphone_permissions_msg),
            Pair(3, R.string.phone_permissions_msg),
            Pair(4, R.string.storage_permissions_msg),
            Pair(5,
                R.string.nearby_devices_permissions_msg)
        )

        // Group ids: 0 contacts, 1 location, 2 microphone, 3 phone, 4 storage, 5 nearby devices
        val permissionGroupIds = mapOf(
            Pair(Manifest.permission.GET_ACCOUNTS,
                0),
            Pair(Manifest.permission.READ_CONTACTS,
                0),
            Pair(Manifest.permission.WRITE_CONTACTS,
                0),
            Pair(Manifest.permission.ACCESS_FINE_LOCATION,
                1),
            Pair(Manifest.permission.RECORD_AUDIO,
                2),
            Pair(Manifest.permission.READ_PHONE_STATE,
                3),
            Pair(Manifest.permission.READ_PHONE_NUMBERS,
                3),
            Pair(Manifest.permission.CALL_PHONE,
                3),
            Pair(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                4),
            Pair(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                1),
            Pair(Manifest.permission.BLUETOOTH_CONNECT,
                5),
            Pair(Manifest.permission.BLUETOOTH_SCAN,
                5)
        )
    }
}
