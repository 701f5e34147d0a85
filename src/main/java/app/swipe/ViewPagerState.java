/*
 * Holds the pager setup: a default tab, a config-change flag, a map from position to FragmentItem,
 * and a current position, with value equality. The mask constructor substitutes a default for each
 * argument whose bit is set, and the no-argument constructor sets all four bits. Only defaultTab
 * can change after construction. Because equals and hashCode read it, changing defaultTab changes
 * the instance's equality and hash.
 */
package app.swipe;

import java.util.Map;
import java.util.Objects;

import app.navigation.FragmentItem;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ViewPagerState {
    public int defaultTab;
    public final boolean configChange;
    public final Map<Integer, FragmentItem> fragmentConfig;
    public final int currentPosition;

    public ViewPagerState(int defaultTab, boolean configChange, Map<Integer, FragmentItem> fragmentConfig, int currentPosition) {
        this.defaultTab = defaultTab;
        this.configChange = configChange;
        this.fragmentConfig = fragmentConfig;
        this.currentPosition = currentPosition;
    }

    @Override
    public String toString() {
        return "ViewPagerState(defaultTab=" + defaultTab + ", configChange=" + configChange + ", fragmentConfig=" + fragmentConfig + ", currentPosition=" + currentPosition + ')';
    }

    // each set bit of mask replaces the matching argument with its default value
    public ViewPagerState(int defaultTab, boolean configChange, Map fragmentConfig, int currentPosition, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 default defaultTab to 0, configChange to false, fragmentConfig to an
        // empty map, and currentPosition to -1. For example, mask 5 keeps only configChange and
        // currentPosition from the arguments.
        this((mask & 1) != 0 ? 0 : defaultTab, (mask & 2) != 0 ? false : configChange, (mask & 4) != 0 ? kotlin.collections.MapsKt.emptyMap() : fragmentConfig, (mask & 8) != 0 ? -1 : currentPosition);
    }

    public ViewPagerState() {
        // Mask 15 sets all four bits, so the placeholder arguments are ignored. The result is tab
        // 0, no config change, an empty map and position -1.
        this(0, false, null, 0, 15, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ViewPagerState)) {
            return false;
        }
        ViewPagerState viewPagerState = (ViewPagerState) other;
        if (defaultTab != viewPagerState.defaultTab) {
            return false;
        }
        if (configChange != viewPagerState.configChange) {
            return false;
        }
        // Maps compare by their entries, so two states built from different map instances with the
        // same contents are equal.
        if (!Objects.equals(fragmentConfig, viewPagerState.fragmentConfig)) {
            return false;
        }
        if (currentPosition != viewPagerState.currentPosition) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = defaultTab;
        int i = 31 * result + (configChange ? 1 : 0);
        i = 31 * i + fragmentConfig.hashCode();
        i = 31 * i + currentPosition;
        return i;
    }

}
