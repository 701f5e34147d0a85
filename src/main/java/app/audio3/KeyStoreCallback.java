package app.audio3;

/**
 * Called once the app's signing keys exist in the keystore, to go on with the start.
 */
public interface KeyStoreCallback {
    void run();
}
