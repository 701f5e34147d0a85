/*
 * Registers platform-specific hardware key receivers while it is constructed, based on
 * PlatformTunablesHelper. It adds a rocker-switch receiver when the tunables report a rocker
 * switch, and a power-key receiver when the tunables object is of one particular platform class.
 * Each registration is attempted separately, so a failure in one is logged and the other still
 * runs.
 */
package app.audio3;

import android.content.Context;

import app.privaren.PowerKeyRegistry;
import app.privaren.RockerSwitchRegistry;

import com.milalia.eptt.android.common.bluebird.BluebirdRockerSwitchReceiver;
import com.milalia.eptt.android.common.talkpod.TalkpodPowerKeyReceiver;
import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.Talkpod;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.jcommon.Debugger;

public final class HardwareButtonSetup {
    public CoreServiceManager service;
    public Context context;
    /**
     * Null when the platform has no rocker switch or when registering the receiver threw.
     */
    public BluebirdRockerSwitchReceiver rockerSwitchReceiver;
    /**
     * Stays null unless registerReceiver succeeded for the power-key receiver.
     */
    public TalkpodPowerKeyReceiver powerKeyReceiver;

    public HardwareButtonSetup(CoreServiceManager service) {
        this.service = service;
        this.context = service.context;

        if (PlatformTunablesHelper.tunables().hasRockerSwitch) {
            Debugger.i("DRM", "Attempt to load bluebird rocker switch");
            try {
                BluebirdRockerSwitchReceiver receiver = new BluebirdRockerSwitchReceiver();
                // The field is assigned only after registerReceiver returns, so an exception
                // leaves it null and the listener step below is skipped.
                context.registerReceiver(receiver, receiver.getIntentFilter());
                rockerSwitchReceiver = receiver;
            } catch (Exception ignored) {
                Debugger.i("DRM", "Failed to load bluebird rocker switch");
            }
            if (rockerSwitchReceiver != null) {
                rockerSwitchReceiver.registerRockerSwitchListener(new RockerSwitchListener());
            }
        }

        if (PlatformTunablesHelper.tunables() instanceof Talkpod) {
            Debugger.i("DRM", "Attempt to load Talkpod power key");
            try {
                TalkpodPowerKeyReceiver receiver = new TalkpodPowerKeyReceiver();
                context.registerReceiver(receiver, receiver.getIntentFilter());
                powerKeyReceiver = receiver;
                // Here the listener is attached inside the try, so a failed registration also
                // skips it.
                receiver.registerPowerKeyListener(new PowerKeyListener());
            } catch (Exception e) {
                Debugger.e("DRM", "Attempt to load Talkpod power key failed: ", e);
            }
        }
    }

    public final class RockerSwitchListener implements RockerSwitchRegistry.RockerSwitchListener {
    }

    public final class PowerKeyListener implements PowerKeyRegistry.PowerKeyListener {
        /**
         * Reads the outer service when the listener is created, tying the listener to the setup
         * instance that made it.
         */
        public final CoreServiceManager serviceManager = service;
    }
}
