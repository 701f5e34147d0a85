/*
 * Orders group member entries for display, putting online members first and ordering entries
 * within each group by formatted contact name. A shared INSTANCE suffices because the comparator
 * holds no state.
 */
package app.viewmodel;

import com.milalia.eptt.android.viewmodel.GroupMembersViewModel;
import com.milalia.eptt.core.common.GroupMemberList;

import app.dynamite.ContactNameFormatter;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class GroupMemberComparator implements Comparator {

    public static final GroupMemberComparator INSTANCE = new GroupMemberComparator();

    // Online members sort before offline ones; otherwise by formatted name.
    @Override
    public final int compare(Object o1, Object o2) {
        GroupMemberList.Entry e1 = (GroupMemberList.Entry) o1;
        GroupMemberList.Entry e2 = (GroupMemberList.Entry) o2;
        // Example: when e1 is offline and e2 is online, this returns Integer.MAX_VALUE, placing e1
        // after e2; the mirror case below returns Integer.MIN_VALUE. Only the sign matters to a
        // Comparator.
        if (!GroupMembersViewModel.isMemberOnline(e1)) {
            if (GroupMembersViewModel.isMemberOnline(e2)) {
                return Integer.MAX_VALUE;
            }
        }
        int result;
        if (!GroupMembersViewModel.isMemberOnline(e2) && GroupMembersViewModel.isMemberOnline(e1)) {
            result = Integer.MIN_VALUE;
        } else {
            ContactNameFormatter formatter = ContactNameFormatter.INSTANCE;
            // Reached when both entries have the same online state; compareValues treats a null
            // name as smaller than any non-null name.
            result = ComparisonsKt.compareValues(formatter.formatName(e1), formatter.formatName(e2));
        }
        return result;
    }
}
