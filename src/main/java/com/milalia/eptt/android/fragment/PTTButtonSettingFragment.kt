/*
 * Lets the user choose a headset type and, for a Bluetooth LE button, scan for a device and
 * connect to it. onViewCreated sets up the menu, the device list and the headset radio buttons
 * from the stored configuration. onResume makes this fragment the BLE manager's state listener and
 * replays the current states, and onPause stops any scan. Every path to the BLE and configuration
 * managers goes through coreServiceManager, which is null while the service connection is unbound,
 * so most BLE methods return early then. showBondedDevices rebuilds the device list from bonded
 * devices and the scanned map, and DiffUtil updates only the rows that changed.
 */
package com.milalia.eptt.android.fragment

import android.bluetooth.BluetoothClass
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.BluetoothBaseBinding
import app.ble.scan.BleDeviceAdapter
import app.ble.scan.ClickActionListener
import app.ble.scan.DeviceDiffCallback
import app.call2.CallDispatchTask
import app.call2.DispatchTask
import app.call3.ProgressStateHolder
import app.fragment.observers.DeferredActionRunnable
import app.fragment.observers.HeadsetSelectionListener
import app.fragment.observers.PttSettingBluetoothListener
import app.fragment.observers.PttSettingClickListener
import app.fragment.observers.PttSettingMenuListener
import app.fragment.observers.PttSettingToggleListener
import app.injection.CallbackDispatcher
import app.injection.FragmentResultHandler
import app.kotlin.UnitObject
import app.observers.DispatchRunnable
import app.toolbar.MenuClickHandler
import com.milalia.eptt.android.ESChatServiceConnection
import com.milalia.eptt.android.di.base.BaseFragment
import com.milalia.eptt.android.service.ConfigManager
import com.milalia.eptt.android.service.CoreServiceManager
import com.milalia.eptt.android.service.ESChatBleManager
import com.milalia.eptt.android.service.PttBleEventListener
import com.milalia.eptt.android.viewState.ViewState
import com.milalia.eptt.jcommon.Debugger
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.syscom.eptt.android.R
import javax.inject.Inject

/**
 * PTT button setup: picks the headset type and, for a Bluetooth LE button, scans for buttons and
 * connects to the one tapped. The BLE manager reports to this screen while it is resumed.
 */
open class PTTButtonSettingFragment : BaseFragment(ViewState.PTTButtonViewState.INSTANCE), PttBleEventListener {

    lateinit var binding: BluetoothBaseBinding
    /**
     * Holds the array currently shown; showBondedDevices replaces it and dispatches the diff.
     */
    lateinit var viewAdapter: BleDeviceAdapter

    @Inject
    lateinit var activityProgressUseCase: ProgressStateHolder

    /** While set, bonded devices are left out of the list, so it shows only scanned buttons. */
    @JvmField
    var bondedFilter = true
    @JvmField
    var scanRequested = false
    @JvmField
    var awaitingResult = false
    /**
     * Null until onViewCreated finds them, and they stay null if the menu lacks the id, so every
     * use goes through ?.
     */
    @JvmField
    var bluetoothItem: MenuItem? = null
    @JvmField
    var startScanItem: MenuItem? = null
    @JvmField
    var stopScanItem: MenuItem? = null

    /** Scan results by MAC address, kept until the next scan starts. */
    private val scanned = LinkedHashMap<String, BleDeviceAdapter.BleDevice>()

    /**
     * Registered as property initialisers because registerForActivityResult must be called before
     * the fragment is created; calling it later throws.
     */
    val locationPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { CallbackDispatcher(this, 4).onActivityResult(it) }

    val locationSettingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { FragmentResultHandler(this, 5).onActivityResult(it) }

    /**
     * Re-read on every access rather than cached, so an unbind or a rebind is picked up at the
     * next call; it is null whenever bound is false.
     */
    private val coreServiceManager: CoreServiceManager?
        get() = if (ESChatServiceConnection.bound) ESChatServiceConnection.coreManager?.service?.coreManager else null

    private val bleManager: ESChatBleManager?
        get() = coreServiceManager?.bleManager

