/*
 * Keeps an active and an available list of audio paths for the UI and keeps them in step with the
 * SDK audio router. When constructed, it starts collecting voice events and rebuilds the lists
 * from each AudioPathChangeEvent, then pulls an initial device list from the router. A rebuild
 * puts every non-null device into the active list and notifies listeners without sending anything
 * back to the router. User edits through deactivatePath go through storePaths with broadcasting
 * on, which hands the active order to the router as preferred devices when that is permitted. The
 * event coroutine and direct callers share both lists and the listener list.
 */
package com.milalia.eptt.android.domain.audiopath

import app.audio.VoiceRecorder
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.common.AudioDevice
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper
import com.milalia.eptt.android.sdklisteners.ESChatVoiceEventListener
import com.milalia.eptt.android.sdklisteners.event.ESChatVoiceEvent
import com.milalia.eptt.jcommon.Debugger
import com.syscom.eptt.android.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

private const val TAG = "APUC"
private const val VOICE_TAG = "ESCVoice"

class AudioPathUseCase(
    private val eventListener: ESChatVoiceEventListener
) : CoroutineScope {

    /**
     * Coroutines launched from init run on the Default dispatcher, so listener callbacks triggered
     * by SDK events arrive off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    /**
     * Returns the first active path whose device is both available and in use, or null; on a miss
     * it logs every active path's flags.
     */
    fun getInUsePath() = activePaths.paths.firstOrNull { it.audioDevice.available && it.audioDevice.inUse }.also {
        if (it == null) {
            Debugger.w(TAG, "getInUsePath no match, size=${activePaths.paths.size}")
            activePaths.paths.forEachIndexed { i, path ->
                Debugger.w(
                    TAG, "active.path[$i] name=${path.audioDevice.name} " +
                            "available=${path.audioDevice.available} inUse=${path.audioDevice.inUse}"
                )
            }
        } else {
            Debugger.v(TAG, "getInUsePath outputType=${it.audioDevice.outputType} name=${it.audioDevice.name}")
        }
    }

    /**
     * Rebuilds the lists from the router only when the service is bound and a core manager exists,
     * otherwise returns the current lists as they are; the lookup yields null for any Type other
     * than ACTIVE or AVAILABLE.
     */
    fun getPathList(type: AudioPathList.Type): AudioPathList? {
        val c = ESChatServiceConnection.coreManager
        val p = if (ESChatServiceConnection.bound && c != null) c.service.coreManager else null
        val devices = p?.audioRouteManager?.buildDeviceList()

        if (devices != null) {
            setPathsFromSdk(devices)
        }

        return pathsByType[type.ordinal]
    }

    fun deactivatePath(path: AudioPath): Boolean {
        // Matches by displayName, so every active entry with that name is removed; the passed
        // instance itself is what gets appended to the available list.
        val pathRemoved = activePaths.paths.removeAll { it.displayName == path.displayName }
        if (pathRemoved) {
            availablePaths.paths.add(path)
            storePaths()
        }
        return pathRemoved
    }

    fun setPathsFromSdk(devices: ArrayList<AudioDevice?>) {
        // Indices restart at zero on each rebuild, so for devices [A, null, B], A gets index 0 and
        // B gets index 1.
        nextPathIndex = 0

        // Both lists are emptied, so after a rebuild every device, unavailable ones included, sits
        // in the active list and the available list stays empty until deactivatePath moves entries
        // over.
        pathsByType.map { it.value.paths.clear() }

        for (device in devices) {
            if (device == null) continue
            Debugger.i(TAG, "setPathsFromSdk: device in=[${device.hasInput}.${device.inputType}]" +
                    " out=[${device.hasOutput}.${device.outputType}] name=${device.name}" +
                    " avail=${device.available} use=${device.inUse} rem=${device.isRemoveable}")
            // A device whose outputType has no icon entry falls back to the speaker-phone icons.
            activePaths.paths.add(
                AudioPath(
                    device,
                    AudioPath.iconResByType[device.outputType] ?: R.drawable.ic_audiowidget_speaker_phone,
                    AudioPath.unavailableIconResByType[device.outputType] ?: R.drawable.ic_audiowidget_speaker_phone_unavailable,
                    AudioPath.inUseIconResByType[device.outputType] ?: R.drawable.ic_audiowidget_speaker_phone_in_use,
                    nextPathIndex++
                )
            )
        }

        // The devices came from the router, so they are not pushed back to it; listeners are still
        // told about the new lists.
        storePaths(broadcast = false)
    }

    fun storePaths(broadcast: Boolean = true) {
        // Stays false unless preferred devices actually reach the router; it decides the value
        // passed to onAllowedChanged.
        var sent = false

        val c = ESChatServiceConnection.coreManager
        val p = if (ESChatServiceConnection.bound && c != null) c.service.coreManager else null

        // Without a broadcast or a bound core manager, the method only notifies listeners of the
        // lists.
        if (broadcast && p != null) {
            val devices = ArrayList<AudioDevice>()
            activePaths.paths.forEach { devices.add(it.audioDevice) }

            // Hand the active order to the router as its preferred devices
            val router = p.audioRouteManager
            Debugger.i(VOICE_TAG, "Set ${devices.size} preferred devices")
            devices.forEachIndexed { i, device ->
                Debugger.i(
                    VOICE_TAG, "$i: ${device.name}" +
                            (if (device.hasOutput) " output=${AudioDevice.typeStr(device.outputType)}" else "") +
                            (if (device.hasInput) " input=${AudioDevice.typeStr(device.inputType)}" else "")
                )
            }
            // The push is skipped while the recorder is RECORDING, or when the tunables allow
            // neither input nor output path configuration.
            if (router.voiceAudio.recorder.state != VoiceRecorder.State.RECORDING &&
                (PlatformTunablesHelper.tunables().allowInputAudioPathConfiguration ||
                        PlatformTunablesHelper.tunables().allowOutputAudioPathConfiguration)
            ) {
                // Each active device is matched against the router's current device list, and
                // devices without a match are logged and dropped; three active paths with one
                // unplugged yield two preferred devices.
                val knownDevices = router.buildDeviceList()
                val preferred = ArrayList<AudioDevice>(devices.size)
                for (device in devices) {
                    val match = router.findMatchingDevice(knownDevices, device)
                    if (match != null) {
                        preferred.add(match)
                        continue
                    }
                    Debugger.w(
                        VOICE_TAG,
                        "Could not find ${device.name}(${AudioDevice.typeStr(device.outputType)}) in set"
                    )
                }
                // The same filtered list is applied to voice audio and saved through the state
                // manager.
                router.voiceAudio.setPreferredDevices(preferred)
                router.service.stateManager.savePreferredAudioDevices(preferred)
                sent = true
            } else {
                Debugger.i(VOICE_TAG, "Can't set while recording or not allowed")
            }

            // Listeners get onAllowedChanged(false) after a successful push and
            // onAllowedChanged(true) when it was skipped.
            listeners.forEach { it.onAllowedChanged(!sent) }
        }

        Debugger.i(TAG, "storePaths listenersSize=${listeners.size}")
        // Listeners receive the live list objects, so later rebuilds change what they hold.
        listeners.forEach {
            it.onPathsChanged(activePaths, availablePaths)
        }
    }

    /**
     * Index handed to the next AudioPath built by setPathsFromSdk.
     */
    var nextPathIndex = 0
    val activePaths: AudioPathList = AudioPathList(AudioPathList.Type.ACTIVE, R.string.audio_path_widget_active_title, 4)
    val availablePaths: AudioPathList = AudioPathList(AudioPathList.Type.AVAILABLE, R.string.audio_path_widget_available_title, 4)

    // Keyed by the ordinal of AudioPathList.Type
    private val pathsByType: Map<Int, AudioPathList> =
        HashMap<Int, AudioPathList>(2).apply {
            put(AudioPathList.Type.ACTIVE.ordinal, activePaths)
            put(AudioPathList.Type.AVAILABLE.ordinal, availablePaths)
        }

    /**
     * Callers add to this list directly, and it is notified in insertion order on whichever thread
     * calls storePaths.
     */
    val listeners = ArrayList<AudioPathListener>()

    init {
        // collect suspends for as long as the event flow runs, and events other than
        // AudioPathChangeEvent are ignored.
        launch {
            eventListener.events.collect { event ->
                when (event) {
                    is ESChatVoiceEvent.AudioPathChangeEvent -> with(event) {
                        // A null paths field leaves the lists untouched, and null entries inside
                        // it are skipped during the rebuild.
                        paths?.toCollection(ArrayList<AudioDevice?>())?.let {
                            setPathsFromSdk(it)
                        }
                    }
                    else -> Unit
                }
            }
        }

        // This must stay below the property declarations, since it uses pathsByType and listeners;
        // with listeners still empty, this first rebuild notifies no one.
        getPathList(AudioPathList.Type.ACTIVE)
    }

    /**
     * Both callbacks can arrive on a Default-dispatcher thread when triggered by SDK events.
     */
    interface AudioPathListener {
        fun onPathsChanged(active: AudioPathList, available: AudioPathList)
        fun onAllowedChanged(allow: Boolean)
    }
}
