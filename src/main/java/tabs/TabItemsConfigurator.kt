package tabs

import app.navigation.TabItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Fills each tab the TabLayoutMediator creates from the TabItem at its position (icon, name and
 * content description). A position without an item leaves its tab blank.
 */
class TabItemsConfigurator(private val items: Map<Int, TabItem>) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val item = items[position] ?: return
        tab.setIcon(item.icon)
        tab.text = item.tabName
        tab.contentDescription = item.contentDesc
    }
}
