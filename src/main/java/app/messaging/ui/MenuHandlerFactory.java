/*
 * Provides a fresh DpadContextMenuPopulator each time get is called, so callers never share one.
 */
package app.messaging.ui;

import javax.inject.Provider;

import com.milalia.eptt.android.dpad.messaging.DpadContextMenuPopulator;

/**
 * Factory provider for a {@link DpadContextMenuPopulator}
 */
public final class MenuHandlerFactory implements Provider<DpadContextMenuPopulator> {
    public static final class InstanceHolder {
        /**
         * Created on first use of InstanceHolder through lazy, thread-safe class initialization.
         */
        public static final MenuHandlerFactory instance = new MenuHandlerFactory();
    }

    @Override
    public DpadContextMenuPopulator get() { return new DpadContextMenuPopulator(); }
}
