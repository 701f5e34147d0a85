/*
 * Stores call history in a per-user database encrypted with SQLCipher: one recents row per call,
 * and participant rows linked to it through rid. The constructor opens the file with the given
 * password, deletes and recreates it if that open fails, then clears oversized tables and ensures
 * the participant index. The readers rely on SELECT * returning columns in the order onCreate
 * declares them. The type column picks readCallEntry (0) or readGroupEntry (1), and
 * loadParticipants attaches the linked rows. Methods synchronize on the instance, and
 * maybeVacuum's background thread takes the same lock.
 */
package app.core3;

import android.content.Context;

import com.milalia.eptt.android.common.tunable.PlatformTunables;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.privaren.AbstractCallEntry;
import app.privaren.NoCallEntry;
import app.privaren.SingleKeyHandler;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
* Encrypted recents
 */
public final class RecentsDatabase {
    /**
     * Opened writable in the constructor and closed only in finalize.
     */
    public SQLiteDatabase database;
    /**
     * Counts maybeVacuum calls since the last vacuum; clearRecents resets it.
     */
    public int opCount = 0;
    public final PlatformTunables tunables;


    public RecentsDatabase(Context ctx, String username, String password, boolean destroyOld, PlatformTunables platformTunables) {
        this.tunables = platformTunables;

        // SQLCipher's native library must be loaded before it opens a database.
        SQLiteDatabase.loadLibs(ctx);
        // One file per username, so each user's history has its own file and password.
        String filename = "recents-" + username + ".dbe";

        // Deleting first makes the helper create a fresh, empty database under the new password.
        if (destroyOld) {
            Debugger.w("RDA", "delete encrypted db since new password was passed in");
            try {
                ctx.deleteDatabase(filename);
            } catch (Exception ee) {
                // it's ok if this throws
            }
        }

        Debugger.w("RDA", "open db=" + filename + ", table=recents, version=" + DATABASE_VERSION);
        RecentsDbHelper helper = new RecentsDbHelper(ctx, filename);
        try {
            // Use net.sqlcipher.database.SQLiteDatabase instead
            // android.database.sqlite.SQLiteDatabase
            SQLiteDatabase tmpDatabase = helper.getReadableDatabase(password);
            if (tmpDatabase != null) {
                Debugger.i("RDA", "Was able to open encrypted db");
                tmpDatabase.close();
            }
        } catch (Exception ee) {
            // nuke the encrypted database by ourselves.
            Debugger.e("RDA", "Exception trying to open encrypted db. Nuke it");
            try {
                ctx.deleteDatabase(filename);
            } catch (Exception eee) {
                // it's ok if this throws
            }
            // A new helper is made after the delete, so the writable open below starts from a
            // newly created file.
            helper = new RecentsDbHelper(ctx, filename);
        }
        // Use net.sqlcipher.database.SQLiteDatabase instead of
        // android.database.sqlite.SQLiteDatabase
        database = helper.getWritableDatabase(password);

        long count;
        synchronized (this) {
            count = DatabaseUtils.queryNumEntries(database, RECENTS_TABLE);
        }
        // recentsMax << 1 is twice the limit. Example: with recentsMax 50, 101 rows clear
        // everything and 100 rows are kept. A limit of 100 or more skips this check.
        if (platformTunables.recentsMax < 100 && count > (platformTunables.recentsMax << 1)) {
            Debugger.w("RDA", "clear recents because count " + count + " greatly exceeds " + platformTunables.recentsMax);
            clearRecents();
        }
        count = DatabaseUtils.queryNumEntries(database, PRTCP_TABLE);
        // Allows up to 255 participant rows per kept recent; with recentsMax 50 the limit is
        // 12750.
        if (count > (platformTunables.recentsMax * 255)) {
            Debugger.w("RDA", "clear recents because participants count " + count + " exceeds " + platformTunables.recentsMax * 255);
            clearRecents();
        }
        // IF NOT EXISTS avoids an error when onCreate already built the index. It also ensures the
        // index on files upgraded through onUpgrade's version-8 branch, which creates none.
        database.execSQL("CREATE INDEX IF NOT EXISTS " + PRTCP_ROW_ID_INDEX + " ON " + PRTCP_TABLE + "(" + PRTCP_ROW_ID + ");");
    }

