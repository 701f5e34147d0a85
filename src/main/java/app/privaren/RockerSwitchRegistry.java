/*
 * Registration point for rocker-switch listeners; the listener interface declares no callbacks.
 */
package app.privaren;

public interface RockerSwitchRegistry {
    void registerRockerSwitchListener(RockerSwitchListener listener);

    interface RockerSwitchListener {

    }
}
