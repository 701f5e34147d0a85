package app.format;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterItem;
import com.syscom.eptt.android.R;

import java.util.Collection;

/**
 * Distances shown with map clusters.
 */
public final class MapFormatUtils {

    private MapFormatUtils() {
    }

    /**
     * The largest distance in metres between two of the items; 0 for fewer than two.
     */
    public static double calculateMapSpan(Collection<? extends ClusterItem> items) {
        double span = 0.0;
        for (ClusterItem a : items) {
            LatLng from = a.getPosition();
            for (ClusterItem b : items) {
                span = Math.max(span, SphericalUtil.computeDistanceBetween(from, b.getPosition()));
            }
        }
        return span;
    }

    /**
     * Metres below 1 km, else kilometres with one decimal.
     */
    public static String formatDistance(Context context, double meters) {
        if (meters < 1000.0) {
            return context.getString(R.string.map_distance_m, (int) Math.round(meters));
        }
        return context.getString(R.string.map_distance_km, meters / 1000.0);
    }
}
