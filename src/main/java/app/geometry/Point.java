/*
 * Holds an immutable pair of double coordinates, set once by the constructor, and renders them as
 * text in the form Point{x=1.5, y=2.0}.
 */
package app.geometry;

public class Point {
    public final double positionX, positionY;

    public Point(double positionX, double positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    @Override
    public final String toString() {
        // Coordinates are appended as Java double text, so 2 prints as "2.0".
        StringBuilder sb = new StringBuilder("Point{x=");
        sb.append(positionX);
        sb.append(", y=");
        sb.append(positionY);
        sb.append('}');
        return sb.toString();
    }
}
