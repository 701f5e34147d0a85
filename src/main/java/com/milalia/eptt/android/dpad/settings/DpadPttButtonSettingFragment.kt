/*
 * Adds D-pad toolbar handling to the PTT button settings screen. While the view lifecycle is at
 * least CREATED, it collects toolbar screen actions and maps them to four behaviours: starting a
 * scan, stopping a scan, toggling the bonded-device filter, or opening the system Bluetooth
 * settings. It ignores every other action. The collector reads both injected fields, so they need
 * to be initialised before onViewCreated runs.
 */
package com.milalia.eptt.android.dpad.settings

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment
import com.milalia.eptt.android.navigation.ScreenAction
import com.milalia.eptt.jcommon.Debugger
import javax.inject.Inject
import kotlinx.coroutines.launch

class DpadPttButtonSettingFragment : PTTButtonSettingFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view lifecycle falls below
            // CREATED, which happens when the view is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                toolbarController.screenActions.collect { action ->
                    when (action) {
                        ScreenAction.ScanBle -> {
                            Debugger.i("DBLEPREF", "screen action: scan")
                            startScan()
                        }

                        ScreenAction.StopScanBle -> {
                            Debugger.i("DBLEPREF", "screen action: stop scan")
                            stopScan()
                        }

                        // Both actions flip the filter the same way, whichever one arrives; the
                        // log shows the value from before the flip.
                        ScreenAction.BondedBleFilterActive,
                        ScreenAction.BondedFilterDisabled,
                        -> {
                            Debugger.i("DBLEPREF", "screen action: toggle accessories filter filter=$bondedFilter")
                            bondedFilter = !bondedFilter
                            showBondedDevices()

                            // Copies the new filter value into the shared actions object; for
                            // example, false becomes true after one toggle.
                            pttButtonSettingActions.bondedFilterEnabled = bondedFilter
                        }

                        ScreenAction.ShowBluetoothSettings -> {
                            Debugger.i("DBLEPREF", "screen action: show os bluetooth settings")
                            // The standard Bluetooth settings action opens the operating system's
                            // Bluetooth page.
                            val settingsIntent = Intent()
                            settingsIntent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                            startActivity(settingsIntent)
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    @Inject
    lateinit var pttButtonSettingActions: PttButtonSettingActions

    @Inject
    lateinit var toolbarController: ESChatToolbarController
}
