/*
 * Value for one tab's icon, name and content description; TabsView.setTabs takes these in a map
 * keyed by integer.
 */
package app.navigation;

import java.util.Objects;

public final class TabItem {
    public final int icon;

    public final String tabName;

    public final String contentDesc;

    public TabItem(int icon, String tabName, String contentDesc) {
        this.icon = icon;
        this.tabName = tabName;
        this.contentDesc = contentDesc;
    }

    public String toString() {
        return "TabItem(icon=" + this.icon + ", tabName=" + this.tabName + ", contentDesc=" + this.contentDesc + ")";
    }

    /**
     * Computes (icon*31 + tabName hash)*31 + contentDesc hash, so icon 1 contributes 961 before
     * the string hashes; both strings must be non-null here, though equals accepts nulls via
     * Objects.equals.
     */
    public int hashCode() {
        int iconHashCode = this.icon * 31;
        iconHashCode += tabName.hashCode();
        iconHashCode *= 31;
        iconHashCode += contentDesc.hashCode();

        return iconHashCode;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TabItem)) {
            return false;
        } else {
            TabItem tabItem = (TabItem)obj;
            if (this.icon != tabItem.icon) {
                return false;
            } else if (!Objects.equals(this.tabName, tabItem.tabName)) {
                return false;
            } else if (!Objects.equals(this.contentDesc, tabItem.contentDesc)) {
                return false;
            } else {
                return true;
            }
        }
    }
}