    public static final class RecentsDbHelper extends SQLiteOpenHelper {
        public RecentsDbHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Debugger.w("RDA", "Creating " + RECENTS_TABLE);
            // This order fixes the positions the readers use: _id 0, callfrom 1, type 2, through
            // entryId 10, originatorUid 11, originator 12, voiceRecorderUuid 13, key 14, nonce 15
            // and participantCount 16. Adding or reordering columns shifts every reader.
            db.execSQL("CREATE TABLE " + RECENTS_TABLE + " (" +
                       ROW_ID + " INTEGER PRIMARY KEY," +
                       ROW_CALL_FROM + " TEXT," +
                       ROW_TYPE + " INTEGER," +
                       ROW_CALL_DURATION + " INTEGER," +
                       ROW_END_REASON + " INTEGER," +
                       ROW_MISSED + " INTEGER," +
                       ROW_MOBILE_ORIGINATED + " INTEGER," +
                       ROW_TIMESTAMP + " INTEGER," +
                       ROW_FIRST_NAME + " TEXT," +
                       ROW_LAST_NAME + " TEXT," +
                       ROW_ENTRY_ID + " INTEGER," +
                       ROW_ORIGINATOR_UID + " INTEGER," +
                       ROW_ORIGINATOR_USERNAME + " TEXT," +
                       ROW_VOICE_RECORDER_UUID + " TEXT," +
                       ROW_VOICE_RECORDER_KEY + " BLOB," +
                       ROW_VOICE_RECORDER_NONCE + " BLOB," +
                       ROW_PARTICIPANT_COUNT + " INTEGER" +
                       ");");
            // loadParticipants reads these by position: uid 1, username 2, first name 3, last name
            // 4. Phonenumber at 5 is stored but not read.
            db.execSQL("CREATE TABLE " + PRTCP_TABLE + " (" +
                       PRTCP_ROW_ID + " INTEGER," +
                       PRTCP_COL_UID + " INTEGER," +
                       PRTCP_COL_USERNAME + " TEXT," +
                       PRTCP_COL_FIRST_NAME + " TEXT," +
                       PRTCP_COL_LAST_NAME + " TEXT," +
                       PRTCP_COL_PHONE_NUMBER + " TEXT," +
                       "FOREIGN KEY(" + PRTCP_ROW_ID + ") REFERENCES " + RECENTS_TABLE + "(" + ROW_ID + ")" +
                       ");");
            db.execSQL("CREATE INDEX " + PRTCP_ROW_ID_INDEX + " ON " + PRTCP_TABLE + "(" + PRTCP_ROW_ID + ");");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Debugger.w("RDA", "Upgrading " + RECENTS_TABLE + " database from version " + oldVersion + " to " + newVersion);
            switch(oldVersion) {
                // From version 8, only participantCount is missing. ALTER TABLE appends it as the
                // last column, so it sits at position 16 as in onCreate.
                case 8:
                    Debugger.w("RDA", "Upgrading " + RECENTS_TABLE + " database from version " + oldVersion + " to " + newVersion);
                    db.execSQL("ALTER TABLE " + RECENTS_TABLE + " ADD COLUMN " + ROW_PARTICIPANT_COUNT + " INTEGER;");
                    break;
                // Any other old version drops both tables and rebuilds them empty.
                default:
                    Debugger.w("RDA", "Nuking " + RECENTS_TABLE + " database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                    db.execSQL("DROP TABLE IF EXISTS " + RECENTS_TABLE + ";");
                    db.execSQL("DROP TABLE IF EXISTS " + PRTCP_TABLE + ";");
                    onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Debugger.w("RDA", "Downgrading " + RECENTS_TABLE + " database from version " + oldVersion + " to " + newVersion);
            // A downgrade starts above version 9, so it always reaches the default branch and
            // wipes the data.
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    private static final String RECENTS_TABLE = "recents";
    private static final String PRTCP_TABLE = "participants";
    private static final String PRTCP_ROW_ID = "rid";
    private static final String PRTCP_ROW_ID_INDEX = "rid_index";
    private static final String PRTCP_COL_UID = "uid";
    private static final String PRTCP_COL_USERNAME = "username";
    private static final String PRTCP_COL_FIRST_NAME = "firstname";
    private static final String PRTCP_COL_LAST_NAME = "lastname";
    private static final String PRTCP_COL_PHONE_NUMBER = "phonenumber";
    private static final String ROW_ID = "_id";
    private static final String ROW_CALL_FROM = "callfrom";
    private static final String ROW_TYPE = "type";
    private static final String ROW_CALL_DURATION = "duration";
    private static final String ROW_MISSED = "missed";
    private static final String ROW_MOBILE_ORIGINATED = "mobileOriginated";
    private static final String ROW_TIMESTAMP = "timestamp";
    private static final String ROW_FIRST_NAME = "firstname";
    private static final String ROW_LAST_NAME = "lastname";
    private static final String ROW_ENTRY_ID = "entryId";
    private static final String ROW_ORIGINATOR_UID = "originatorUid";
    private static final String ROW_ORIGINATOR_USERNAME = "originator";
    private static final String ROW_END_REASON = "endReason";
    private static final String ROW_VOICE_RECORDER_UUID = "voiceRecorderUuid";
    private static final String ROW_VOICE_RECORDER_KEY = "voiceRecorderKey";
    private static final String ROW_VOICE_RECORDER_NONCE = "voiceRecorderNonce";
    private static final String ROW_PARTICIPANT_COUNT = "participantCount";

    /**
     * Raising this runs onUpgrade; only an old version of exactly 8 keeps its data.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * VACUUM after deleting every row shrinks the file; the counter resets because a vacuum has
     * just run.
     */
    public final synchronized void clearRecents() {
        database.delete(RECENTS_TABLE, null, null);
        database.delete(PRTCP_TABLE, null, null);
        database.execSQL("VACUUM;");
        opCount = 0;
    }

    /**
     * Reads a type-0 row by column position; the cursor must sit on a row from SELECT * on the
     * recents table.
     */
    public final NoCallEntry readCallEntry(final Cursor cursor) {
        final NoCallEntry item = new NoCallEntry();
        int index = 0;

        item.id = cursor.getInt(index++); // ROW_ID
        final String callFrom = cursor.getString(index++); // ROW_CALL_FROM
        index++; // ROW_TYPE: already known to be 0
        item.duration = cursor.getInt(index++);
        item.endReason = cursor.getInt(index++);
        item.missed = cursor.getInt(index++) != 0;
        item.mobileOriginated = cursor.getInt(index++) != 0;
        item.timestamp = cursor.getInt(index++);
        String firstName = cursor.getString(index++);
        String lastName = cursor.getString(index++);
        final int entryId = cursor.getInt(index++); // ROW_ENTRY_ID
        // Skips to position 13, the voice-recorder UUID.
        index += 2; // ROW_ORIGINATOR_UID and ROW_ORIGINATOR_USERNAME are not read
        final String voiceRecorderUuidStr = cursor.getString(index++);
        // Key and nonce blobs are read only when a UUID is present; otherwise those fields keep
        // their defaults.
        if (null != voiceRecorderUuidStr) {
            item.voiceRecorderUuid = UUID.fromString(voiceRecorderUuidStr);
            item.voiceRecorderKey = cursor.getBlob(14); // ROW_VOICE_RECORDER_KEY
            item.voiceRecorderNonce = cursor.getBlob(15); // ROW_VOICE_RECORDER_NONCE
        }
        // participantCount is stored in channel; getRecentCalls2 treats 0 there as not yet filled
        // in.
        item.channel = cursor.getInt(16); // ROW_PARTICIPANT_COUNT

        // Empty names become null, so Participant receives one form for a missing name.
        if (firstName == null || firstName.length() <= 0) {
            firstName = null;
        }
        if (lastName == null || lastName.length() <= 0) {
            lastName = null;
        }
        // An originator is attached only with a positive entryId and a non-empty callfrom.
        if (entryId > 0 && callFrom != null && callFrom.length() > 0) {
            item.originator = new CallHistEntry.Participant(entryId, callFrom, firstName, lastName);
        }

        return item;
    }

    /**
     * Reads a type-1 row. callfrom holds the group name and entryId the group id, while the
     * originator comes from originatorUid and originator together with the row's first and last
     * names.
     */
    public final SingleKeyHandler readGroupEntry(final Cursor cursor) {
        int index = 0;
        SingleKeyHandler item = new SingleKeyHandler();

        item.id = cursor.getInt(index++); // ROW_ID
        item.groupName = cursor.getString(index++); // ROW_CALL_FROM
        item.callType = cursor.getInt(index++); // ROW_TYPE: 1
        item.duration = cursor.getInt(index++);
        item.endReason = cursor.getInt(index++);
        item.missed = cursor.getInt(index++) != 0;
        item.mobileOriginated = cursor.getInt(index++) != 0;
        item.timestamp = cursor.getInt(index++);
        String firstName = cursor.getString(index++);
        String lastName = cursor.getString(index++);
        item.groupId = cursor.getInt(index++);
        final int originatorId = cursor.getInt(index++);
        final String originatorName = cursor.getString(index++);
        final String voiceRecorderUuidStr = cursor.getString(index++);
        if (null != voiceRecorderUuidStr) {
            item.voiceRecorderUuid = UUID.fromString(voiceRecorderUuidStr);
            item.voiceRecorderKey = cursor.getBlob(14); // ROW_VOICE_RECORDER_KEY
            item.voiceRecorderNonce = cursor.getBlob(15); // ROW_VOICE_RECORDER_NONCE
        }
        item.channel = cursor.getInt(16); // ROW_PARTICIPANT_COUNT

        if (firstName == null || firstName.length() <= 0) {
            firstName = null;
        }
        if (lastName == null || lastName.length() <= 0) {
            lastName = null;
        }
        if (originatorId > 0 && originatorName != null && originatorName.length() > 0) {
            item.originator = new CallHistEntry.Participant(originatorId, originatorName, firstName, lastName);
        }

        return item;
    }

    public final synchronized AbstractCallEntry getRecentCall(long rowId) {
        Cursor cursor = null;
        AbstractCallEntry item = null;

        // A negative rowId drops the filter, so ORDER BY timestamp DESC with LIMIT 1 returns the
        // newest recent instead.
        cursor = database.query(RECENTS_TABLE, null, rowId >= 0 ? ROW_ID + "=" + rowId : null, null, null, null, ROW_TIMESTAMP + " DESC", "1");
        // Returns null when no row matches, when the type is neither 0 nor 1, or when the row has
        // fewer than 13 columns.
        if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() >= 2) {
            cursor.moveToNext();
            int type = cursor.getInt(2);
            if( type == 1 && cursor.getColumnCount() >= 13 ) {
                item = readGroupEntry(cursor);
                // Unlike getRecentCalls2, this always loads participants for both entry types.
                item = loadParticipants(item);
            } else if( type == 0 && cursor.getColumnCount() >= 13 ){
                item = readCallEntry(cursor);
                item = loadParticipants(item);
            } else {
                Debugger.e("RDA","Fail getRecentCall: type: " + type +": " + cursor.getColumnCount());
            }
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        return item;
    }

    /**
     * Not synchronized itself; the callers shown here hold the instance lock when they call it.
     */
    public final AbstractCallEntry loadParticipants(AbstractCallEntry item) {
        android.database.Cursor subCursor = null;
        // Rows match rid equal to item.id, so the id must already be read; rid_index serves this
        // lookup, and results come sorted by username.
        subCursor = database.query(PRTCP_TABLE, null, PRTCP_ROW_ID + "=" + item.id, null, null, null, PRTCP_COL_USERNAME + " ASC", null);
        if (subCursor != null && subCursor.getCount() > 0 && subCursor.getColumnCount() >= 6) {
            // The list is replaced only when at least one row exists; with none, the item keeps
            // whatever participants it already had.
            item.participants = new ArrayList<CallHistEntry.Participant>(subCursor.getCount());
            for (int j = 0; j < subCursor.getCount(); j++) {
                subCursor.moveToNext();
                // The rid at position 0 is read and discarded.
                subCursor.getInt(0);
                final int uid = subCursor.getInt(1);
                final String username = subCursor.getString(2);
                final String firstname = subCursor.getString(3);
                final String lastname = subCursor.getString(4);
                item.participants.add(new CallHistEntry.Participant(uid, username, firstname, lastname));
            }
        }
        if (subCursor != null) {
            try {
                subCursor.close();
            } catch (Exception e) {
            }
        }

        return item;
    }

    /**
     * Returns every recent, newest first. Group rows come without participants, and call rows load
     * them only for the count repair below; the duration of each call is logged.
     */
    public final synchronized AbstractCallEntry[] getRecentCalls2() {
        final long startMs = System.currentTimeMillis();
        Cursor cursor = null;
        NoCallEntry item = null;
        List<AbstractCallEntry> items = new ArrayList<>();
        String sql = "SELECT * FROM " + RECENTS_TABLE + " ORDER BY timestamp DESC";
        cursor = database.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() >= 2) {
            final int count = cursor.getCount();
            for (int i=0; i<count; i++) {
                cursor.moveToNext();
                int type = cursor.getInt(2);
                if( type == 1 ) {
                    items.add(readGroupEntry(cursor));
                } else if( type == 0 ){
                    item = readCallEntry(cursor);
                    // A mobileOriginated call whose participantCount is 0 takes its count from the
                    // participant rows. Example: three linked rows set channel to 3 and store 3,
                    // so later reads skip this query.
                    if (item.mobileOriginated && item.channel == 0) {
                        loadParticipants(item);
                        if (item.participants != null && item.participants.size() > 0) {
                            item.channel = item.participants.size();
                            Debugger.i("RDA", "Fix participantCount=" + item.channel + " on recent=" + item.id);
                            database.execSQL("UPDATE " + RECENTS_TABLE +
                                    " SET " + ROW_PARTICIPANT_COUNT + "=" + item.channel +
                                    " WHERE " + ROW_ID + "=" + item.id + ";");
                        }
                    }
                    // Added whether or not the repair found participants.
                    items.add(item);
                } else {
                    Debugger.e("RDA","Fail getRecentCalls: type: " + type +": " + cursor.getColumnCount());
                }
            }
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        final long endMs = System.currentTimeMillis();
        Debugger.i("RDA", "getRecentCalls() took " + (endMs - startMs));

        return items.toArray(new AbstractCallEntry[0]);
    }

    /**
     * Closes the database when the collector finalizes this object; no other method here closes
     * it.
     */
    @Override
    public final void finalize() throws Throwable {
        Debugger.w("RDA", "close db");
        synchronized (this) {
            try {
                database.close();
            } catch (Exception e) {
            }
        }
        super.finalize();
    }

    public final void maybeVacuum() {
        // Every 51st call triggers a vacuum: opCount climbs to 51, then resets to 0.
        if (++opCount > 50) {
            opCount = 0;
            // Runs VACUUM on its own thread under the instance lock, so synchronized readers wait
            // for it instead of the caller.
            Thread vacuumThread = new Thread() {
                @Override
                public void run() {
                    synchronized (RecentsDatabase.this) {
                        final long start = System.currentTimeMillis();
                        database.execSQL("VACUUM;");
                        Debugger.i("RDA", "vacuum took " + (System.currentTimeMillis()-start));
                    }
                }
            };
            vacuumThread.setName("RdbVacuum");
            vacuumThread.start();
        }
    }
}
