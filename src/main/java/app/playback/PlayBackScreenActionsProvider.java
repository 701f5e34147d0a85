/*
 * Supplies a new PlayBackScreenActions on each get call; InstanceHolder keeps one shared provider
 * instance.
 */
package app.playback;

import com.milalia.eptt.android.dpad.playback.PlayBackScreenActions;

import javax.inject.Provider;

public final class PlayBackScreenActionsProvider implements Provider {
    @Override
    public final Object get() {
        return new PlayBackScreenActions();
    }

    public static final class InstanceHolder {
        public static final PlayBackScreenActionsProvider instance = new PlayBackScreenActionsProvider();
    }
}
