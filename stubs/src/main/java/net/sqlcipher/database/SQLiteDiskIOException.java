// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDiskIOException (its native library
// can't load on the JVM): thrown where the platform database reports a disk I/O error.
package net.sqlcipher.database;

public class SQLiteDiskIOException extends android.database.sqlite.SQLiteException {

    public SQLiteDiskIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
