/*
 * Registration point for power-key listeners; the listener interface declares no callbacks.
 */
package app.privaren;

public interface PowerKeyRegistry {
    void registerPowerKeyListener(PowerKeyListener listener);

    interface PowerKeyListener {
    }
}
