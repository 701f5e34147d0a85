/*
 * Callback receiving the position of a selected item or tab.
 */
package app.navigation;

public interface PositionListener {
    void onPositionSelected(int position);
}
