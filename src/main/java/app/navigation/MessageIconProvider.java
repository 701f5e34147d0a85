package app.navigation;

import app.listeners.ListenerRegistry;

/**
 * Exposes the registry that icon listeners subscribe to.
 */
public interface MessageIconProvider {
    ListenerRegistry<IconListener> getIconFlow();
}
