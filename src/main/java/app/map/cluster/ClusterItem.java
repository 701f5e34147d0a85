package app.map.cluster;

import com.google.android.gms.maps.model.LatLng;

/**
 * ClusterItem represents a marker on the map.
 */
public interface ClusterItem extends com.google.maps.android.clustering.ClusterItem {
    /**
     * The position of this marker.
     */
    LatLng getPosition();

    /**
     * The title of this marker.
     */
    String getTitle();

    /**
     * Hook with no arguments or result; the caller decides when it fires.
     */
    void onRemoved();
}
