// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (its native library can't load
// on the JVM): hands every call on to an android.database.sqlite.SQLiteDatabase. The file is not
// encrypted; the password is kept as a check only (see SQLiteOpenHelper).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

public class SQLiteDatabase {

    /** Builds the cursors of queries; the stand-in takes none (null). */
    public interface CursorFactory {
    }

    public final android.database.sqlite.SQLiteDatabase platform;

    /**
     * SQLCipher loads its native library here; the stand-in hands on to the platform's SQLite,
     * so there is nothing to load.
     */
    public static synchronized void loadLibs(Context context) {
    }

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase platform) {
        this.platform = platform;
    }

    static final class PlatformCursor extends CursorWrapper implements Cursor {
        PlatformCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    private static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new PlatformCursor(cursor);
    }

    public void execSQL(String sql) {
        try {
            platform.execSQL(sql);
        } catch (android.database.sqlite.SQLiteDiskIOException e) {
            throw new SQLiteDiskIOException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(platform.rawQuery(sql, selectionArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return wrap(platform.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return platform.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return platform.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return platform.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        platform.beginTransaction();
    }

    public void setTransactionSuccessful() {
        platform.setTransactionSuccessful();
    }

    public void endTransaction() {
        platform.endTransaction();
    }

    public void close() {
        platform.close();
    }
}
