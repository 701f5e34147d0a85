package app.ui2;

/**
 * Pair of flags for the playback screen. Equality and hashing use both flags, and toString prints
 * each one.
 */
public final class PlayBackState {

    public boolean showPlayBackScreen;
    public boolean playBackChanged;

    public PlayBackState(boolean showPlayBackScreen, boolean playBackChanged) {
        this.showPlayBackScreen = showPlayBackScreen;
        this.playBackChanged = playBackChanged;
    }

    /**
     * The no-argument form starts with both flags false.
     */
    public PlayBackState() {
        this(false, false);
    }

    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlayBackState)) return false;
        PlayBackState that = (PlayBackState) other;
        if (showPlayBackScreen != that.showPlayBackScreen) return false;
        if (playBackChanged != that.playBackChanged) return false;
        return true;
    }

    @Override public final int hashCode() {
        // Each flag counts as 1 or 0. For example, (true, false) gives 1*31+0 = 31, (false, true)
        // gives 1, and (true, true) gives 32.
        int result = showPlayBackScreen ? 1 : 0;
        result = result * 31 + (playBackChanged ? 1 : 0);
        return result;
    }

    @Override public final String toString() {
        return "PlayBackState(showPlayBackScreen=" + showPlayBackScreen + ", playBackChanged="
                + playBackChanged + ')';
    }
}
