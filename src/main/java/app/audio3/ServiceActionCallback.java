/*
 * Adapts emergency key events from KeyEventRegistry to the core service: a press calls
 * emergencyButtonPress and a release calls emergencyButtonRelease on the stored service.
 */
package app.audio3;

import com.milalia.eptt.android.service.CoreServiceManager;

import app.privaren.KeyEventRegistry;

public final class ServiceActionCallback implements KeyEventRegistry.EmergencyListener {
    public final CoreServiceManager service;

    public ServiceActionCallback(CoreServiceManager service) {
        this.service = service;
    }

    @Override
    public void onRelease() {
        this.service.emergencyButtonRelease();
    }

    @Override
    public void onPress() {
        this.service.emergencyButtonPress();
    }
}
