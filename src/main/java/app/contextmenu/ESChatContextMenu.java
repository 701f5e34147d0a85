/*
 * Value type for one context menu entry: an item id, an int title, a visibility flag and the
 * action to run, with groupId and order fixed at 0 by the only constructor. Equality compares all
 * six fields, and hashCode folds them together with the multiplier 31 so equal entries hash alike.
 */
package app.contextmenu;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.util.CommonUtils;

public final class ESChatContextMenu {
    public final int groupId;
    public final int itemId;
    public final int order;
    public final int title;
    public final boolean visible;
    public final Function0<Unit> action;

    public ESChatContextMenu(
            int itemId,
            int title,
            boolean visible,
            Function0<Unit> action) {
        // action must be non-null, which lets hashCode call action.hashCode directly.
        CommonUtils.checkNotNullParam(action, "action");
        this.groupId = 0;
        this.itemId = itemId;
        this.order = 0;
        this.title = title;
        this.visible = visible;
        this.action = action;
    }

    @Override
    public String toString() {
        return "ESChatContextMenu(groupId=" + groupId + ", id=" + itemId + ", order=" + order
                + ", title=" + title + ", show=" + visible + ", action=" + action + ')';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ESChatContextMenu)) {
            return false;
        }
        ESChatContextMenu other = (ESChatContextMenu) o;
        if (groupId != other.groupId) {
            return false;
        }
        if (itemId != other.itemId) {
            return false;
        }
        if (order != other.order) {
            return false;
        }
        if (title != other.title) {
            return false;
        }
        if (visible != other.visible) {
            return false;
        }
        if (!CommonUtils.equalsNullable(action, other.action)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Worked example: groupId 0, itemId 2, order 0, title 5 gives ((0*31+2)*31+0)*31+5 = 1927,
        // times 31 = 59737; visible true adds 1 and multiplies again, 59738*31 = 1851878, and then
        // the action's hash is added.
        int result = (((groupId * 31 + itemId) * 31 + order) * 31 + title) * 31;
        result = (result + (visible ? 1 : 0)) * 31;
        return action.hashCode() + result;
    }
}
