/*
 * Dependency-injection provider that builds a new PttButtonSettingActions on every get() call.
 */
package app.di.settings;

import com.milalia.eptt.android.dpad.settings.PttButtonSettingActions;

import javax.inject.Provider;

public final class PttButtonSettingActionsFactory implements Provider {

    @Override
    public final Object get() {
        return new PttButtonSettingActions();
    }

    /**
     * The JVM creates INSTANCE when this holder class is first used, so one factory instance is
     * shared.
     */
    public static final class SingletonHolder {
        public static final PttButtonSettingActionsFactory INSTANCE =
                new PttButtonSettingActionsFactory();
    }
}
