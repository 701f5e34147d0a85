/*
 * Declares a marker listener type that has no methods.
 */
package app.core;

public interface Marker {

    interface MarkerListener {
    }
}
