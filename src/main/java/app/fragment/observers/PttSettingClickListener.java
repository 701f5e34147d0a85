/*
 * Click handler for the PTT button setting screen, with switchId choosing the action. A value of 0
 * stops the fragment's scan and disconnects the current BLE connection, using the core service
 * manager reached through the static service connection. Any other value pops the fragment and
 * navigates back, logging under BLEPREF when the fragment has no activity.
 */
package app.fragment.observers;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.fragment.PTTButtonSettingFragment;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.android.service.ESChatBleManager;
import com.milalia.eptt.android.util.ext.FragmentActivityExtKt;
import com.milalia.eptt.jcommon.Debugger;

import app.audio3.ServiceBinder;
import app.kotlin.UnitObject;

public final class PttSettingClickListener implements View.OnClickListener {
    public final PTTButtonSettingFragment fragment;
    public final int switchId;

    public PttSettingClickListener(PTTButtonSettingFragment fragment, int switchId) {
        this.switchId = switchId;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (switchId) {
            case 0: {
                final PTTButtonSettingFragment this_ = this.fragment;
                // Each step from the bound flag to the core service manager is checked. If any of
                // them is missing, the click does nothing, and the scan is not stopped either.
                if (ESChatServiceConnection.bound) {
                    ServiceBinder binder = ESChatServiceConnection.coreManager;
                    if (binder != null) {
                        CoreServiceManager coreServiceManager = binder.service.coreManager;
                        if (coreServiceManager != null) {
                            // The scan is stopped before the disconnect, and it is stopped even
                            // when no BLE manager exists.
                            this_.stopScan();
                            ESChatBleManager bleManager = coreServiceManager.bleManager;
                            if (bleManager != null) {
                                bleManager.disconnect();
                            }
                        }
                    }
                }
                return;
            }
            default: {
                final Fragment this_ = this.fragment;
                UnitObject result = null;
                FragmentActivity it = this_.getActivity();
                if (it != null) {
                    FragmentActivityExtKt.popFragmentAndNavBack(it, false, true);
                    result = UnitObject.INSTANCE;
                }
                if (result == null) {
                    Debugger.w("BLEPREF", "onViewCreated popFragmentAndNavBack skip");
                }
            }
        }
    }
}
