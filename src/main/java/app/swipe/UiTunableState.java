/*
 * Immutable pair of flags, showEmgBtn and disablePttBtn, with equality and hashing over both.
 */
package app.swipe;

public final class UiTunableState {
    public final boolean showEmgBtn;
    public final boolean disablePttBtn;

    public UiTunableState(boolean showEmgBtn, boolean disablePttBtn) {
        this.showEmgBtn = showEmgBtn;
        this.disablePttBtn = disablePttBtn;
    }

    @Override
    public String toString() {
        return "UiTunableState(showEmgBtn=" + showEmgBtn + ", disablePttBtn=" + disablePttBtn + ')';
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UiTunableState)) {
            return false;
        }
        UiTunableState uiTunableState = (UiTunableState) other;
        if (showEmgBtn != uiTunableState.showEmgBtn) {
            return false;
        }
        if (disablePttBtn != uiTunableState.disablePttBtn) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 31 times the first flag plus the second, so the four possible states hash to
        // 0, 1, 31 and 32 and never collide.
        return (31 * (showEmgBtn ? 1 : 0)) + (disablePttBtn ? 1 : 0);
    }

}
