package app.geo;

import app.geometry.Point;

/**
 * Return type of MercatorProjection.toPoint. It adds nothing to Point.
 */
@Deprecated
public final class LegacyPoint extends Point {

    public LegacyPoint(double positionX, double positionY) {
        super(positionX, positionY);
    }
}
