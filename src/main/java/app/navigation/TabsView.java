/*
 * View side of the tab pager: takes pager state, tabs by position, the current tab and drawer
 * menus.
 */
package app.navigation;

import app.swipe.ViewPagerState;

import java.util.List;
import java.util.Map;

public interface TabsView {
    void setCallback(ViewPagerState state);

    void setTabs(Map<Integer, TabItem> tabs);

    void setCurrentTab(int position);

    void setMenuDrawers(List<DrawerTabMenu> menuDrawers);

}
