// Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils (its native library can't load on the
// JVM): hands on to android.database.DatabaseUtils over the wrapped platform database.
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.platform, table);
    }
}
