// Stand-in for SQLCipher's net.sqlcipher.Cursor (its native library can't load on the JVM):
// the cursor type SQLCipher's queries return, an android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
