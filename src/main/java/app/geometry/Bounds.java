/*
 * Immutable axis-aligned rectangle with its centre precomputed and an inclusive point test.
 */
package app.geometry;

public final class Bounds {
    public final double left;
    public final double right;
    public final double top;
    public final double bottom;
    public final double centerX, centerY;

    public Bounds(double left, double right, double top, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.centerX = (left + right) / 2.0d;
        this.centerY = (top + bottom) / 2.0d;
    }

    /**
     * Every edge counts as inside: for Bounds(0, 10, 0, 4), contains(10, 4) is true and the centre
     * is (5, 2). If left is greater than right, or top greater than bottom, no point matches.
     */
    public final boolean contains(double positionX, double positionY) {
        return left <= positionX && positionX <= right && top <= positionY && positionY <= bottom;
    }
}