    val configManager: ConfigManager?
        get() = coreServiceManager?.configManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.ptt_button_setting_fragment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btToolbar.setNavigationOnClickListener(PttSettingClickListener(this, 1))
        binding.btToolbar.inflateMenu(R.menu.ptt_button_setting_menu)
        val menu = binding.btToolbar.menu
        startScanItem = menu.findItem(R.id.start_scan_action)?.apply { setOnMenuItemClickListener(MenuClickHandler(this@PTTButtonSettingFragment, 1)) }
        stopScanItem = menu.findItem(R.id.stop_scan_action)?.apply { setOnMenuItemClickListener(PttSettingMenuListener(this@PTTButtonSettingFragment)) }
        bluetoothItem = menu.findItem(R.id.show_device_bluetooth)?.apply { setOnMenuItemClickListener(PttSettingBluetoothListener(this@PTTButtonSettingFragment)) }
        // The filter item's title is set from bondedFilter at once, so it matches the filter
        // before the first tap.
        menu.findItem(R.id.screen_action_bonded_filter_active)?.let { item ->
            item.setOnMenuItemClickListener(PttSettingToggleListener(this, item))
            updateBondedFilterItem(item, this)
        }

        viewAdapter = BleDeviceAdapter()
        // A tapped row is acted on only while coreServiceManager is available; otherwise the tap
        // does nothing.
        viewAdapter.listener = ClickActionListener { _, device ->
            coreServiceManager?.let { DeferredActionRunnable(device, it, 0).run() }
            UnitObject.INSTANCE
        }
        binding.rvBleScanList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvBleScanList.adapter = viewAdapter

