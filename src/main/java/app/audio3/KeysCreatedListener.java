package app.audio3;

/**
 * Told by KeyStoreInitTask once the keystore's keys exist.
 */
public interface KeysCreatedListener {
    void onKeysCreated();
}
