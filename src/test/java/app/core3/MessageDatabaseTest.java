/*
 * Drives MessageDatabase directly, with messages queued in pendingMetadata. They are imported
 * either by running an ImportTask, which hands per-context counts to listener, or by doNextPass,
 * which returns how many were imported. The first test imports one incoming message, reopens the
 * store with the same user and password, reads it back, maps its mid to a conversation context,
 * marks it opened and deletes it. The others check that a repeated or over-age message is skipped,
 * that a group context is keyed without the local user, and that a message lacking a sender does
 * not hold back the next. Each test sets localUid to 7, the uid of the receiving user.
 */
package app.core3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.LongSparseArray;

import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageParticipant;
import com.milalia.eptt.core.common.MessageStatusMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.privaren.KeyEventMetaData;

/** The encrypted message store: an imported message survives reopening, takes status updates and deletes. */
@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static MessageParticipant participant(int uid, String username) {
        MessageParticipant p = new MessageParticipant();
        p.uid = uid;
        p.username = username;
        return p;
    }

    @Test
    public void aStoredMessageSurvivesReopeningTakesItsStatusAndDeletes() {
        MessageDatabase db = new MessageDatabase(context, "alice", "secret", false);
        db.localUid = 7;
        LongSparseArray<?>[] imported = new LongSparseArray<?>[1];
        db.listener = counts -> imported[0] = counts;

        MessageMetaData m = new MessageMetaData();
        m.mid = 501;
        m.sender = participant(42, "bob");
        m.receivers = new MessageParticipant[]{participant(7, "alice")};
        m.timestamp = new Date();
        m.type = 1;
        m.summary = "hello";
        db.pendingMetadata.add(m);
        // run() is called on the test thread, so the import has finished before the count is
        // checked.
        db.new ImportTask().run();
        assertEquals(1, imported[0].size());
        // Closing the store lets the second instance open the same file afresh.
        db.store.close();

        db = new MessageDatabase(context, "alice", "secret", false);
        KeyEventMetaData[] latest = db.readMessages(db.store.queryLatestPerContext());
        assertEquals(1, latest.length);
        assertEquals(501, latest[0].mid);
        assertEquals("hello", latest[0].summary);
        assertEquals("bob", latest[0].sender.username);
        assertEquals(2, latest[0].receivers.length);
        // The key built from sender 42 and local user 7 must name the same context the mid maps
        // to.
        long cid = db.getContextIdFor(db.buildContactKey(new int[]{42, 7}));
        assertEquals(cid, db.getCidForMid("501"));
        assertEquals(1, db.countUnopened("status=0"));

        MessageStatusMetaData status = new MessageStatusMetaData();
        status.mid = 501;
        status.total = 1;
        status.received = 1;
        status.opened = 1;
        MessageDatabase.MessageStatusRecord record = db.updateMessageStatus(status);
        assertNotNull(record);
        assertEquals(cid, record.cid);
        assertEquals(1, db.readMessages(db.store.queryLatestPerContext())[0].opened);

        assertTrue(db.deleteMessage(cid, "501"));
        // With its only message deleted no context has a latest message, so null comes back.
        assertNull(db.readMessages(db.store.queryLatestPerContext()));
        assertNull(db.loadParticipants(cid));
    }

    @Test
    public void importSkipsRepeatedAndExpiredMessagesAndKeysGroupsWithoutTheLocalUser() {
        MessageDatabase db = new MessageDatabase(context, "bob");
        db.localUid = 7;
        // The old message is 2 × 3600 × 1000 = 7,200,000 ms old, two hours, past this one-hour
        // limit.
        db.maxAgeHours = 1;
        MessageMetaData group = new MessageMetaData();
        group.mid = 9;
        group.gid = 300;
        group.group = "Ops";
        group.sender = participant(42, "carol");
        group.receivers = new MessageParticipant[]{participant(7, "bob"), participant(8, "dave")};
        group.timestamp = new Date();
        MessageMetaData old = new MessageMetaData();
        old.mid = 10;
        old.sender = participant(42, "carol");
        old.timestamp = new Date(System.currentTimeMillis() - 2 * 3600 * 1000L);
        db.pendingMetadata.add(group);
        db.pendingMetadata.add(group);
        db.pendingMetadata.add(old);

        // Three are queued and one is imported; the second add of mid 9 and the two-hour-old mid
        // 10 are skipped.
        assertEquals(1, db.doNextPass(new LongSparseArray<>()));
        // The key is G:, then gid 300, then each receiver uid other than local uid 7, each
        // followed by a comma; sender 42 is not part of it.
        long cid = db.getContextIdFor("G:300,8,");
        assertEquals(cid, db.getCidForMid("9"));
        assertEquals(-1, db.getCidForMid("10"));
        assertEquals(300, db.getContextInfo(cid).code);
    }

    @Test
    public void aMessageWithoutSenderIsImportedWithTheOnesAfterIt() {
        MessageDatabase db = new MessageDatabase(context, "carol");
        db.localUid = 7;
        MessageMetaData noSender = new MessageMetaData();
        noSender.mid = 20;
        noSender.receivers = new MessageParticipant[]{participant(7, "carol"), participant(8, "dave")};
        noSender.timestamp = new Date();
        MessageMetaData next = new MessageMetaData();
        next.mid = 21;
        next.sender = participant(42, "erin");
        next.receivers = new MessageParticipant[]{participant(7, "carol")};
        next.timestamp = new Date();
        db.pendingMetadata.add(noSender);
        db.pendingMetadata.add(next);

        assertEquals(2, db.doNextPass(new LongSparseArray<>()));
        // getCidForMid gives -1 for a mid never stored, so both being at least 0 shows both were
        // imported.
        assertTrue(db.getCidForMid("20") >= 0);
        assertTrue(db.getCidForMid("21") >= 0);
    }
}
