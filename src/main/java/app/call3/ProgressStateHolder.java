/*
 * Holds a playback state in a MutableStateFlow that starts at Idle. PlaybackState has two
 * singleton subclasses, InProgress and Idle, and each carries a display name.
 */
package app.call3;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.layout.AppUtils;

public final class ProgressStateHolder {

    public abstract static class PlaybackState {
    public final String name;
        public PlaybackState(String name) {this.name = name;}


        public static final class InProgressState extends PlaybackState {
        public static final InProgressState INSTANCE = new InProgressState();
            public InProgressState() {super("InProgress");}
        }

        public static final class IdleState extends PlaybackState {
        public static final IdleState INSTANCE = new IdleState();
            public IdleState() {super("Idle");}
        }
    }

    /**
     * The initial value is IdleState.INSTANCE, so the flow always holds a state.
     */
    public final MutableStateFlow<PlaybackState> state = AppUtils.createStateFlow(PlaybackState.IdleState.INSTANCE);



}
