/*
 * Immutable value holding five drawer flags. equals and hashCode both cover all five fields, so
 * two instances with the same flags are interchangeable as map keys or in state comparisons.
 */
package app.swipe;

public final class DrawerViewState {
    public final boolean drawerDnd;
    public final boolean drawerSettings;
    public final boolean deactivateClient;
    public final boolean dutyMode;
    public final boolean allowLocation;

    public DrawerViewState(boolean drawerDnd, boolean drawerSettings, boolean deactivateClient, boolean dutyMode, boolean allowLocation) {
        this.drawerDnd = drawerDnd;
        this.drawerSettings = drawerSettings;
        this.deactivateClient = deactivateClient;
        this.dutyMode = dutyMode;
        this.allowLocation = allowLocation;
    }

    @Override
    public String toString() {
        return "DrawerViewState(drawerDnd=" + drawerDnd + ", drawerSettings=" + drawerSettings + ", deactivateClient=" + deactivateClient + ", dutyMode=" + dutyMode + ", allowLocation=" + allowLocation + ')';
    }

    @Override
    public boolean equals(Object other) {
        // Fields are compared in declaration order and the check stops at the first difference.
        // Any other type, including null, fails the instanceof test and is unequal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof DrawerViewState)) {
            return false;
        }
        DrawerViewState drawerViewState = (DrawerViewState) other;
        if (drawerDnd != drawerViewState.drawerDnd) {
            return false;
        }
        if (drawerSettings != drawerViewState.drawerSettings) {
            return false;
        }
        if (deactivateClient != drawerViewState.deactivateClient) {
            return false;
        }
        if (dutyMode != drawerViewState.dutyMode) {
            return false;
        }
        if (allowLocation != drawerViewState.allowLocation) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each boolean counts as 1 or 0 and is folded in with multiplier 31 in declaration order.
        // For example, drawerDnd true with all other flags false gives 1, then 31, 961, 29791 and
        // finally 923521.
        int result = (drawerDnd ? 1 : 0);
        int i = 31 * result + (drawerSettings ? 1 : 0);
        i = 31 * i + (deactivateClient ? 1 : 0);
        i = 31 * i + (dutyMode ? 1 : 0);
        i = 31 * i + (allowLocation ? 1 : 0);
        return i;
    }

}
