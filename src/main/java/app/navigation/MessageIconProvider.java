/*
 * Exposes the registry through which icon listeners are reached.
 */
package app.navigation;

import util.CallbackRegistry;

public interface MessageIconProvider {
    CallbackRegistry<IconListener> getIconFlow();
}
