/*
 * Forwards push-to-talk key events from KeyEventRegistry to the core service: a press calls
 * updatePttState(false), and a release passes false to the service's PTT state machine through
 * onPttKeyReleased.
 */
package app.audio3;

import com.milalia.eptt.android.common.tunable.PlatformTunablesHelper;
import com.milalia.eptt.android.common.tunable.platforms.SonimXP5S;
import com.milalia.eptt.android.service.CoreServiceManager;

import app.privaren.KeyEventRegistry;

import java.util.Objects;

public final class TunableServiceCallback implements KeyEventRegistry.PttListener {
    public final CoreServiceManager service;

    public TunableServiceCallback(CoreServiceManager service) {
        this.service = service;
    }

    @Override
    public void onRelease() {
        CoreServiceManager service = this.service;
        // Throws NullPointerException before any platform check or state change if the service is
        // missing.
        Objects.requireNonNull(service);
        if (PlatformTunablesHelper.tunables() instanceof SonimXP5S) {
            SonimXP5S.isVerizon();
        }

        service.pttStateMachine.onPttKeyReleased(false);
    }

    @Override
    public void onPress() {
        this.service.updatePttState(false);
    }
}
