/*
 * Callbacks from the drawer and tab UI: a menu item clicked, the drawer closed, a tab selected.
 */
package app.navigation;

import app.swipe.DrawerViewState;
import app.swipe.UiTunableState;

public interface MenuCallbacks {
    void onMenuClicked(DrawerViewState drawerViewState);

    void onDrawerClosed();

    void onTabSelected(UiTunableState uiTunableState);

}