        // Null when the service is unbound or any part of the profile is missing; then no button
        // is checked and the scan list stays hidden.
        val headsetType = configManager?.configuration?.headsetSoundProfile?.headsetType?.use
        // A stored 4 checks the BLE button; values with no button here, such as 2, check nothing.
        when (headsetType) {
            0 -> binding.rbHeadsetToggle
            1 -> binding.rbHeadsetTwoPulse
            3 -> binding.rbHeadsetBtSpp
            4 -> binding.rbHeadsetBtLe
            5 -> binding.rbHeadsetNone
            else -> null
        }?.isChecked = true
        // Listeners are attached after the initial check, so restoring the saved type does not
        // fire HeadsetSelectionListener.
        listOf(binding.rbHeadsetToggle, binding.rbHeadsetTwoPulse, binding.rbHeadsetBtSpp, binding.rbHeadsetBtLe, binding.rbHeadsetNone)
            .forEach { it.setOnCheckedChangeListener(HeadsetSelectionListener(this)) }
        setListVisible(headsetType == 4)
        // The Bluetooth menu item shows for both SPP (3) and LE (4), but the scan list only for
        // LE.
        bluetoothItem?.isVisible = headsetType == 3 || headsetType == 4
    }

    override fun onResume() {
        super.onResume()
        // Without a bound service the listener is not set and nothing is refreshed.
        val manager = bleManager ?: return
        manager.stateListener = this
        showBondedDevices()
        if (isHeadsetBtLe()) {
            // The current client and scan states go through the same handlers that live callbacks
            // use, so the screen catches up on changes made while it was not listening.
            onBleStateChanged(manager.bleClient.state)
            onScanStateChanged(manager.state)
        }
    }

    override fun onPause() {
        super.onPause()
        stopScan()
        // Cleared only if it still points here, so a listener set by another screen is kept.
        bleManager?.let { if (it.stateListener === this) it.stateListener = null }
    }

    fun isHeadsetBtLe(): Boolean = configManager?.configuration?.headsetSoundProfile?.headsetType?.use == 4

    fun isBleAvailable(): Boolean = requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    /** Shows or hides the scan list, and stops a running scan when it is hidden. */
    fun setListVisible(show: Boolean) {
        binding.tvBleScanTitle.isVisible = show
        binding.rvBleScanList.isVisible = show
        // With the list visible exactly one of the two items shows, depending on isScanning; with
        // no manager, isScanning counts as not scanning, so start shows.
        startScanItem?.isVisible = show && bleManager?.isScanning != true
        stopScanItem?.isVisible = show && bleManager?.isScanning == true
        if (!show) stopScan()
    }

    fun startScan() {
        val manager = bleManager ?: return
        // Scanning is allowed only for the LE headset type, whatever the list currently shows.
        if (!isHeadsetBtLe()) return
        val state = manager.bleClient.state
        Debugger.i("BLEPREF", "startScan $state")
        // A client that is not READY is handed to onBleStateChanged instead, which handles it the
        // same way as a live state change.
        if (state != RxBleClient.State.READY) {
            onBleStateChanged(state)
            return
        }
        // Old results are dropped and the list redrawn before the new scan, so only devices found
        // in this scan remain.
        scanned.clear()
        showBondedDevices()
        manager.scan(true, SCAN_TIMEOUT_MS)
    }

    fun stopScan() {
        val manager = bleManager ?: return
        // A stop is sent only while a scan runs, so onPause and hiding the list do nothing when
        // idle.
        if (manager.isScanning) manager.scan(false)
    }

    /** Rebuilds the list: bonded devices unless the bonded filter is set, then the scan results. */
    fun showBondedDevices() {
        val manager = bleManager
        val list = LinkedHashMap<String, BleDeviceAdapter.BleDevice>()
        // Scanned entries are written after bonded ones under the same MAC key. With bonded [A, B]
        // and scanned [B, C], the order is A, B, C, and B carries the scanned data in its bonded
        // position.
        if (!bondedFilter) {
            manager?.getBondedDevices()?.forEach { device -> toBleDevice(device)?.let { list[it.macAddress] = it } }
        }
        // Each scanned entry is refreshed from the client's current device for that MAC, and the
        // stored result is kept when there is none.
        scanned.values.forEach { list[it.macAddress] = toBleDevice(manager?.bleClient?.getBleDevice(it.macAddress)) ?: it }
        val devices = list.values.toTypedArray()
        // The diff is taken against the old array before it is replaced, and it is dispatched only
        // after the assignment, so the adapter already reports the new items.
        val diff = DiffUtil.calculateDiff(DeviceDiffCallback(viewAdapter.devices, devices))
        viewAdapter.devices = devices
        diff.dispatchUpdatesTo(viewAdapter)
    }

    private fun toBleDevice(device: RxBleDevice?): BleDeviceAdapter.BleDevice? {
        device ?: return null
        // Reading the Bluetooth class can throw SecurityException without Bluetooth permission;
        // the device then counts as not audio instead of breaking the list.
        val audio = try {
            device.bluetoothDevice.bluetoothClass?.majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
        } catch (e: SecurityException) {
            false
        }
        // A device with no name is shown by its MAC address.
        return BleDeviceAdapter.BleDevice(device.macAddress, device.name ?: device.macAddress, device.connectionState, audio)
    }

    fun showLocationPermissionDialog() {
        val manager = bleManager ?: return
        // Requests the runtime permissions that the BLE client recommends for scanning on this
        // Android version; the result goes to CallbackDispatcher.
        locationPermissionLauncher.launch(manager.bleClient.recommendedScanRuntimePermissions)
    }

    fun showLocationSettingsDialog() {
        awaitingResult = true
        locationSettingsLauncher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    fun handleBleReady() {
        if (isHeadsetBtLe()) startScan()
    }

    fun handleBluetoothDisabled() {
        showToastMessage(R.string.bluetooth_disabled)
    }

    fun handleBleUnavailable() {
        // Hiding the list also stops any running scan through setListVisible.
        setListVisible(false)
        showToastMessage(R.string.ble_unavailable)
    }

    override fun onBleStateChanged(state: RxBleClient.State) {
        DispatchRunnable(state, this, 2).run()
    }

    override fun onScanStateChanged(state: ESChatBleManager.ScanState) {
        DispatchTask(this, state, 2).run()
    }

    override fun onScanResultReceived(result: ScanResult) {
        val device = toBleDevice(result.bleDevice) ?: return
        // Keyed by MAC address, so repeated results for one device update its entry instead of
        // adding rows; each result rebuilds the whole list.
        scanned[device.macAddress] = device
        showBondedDevices()
    }

    override fun onDeviceConnected(device: RxBleDevice) {
        CallDispatchTask(device, this, 1).run()
        // The list is rebuilt so the row picks up the device's new connection state from the
        // client.
        showBondedDevices()
    }

    override fun onDeviceDisconnected(device: RxBleDevice) {
        showBondedDevices()
    }

    override fun onBluetoothNotReady() {
        // Passes the client's current state to onBleStateChanged, so the same handling runs as for
        // a live change.
        bleManager?.let { onBleStateChanged(it.bleClient.state) }
    }

    companion object {
        const val INITIAL_VALUE = 0
        /**
         * 30000 ms, that is 30 seconds, passed with every scan start.
         */
        private const val SCAN_TIMEOUT_MS = 30000L

        /** Titles the filter item after the current filter. */
        @JvmStatic
        fun updateBondedFilterItem(menuItem: MenuItem, fragment: PTTButtonSettingFragment) {
            menuItem.setTitle(if (fragment.bondedFilter) R.string.bonded_filter_active else R.string.no_bonded_filter)
        }
    }
}
