package app.geo;

import app.geometry.Point;
import com.google.android.gms.maps.model.LatLng;

/**
 * Transform WGS84 coordinates into a Cartesian 2D plane.
 */
public final class MercatorProjection {

    public final double worldSize;

    /**
     * Create the projection for a square world of the given size.
     *
     * @param worldSize the extent of the projected world
     */
    public MercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    /**
     * Convert a coordinate on the Cartesian 2D plane to a WGS84 coordinate.
     *
     * @param point the point on the projection in 2D space
     * @return the coordinate in WGS84
     */
    public LatLng toLatLng(Point point) {
        double x = point.positionX;
        double y = point.positionY;
        // Normalized to -0.5..0.5; x equal to worldSize/2 gives longitude 0.
        double lon = x / worldSize - 0.5;
        double lat = 0.5 - (y / worldSize);
        // Inverse Mercator. y at worldSize/2 gives latitude 0, and y of 0 gives about 85.05
        // degrees.
        lat = 90 - Math.toDegrees(Math.atan(Math.exp(-lat * 2 * Math.PI)) * 2);
        lon *= 360.0;
        return new LatLng(lat, lon);
    }

    /**
     * Convert a WGS84 coordinate to a 2D point on the Cartesian plane.
     *
     * @param latLng the coordinate to convert
     * @return the point
     */
    public LegacyPoint toPoint(LatLng latLng) {
        double lon = latLng.longitude;
        double lat = latLng.latitude;
        double x = 0.5 + lon / 360.0;
        double sinlat = Math.sin(Math.toRadians(lat));
        // y grows southward and latitude 0 maps to 0.5. Near ±90 the log term grows without bound.
        double y = 0.5 + Math.log((1 + sinlat) / (1 - sinlat)) * 0.5 / (-2.0 * Math.PI);
        x *= worldSize;
        y *= worldSize;
        return new LegacyPoint(x, y);
    }

}
