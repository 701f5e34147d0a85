package app.privaren;

/**
 * The listener a SensorReceiverBase receiver holds and tells what it received.
 */
public interface SensorListener {
    /**
     * The installer reported the result of an installation.
     */
    void onInstallationResult();
}
