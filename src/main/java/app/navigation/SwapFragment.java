/*
 * One pager replacement: a fragment type and the position it goes into; CallNavigator builds lists
 * of these for swapFragments.
 */
package app.navigation;

import com.milalia.eptt.android.managers.FragmentTypeEnum;

public final class SwapFragment {
    public final int position;

    public final FragmentTypeEnum fragmentType;

    public SwapFragment(int position, FragmentTypeEnum fragmentTypeEnumName) {
        this.position = position;
        this.fragmentType = fragmentTypeEnumName;
    }

    public String toString() {
        return "SwapFragment(position=" + this.position + ", fragmentTypeEnumName=" + this.fragmentType + ")";
    }

    public int hashCode() {
        // Hash is 31*position plus the type's hash, so fragmentType must be non-null; the same
        // type at positions 1 and 4 hashes 93 apart. equals compares type by reference.
        return this.position * 31 + this.fragmentType.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SwapFragment)) {
            return false;
        } else {
            SwapFragment that = (SwapFragment)other;
            if (this.position != that.position) {
                return false;
            } else {
                return this.fragmentType == that.fragmentType;
            }
        }
    }
}
