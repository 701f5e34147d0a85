/*
 * Pairs a map view mode with a per-detail on/off map as one value compared by content; the
 * constructor checks that both are non-null.
 */
package map.state;

import com.milalia.eptt.android.googlemap.domain.MapView;

import java.util.Map;

import app.util.CommonUtils;

/**
 * These properties configure the map view.
 */
public final class MapConfigStateEvent {

    /**
     * must be not null!
     */
    public MapView.Mode enabledMode;
    /**
     * must be not null!
     */
    public Map<MapView.Details, Boolean> enabledDetails;

    public MapConfigStateEvent(MapView.Mode mode, Map<MapView.Details, Boolean> details) {
        super();
        CommonUtils.checkNotNullParam(mode, "enabledMode");
        CommonUtils.checkNotNullParam(details, "enabledDetails");
        this.enabledMode = mode;
        // Keeps the caller's map reference, so later changes to that map show through this event
        // and its hashCode.
        enabledDetails = details;
    }

    @Override
    public String toString() {
        return "MapConfigStateEvent(enabledMode=" + enabledMode + ", enabledDetails=" + enabledDetails + ')';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MapConfigStateEvent)) {
            return false;
        }
        MapConfigStateEvent other = (MapConfigStateEvent) o;
        if (enabledMode != other.enabledMode) {
            return false;
        }
        // Details are compared through CommonUtils.areEqual only once the modes match.
        return CommonUtils.areEqual(enabledDetails, other.enabledDetails);
    }

    @Override
    public int hashCode() {
        // Both fields are public and mutable; assigning null to either makes hashCode throw.
        return enabledMode.hashCode() * 31 + enabledDetails.hashCode();
    }
}
