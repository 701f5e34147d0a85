package app.thread;

import android.content.ContentValues;
import android.database.Cursor;

import com.milalia.eptt.jcommon.Debugger;

import app.core3.RecentsDatabase;
import app.privaren.AbstractCallEntry;

/**
 * The recent calls of the signed-in user over their encrypted recents database, with the entries
 * cached until the next change. Writers clear cache under this object's lock.
 */
public class CallHistoryStore {

    public final RecentsDatabase database;
    /** Entries newest first, or null until read again. */
    public AbstractCallEntry[] cache;

    public CallHistoryStore(RecentsDatabase database) {
        this.database = database;
    }

    public final synchronized AbstractCallEntry[] getEntries() {
        if (cache == null) {
            cache = database.getRecentCalls2();
        }
        return cache;
    }

    /**
     * The entry of the call that started at this time (epoch seconds), with its participants, or
     * null when there is none.
     */
    public final AbstractCallEntry findByTimestamp(long timestamp) {
        long rowId = -1;
        synchronized (database) {
            Cursor cursor = database.database.query("recents", new String[]{"_id"}, "timestamp=?",
                    new String[]{Long.toString(timestamp)}, null, null, null, "1");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    rowId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        return rowId < 0 ? null : database.getRecentCall(rowId);
    }

    /**
     * The entry with this row id with its participants; a negative id gives the newest call.
     */
    public final AbstractCallEntry getRecentCall(long rowId) {
        return database.getRecentCall(rowId);
    }

    public final void deleteRecentCall(long rowId) {
        Debugger.i("RDA", "deleteRecentCall id=" + rowId);
        String[] args = {Long.toString(rowId)};
        synchronized (database) {
            database.database.delete("recents", "_id=?", args);
            database.database.delete("participants", "rid=?", args);
        }
        database.maybeVacuum();
        synchronized (this) {
            cache = null;
        }
    }

    public final void clear() {
        database.clearRecents();
        synchronized (this) {
            cache = null;
        }
    }

    /**
     * The user has looked at the call that started at this time: it no longer counts as missed.
     */
    public final void onContactSelected(long timestamp) {
        ContentValues values = new ContentValues();
        values.put("missed", "0");
        int changed;
        synchronized (database) {
            changed = database.database.update("recents", values, "timestamp=? AND missed=?",
                    new String[]{Long.toString(timestamp), "1"});
        }
        if (changed > 0) {
            synchronized (this) {
                cache = null;
            }
        }
    }
}
