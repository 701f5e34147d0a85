/*
 * Single-method reset callback; CallNavigator keeps one as memberScreenCallback.
 */
package app.navigation;

public interface Resettable {
    void onReset();
}
