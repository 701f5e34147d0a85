/*
 * Checks the encrypted recents store end to end: recordCall inserts a call row and a linked
 * participant row straight into RecentsDatabase's tables, and CallHistoryStore, given a freshly
 * opened RecentsDatabase for the same user and password, reads that call back, finds it by
 * timestamp and deletes it. A second test reopens a store under a different password and expects
 * no rows.
 */
package app.core3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.milalia.eptt.android.common.tunable.PlatformTunables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.privaren.AbstractCallEntry;
import app.thread.CallHistoryStore;
import app.privaren.NoCallEntry;

/** The encrypted recents store: a call row written at call end is read back, and kept only under its password. */
@RunWith(RobolectricTestRunner.class)
public class RecentsDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes a private-call row the way the call manager does at call end. */
    private static void recordCall(RecentsDatabase db, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("duration", 12);
        values.put("endReason", 3);
        values.put("missed", "0");
        values.put("mobileOriginated", "1");
        values.put("timestamp", timestamp);
        values.put("entryId", 42);
        values.put("callfrom", "bob");
        values.put("firstname", "Bob");
        values.put("lastname", "");
        values.put("participantCount", 2);
        // The row id that insert returns is stored below as the participant's rid, which is what
        // ties the participant to this call when it is read back.
        long rid = db.database.insert("recents", null, values);
        ContentValues part = new ContentValues();
        part.put("rid", rid);
        part.put("uid", 42);
        part.put("username", "bob");
        part.put("firstname", "Bob");
        part.put("lastname", "");
        part.put("phonenumber", "");
        db.database.insert("participants", null, part);
    }

    @Test
    public void aRecordedCallIsReadBackAfterReopeningAndDeletes() {
        RecentsDatabase db = new RecentsDatabase(context, "ALICE", "pw1", false, new PlatformTunables());
        recordCall(db, 1000L);
        // Closing the writing connection first makes the store below open the database anew, so
        // the row is only found if it was kept on disk.
        db.database.close();

        CallHistoryStore store = new CallHistoryStore(new RecentsDatabase(context, "ALICE", "pw1", false, new PlatformTunables()));
        AbstractCallEntry[] calls = store.getEntries();
        assertEquals(1, calls.length);
        NoCallEntry call = (NoCallEntry) calls[0];
        assertEquals(12, call.duration);
        assertTrue(call.mobileOriginated);
        assertEquals("bob", call.originator.username);
        assertNull(call.originator.lastName);
        // The participantCount of 2 written in recordCall is what surfaces as the entry's channel.
        assertEquals(2, call.channel);

        AbstractCallEntry found = store.findByTimestamp(1000L);
        assertEquals(call.id, found.id);
        assertEquals(42, found.participants.get(0).userId);
        // A timestamp one below the recorded 1000 finds nothing, so the lookup matches the exact
        // value only.
        assertNull(store.findByTimestamp(999L));

        // Deleting by the entry's id removes the one stored call, so the count drops from 1 to 0.
        store.deleteRecentCall(call.id);
        assertEquals(0, store.getEntries().length);
    }

    @Test
    public void anotherPasswordStartsAnEmptyStore() {
        RecentsDatabase db = new RecentsDatabase(context, "CAROL", "old", false, new PlatformTunables());
        recordCall(db, 2000L);
        db.database.close();

        db = new RecentsDatabase(context, "CAROL", "new", false, new PlatformTunables());
        // Opening with "new" instead of "old" gives an empty array rather than an error, and the
        // call recorded at 2000 is no longer returned.
        assertEquals(0, db.getRecentCalls2().length);
    }
}
