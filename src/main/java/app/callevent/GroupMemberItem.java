/*
 * Wraps one group member entry with a deletion mark for a member list. selected is final and
 * always false, so in equals and hashCode only the member and deleteEntry can tell two items
 * apart.
 */
package app.callevent;

import app.util.CommonUtils;
import com.milalia.eptt.core.common.GroupMemberList;

/**
 * Representation of a Group Member.
 */
public final class GroupMemberItem {
    public final boolean selected = false;
    public final GroupMemberList.Entry member;
    /**
     * This is the only mutable field, and since it feeds hashCode, toggling it changes the item's
     * hash.
     */
    public boolean deleteEntry = false;    // true if Member is marked for deletion

    public GroupMemberItem(GroupMemberList.Entry member) {
        this.member = member;
    }

    @Override
    public final String toString() {
        StringBuilder x = new StringBuilder("GroupMember(selected=");
        x.append(this.selected);
        x.append(", member=");
        x.append(this.member);
        x.append(", deleteEntry=");
        return x.append(this.deleteEntry).append(')').toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof GroupMemberItem) {
                GroupMemberItem otherMember = (GroupMemberItem)obj;
                if (this.selected == otherMember.selected && CommonUtils.equalsNullable(this.member, otherMember.member)) {
                    if (this.deleteEntry == otherMember.deleteEntry) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int selectedHash = this.selected ? 1 : 0;

        // selected is always false, so this starts at 0. The result is the member hash times 31,
        // plus 1 when the item is marked for deletion.
        int result = selectedHash * 31;
        result = (result + this.member.hashCode()) * 31;
        int deleteEntryHash = this.deleteEntry ? 1 : 0;

        return result + deleteEntryHash;
    }

}
