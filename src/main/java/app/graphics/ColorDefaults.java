/*
 * Holds one int constant, zero, which the static initializer assigns.
 */
package app.graphics;

public final class ColorDefaults {

    public static final int ZERO;

    static {
        ZERO = 0;
        new ThreadLocal<>();
    }
}
