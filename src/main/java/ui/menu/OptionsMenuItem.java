/*
 * Immutable menu item with value-based equality. groupId and order are fixed at 0 by the instance
 * initializer, so only id, title and show vary between instances. Two items are equal when all
 * five fields match. The hash folds the fields with multiplier 31 in declaration order, and int
 * overflow simply wraps.
 */
package ui.menu;

public final class OptionsMenuItem {

    public final int groupId;

    public final int id;

    public final int order;

    public final int title;

    public final boolean show;


    {
        // No constructor assigns groupId or order, so these zeros hold for every instance.
        this.groupId = 0;
        this.order = 0;
    }


    public OptionsMenuItem(int id, int title, boolean show) {

        this.id = id;

        this.title = title;
        this.show = show;
    }


    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ESChatOptionsMenu(groupId=")
                .append(this.groupId)
                .append(", id=")
                .append(this.id)
                .append(", order=")
                .append(this.order)
                .append(", title=")
                .append(this.title)
                .append(", show=")
                .append(this.show)
                .append(')');
        return builder.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OptionsMenuItem)) {
            return false;
        }
        OptionsMenuItem that = (OptionsMenuItem) obj;

        if (this.groupId != that.groupId) {
            return false;
        }
        if (this.id != that.id) {
            return false;
        }
        if (this.order != that.order) {
            return false;
        }
        if (this.title != that.title) {
            return false;
        }
        if (this.show != that.show) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (((groupId*31 + id)*31 + order)*31 + title)*31 plus 1 when show is true. For
        // example, id 2, title 5, show true gives ((2*31)*31 + 5)*31 + 1 = 59738.
        int hashCode = ((((((this.groupId * 31) + this.id) * 31) + this.order) * 31) + this.title) * 31;
        boolean z2 = this.show;
        if (z2) {
            z2 = true;
        }
        return hashCode + (z2 ? 1 : 0);
    }
}
