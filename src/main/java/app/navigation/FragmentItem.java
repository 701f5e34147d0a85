/*
 * Wraps one fragment type as a value; ViewPagerManagerApi.pages maps tab keys to these.
 */
package app.navigation;

import com.milalia.eptt.android.managers.FragmentTypeEnum;

public final class FragmentItem {
    public final FragmentTypeEnum fragmentType;

    public FragmentItem(FragmentTypeEnum fragmentTypeEnumType) {
        this.fragmentType = fragmentTypeEnumType;
    }

    public String toString() {
        return "FragmentItem(fragmentTypeEnumType=" + this.fragmentType + ")";
    }

    public int hashCode() {
        // Hash and equality rest on fragmentType alone; a null type makes hashCode throw, while
        // equals compares by reference.
        return this.fragmentType.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FragmentItem)) {
            return false;
        } else {
            FragmentItem that = (FragmentItem)other;
            return this.fragmentType == that.fragmentType;
        }
    }
}
