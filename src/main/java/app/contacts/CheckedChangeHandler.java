/*
 * Keeps the adapter's groupMembers list in step with a row's checkbox: checking adds the member of
 * the holder's current entry, and unchecking removes it.
 */
package app.contacts;

import android.widget.CompoundButton;

import app.callevent.GroupMemberItem;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final GroupMemberAdapter.GroupMemberHolder owner;
    public final GroupMemberAdapter parent;

    public CheckedChangeHandler(GroupMemberAdapter.GroupMemberHolder holder, GroupMemberAdapter adapter) {
        owner = holder;
        parent = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        GroupMemberItem groupEntry = owner.getEntry();
        // A holder with no bound entry ignores the change.
        if (null != groupEntry) {
            if (isChecked) {
                // The contains check keeps a member from being listed twice when it is checked
                // again.
                if (!parent.groupMembers.contains(groupEntry.member)) {
                    parent.groupMembers.add(groupEntry.member);
                }
            } else {
                parent.groupMembers.remove(groupEntry.member);
            }
        }
    }
}
