/*
 * Checks the selection list used for group members. Adding a member a second time is refused, and
 * contains and remove match other Entry objects with the same id. The observer's event list
 * records that only real changes are reported, in call order.
 */
package com.milalia.eptt.android.util.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milalia.eptt.core.common.GroupMemberList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group members screen's selection: members are kept once by id, and removal goes by id. */
@RunWith(RobolectricTestRunner.class)
public class ArrayListObservableTest {

    /**
     * Builds a fresh Entry on every call, so the same id yields distinct objects. Matches below
     * can only come from comparing ids, not from reference identity.
     */
    private static GroupMemberList.Entry member(int id) {
        GroupMemberList.Entry entry = new GroupMemberList.Entry();
        entry.id = id;
        entry.userId = 100 + id;
        return entry;
    }

    @Test
    public void selectingAMemberTwiceKeepsOneAndARemoveByIdDropsIt() {
        ArrayListObservable<GroupMemberList.Entry> selected = new ArrayListObservable<>();
        List<String> events = new ArrayList<>();
        // Each callback appends a line in the order it fires; the final assertion compares the
        // whole sequence.
        selected.getObservers().add(new ArrayListObservable.Observer2<GroupMemberList.Entry>() {
            @Override public void onAdded(GroupMemberList.Entry entry) { events.add("added " + entry.id); }
            @Override public void onRemoved(GroupMemberList.Entry entry) { events.add("removed " + entry.id); }
            @Override public void onCleared() { events.add("cleared"); }
        });

        assertTrue(selected.add(member(1)));
        // The duplicate add returns false, and the event list shows it fires no onAdded.
        assertFalse(selected.add(member(1)));
        assertTrue(selected.add(member(2)));
        // A new object with id 1 removes the stored one, so removal goes by id.
        assertTrue(selected.remove(member(1)));
        assertFalse(selected.contains(member(1)));
        // The return value is not checked here; the "removed 2" event and the zero size confirm
        // the removal.
        selected.remove(member(2));

        assertEquals(0, selected.size());
        // No "cleared" entry is expected, since clear is never called.
        assertEquals(List.of("added 1", "added 2", "removed 1", "removed 2"), events);
    }
}
