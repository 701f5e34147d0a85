/*
 * Callback receiving a new icon value, registered through MessageIconManager's registry.
 */
package app.navigation;

public interface IconListener {
    void onIconChanged(int icon);
}
