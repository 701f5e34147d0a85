package app.geo;

import app.geometry.Point2;

/**
 * Return type of MercatorProjection.toPoint. It adds nothing to Point2.
 */
@Deprecated
public final class LegacyPoint extends Point2 {

    public LegacyPoint(double positionX, double positionY) {
        super(positionX, positionY);
    }
}
