// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (its native library can't
// load on the JVM): hands on to android.database.sqlite.SQLiteOpenHelper. The file is plain
// SQLite; the password is kept as a check: a digest of the first password is stored in the
// file's application_id, and opening it with another password fails as SQLCipher does.
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Each get…Database call stores the password before the inner platform helper opens the file,
 * since onConfigure derives the expected key id from it; the open and its create, upgrade and
 * downgrade callbacks all reach callers through one shared wrap.
 */
public abstract class SQLiteOpenHelper {

    private final Platform platform;
    private String password;
    private SQLiteDatabase wrapped;

    /**
     * The factory argument is ignored here, whereas SQLCipher's helper uses it to build query
     * cursors.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.platform = new Platform(context, name, version);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        this.password = password;
        return wrap(platform.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        this.password = password;
        return wrap(platform.getReadableDatabase());
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.platform != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }

    static int keyId(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(
                    (password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            int id = ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
            return id == 0 ? 1 : id;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Platform extends android.database.sqlite.SQLiteOpenHelper {

        Platform(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            int expected = keyId(password);
            long stored = android.database.DatabaseUtils.longForQuery(db, "PRAGMA application_id", null);
            if (stored == 0) {
                db.execSQL("PRAGMA application_id = " + expected);
            } else if (stored != expected) {
                throw new SQLiteException("file is not a database");
            }
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
        }
    }
}
