/*
 * Immutable triple of left, center and right soft-key labels with value equality, used as the map
 * values in SoftKeyManager.
 */
package app.dpad.inject;

import app.util.CommonUtils;

public final class SoftKeyMenu {
	public final String leftMenu;
	public final String centerMenu;
	public final String rightMenu;

	public SoftKeyMenu(String leftMenu, String centerMenu, String rightMenu) {
		this.leftMenu = leftMenu;
		this.centerMenu = centerMenu;
		this.rightMenu = rightMenu;
	}


	@Override
	public String toString() {
		return "SoftKeyMenu(leftMenu=" + this.leftMenu + ", centerMenu=" + this.centerMenu + ", rightMenu=" + this.rightMenu + ')';
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof SoftKeyMenu)) {
			return false;
		} else {
			SoftKeyMenu menu = (SoftKeyMenu) other;
			// Equal only when all three labels match; a null label matches only null.
			return !CommonUtils.equalsNullable(this.leftMenu, menu.leftMenu)
					? false
					: (!CommonUtils.equalsNullable(this.centerMenu, menu.centerMenu)
							? false
							: CommonUtils.equalsNullable(this.rightMenu, menu.rightMenu));
		}
	}

	@Override
	public int hashCode() {
		// Unlike equals, this dereferences every label, so all three must be non-null. The result
		// is (left·31 + center)·31 + right; for hashes 1, 2 and 3 that gives (31 + 2)·31 + 3 =
		// 1026.
		int result = this.leftMenu.hashCode() * 31;
		result = (result + this.centerMenu.hashCode()) * 31;
		return result + this.rightMenu.hashCode();
	}
}
