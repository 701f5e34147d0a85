/*
 * Adapts one target object, passed untyped, to five callback contracts: preference changes, RxJava
 * consumers, BLE error lambdas, activity results and the announcement converter's done callback.
 * Each callback casts the target to the type it needs, so the adapter must be created with a
 * target of the matching type, or the cast throws ClassCastException. callbackId matters only to
 * onActivityResult: 1 handles an email account picker result for an EmailSupportFragment, and any
 * other value handles a camera take-picture result for an ImagePickerFragment.
 */
package app.injection

import android.accounts.AccountManager
import android.app.Activity
import android.media.MediaScannerConnection
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.audio2.ChannelAnnouncementConverter
import app.audio3.ChannelSelector
import app.privaren.BleButtonBase
import app.settings.screen.Setting
import com.milalia.eptt.android.PttActivity
import com.milalia.eptt.android.common.tunable.platforms.ISafe330
import com.milalia.eptt.android.common.tunable.platforms.SonimXP8
import com.milalia.eptt.android.fragment.EmailSupportFragment
import com.milalia.eptt.android.fragment.ImagePickerFragment
import com.milalia.eptt.android.service.ESChatBleManagerError
import com.milalia.eptt.core.common.Configuration
import com.milalia.eptt.jcommon.Debugger
import io.reactivex.functions.Consumer

/**
 * Callback adapter implementing several callback interfaces on behalf of a target object.
 *
 * @param target the object the callbacks act on
 * @param callbackId selects the activity result handling to invoke
 */
class CallbackAdapter(private val target: Any, private val callbackId: Int) :
    ActivityResultCallback<Any?>,
    Consumer<Any?>,
    ChannelAnnouncementConverter.DoneCallback,
    Preference.OnPreferenceChangeListener,
    (ESChatBleManagerError) -> Unit {

    /**
     * Writes the switch's new value into the setting's BooleanParameter. It then sets the switch's
     * checked state from the parameter read back, and returns true so the preference keeps the
     * change. A null or non-Boolean newValue makes the cast throw.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val setting = (target as Setting)
        val parameter = setting.parameter as Configuration.BooleanParameter

        parameter.use = newValue as Boolean

        (preference as SwitchPreference).isChecked =
            (setting.parameter as Configuration.BooleanParameter).use
        return true
    }

    /**
     * Passes each emitted value to the button's onDataReceived; every value must be a ByteArray.
     */
    override fun accept(value: Any?) {
        (target as BleButtonBase).onDataReceived(value as ByteArray)
    }

    /**
     * The type of result depends on callbackId: an ActivityResult for 1 and a Boolean for the
     * camera branch.
     */
    override fun onActivityResult(result: Any?) {
        when (callbackId) {
            1 -> {
                val adapter = target as EmailSupportFragment
                val activityResult = result as ActivityResult
                when (activityResult.resultCode) {
                    Activity.RESULT_OK -> {
                        val data = activityResult.data
                        // orEmpty turns a missing intent and a missing extra into the same empty
                        // value, so one isNotEmpty check below covers both.
                        var email =
                            data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME).orEmpty()

                        // A blank account name leaves the field and focus untouched. Result codes
                        // other than OK and CANCELED fall through with no action.
                        if (email.isNotEmpty()) {
                            adapter.binding.emailAdr.setText(email)
                            adapter.focusFirstEmptyField()
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        // getting an email address from the chooser
                        // was canceled; focus the address field.
                        with(adapter) { focusField(binding.emailAdr) }
                    }
                }
            }
            else -> {
                val fragment = target as ImagePickerFragment
                // true means the camera wrote a picture to fragment.photoUri.
                val value = result as Boolean

                Debugger.i("IPF", "cameraLauncher takePicture result=$value")
                Debugger.s("IPF", "cameraLauncher takePicture uri=${fragment.photoUri}")

                // if result is true, then we need to save the photo in the gallery
                if (value) {
                    // Camera
                    fragment.context?.apply {
                        // Scan failures are caught and only logged, so the picture is still
                        // delivered below and the fragment is still dismissed.
                        try {
                            fragment.photoUri?.let {
                                // Asks the media scanner to index the file at the uri's path, with
                                // no MIME type and no completion callback.
                                MediaScannerConnection.scanFile(this, arrayOf(it.path), null, null)
                            } ?: Debugger.w(
                                "IPF", "notifyGallery currentPhoto uri is null"
                            )
                        } catch (e: Exception) {
                            Debugger.w(
                                "IPF",
                                "notifyGallery galley exception ${e.message}"
                            )
                        }
                    } ?: Debugger.w(
                        "IPF", "notifyGallery context null"
                    )

                    // The uri goes to the listener as a one-element list; nothing is delivered if
                    // no listener is set.
                    fragment.photoUri?.apply {
                        Debugger.i("IPF", "process camera image")
                        fragment.selectionListener?.onImagesSelected(listOf(this))
                    }
                } else {
                    // A false result gets a second chance only on SonimXP8 or ISafe330 tunables
                    // with a uri set: the picture is accepted if the media store reports a size
                    // for it. On other devices it is treated as a cancel.
                    if (fragment.photoUri != null && (fragment.uiTunables.tunables is SonimXP8 ||
                                fragment.uiTunables.tunables is ISafe330)
                    ) {
                        val tmpUri = fragment.photoUri
                        tmpUri?.apply {
                            Debugger.i("IPF", "process URI camera image")

                            val image_project = arrayOf(MediaStore.Images.ImageColumns.SIZE)

                            val cursor = fragment.requireContext().getContentResolver()
                                .query(this, image_project, null, null, null)

                            // get the size
                            var valid = false
                            // A null cursor or an empty result leaves valid false, so nothing is
                            // delivered.
                            if ((cursor != null) && cursor.moveToFirst()) {
                                val cur_size =
                                    cursor.getString(
                                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)
                                    )

                                Debugger.i(
                                    "ImOp",
                                    "isSonimImageValid size=${cur_size}"
                                )

                                cur_size?.let {
                                    // The size is read as text and accepted only when it has more
                                    // than one character, so "0" or "7" is rejected and "2048" is
                                    // accepted.
                                    if (it.length > 1) {
                                        valid = true
                                    }
                                }

                                cursor.close()
                            }

                            if (valid) {
                                fragment.selectionListener?.onImagesSelected(
                                    listOf(
                                        this
                                    )
                                )
                            }
                        }
                    } else {
                        Debugger.i("IPF", "cancel camera image")
                    }
                }

                // Runs for every camera outcome, including failures and cancels.
                fragment.dismiss()
            }
        }
    }

    /**
     * Posts the error to the activity's mainHandler, so handleBleManagerError runs on that
     * handler's thread rather than on the caller's.
     */
    override fun invoke(bleError: ESChatBleManagerError) {
        val act = (target as PttActivity)

        act.mainHandler.post() {
            act.handleBleManagerError(bleError, act)
        }
    }

    /**
     * Detaches the listener from the selector's speech converter; this is not part of any
     * implemented interface.
     */
    fun clearListener() {
        (target as ChannelSelector).speechConverter.listener = null
    }
}
