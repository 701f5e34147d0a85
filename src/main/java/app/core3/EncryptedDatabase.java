/*
 * Stores contact-list data as AES-encrypted files in the app's files directory and reports results
 * to a listener cast to ListCache.DbObserver. WriterTask encrypts a byte array into a named file
 * and ReaderTask decrypts one back; each is a Runnable that resets its slot on the owner
 * (writerTask or readerTask) to null when done, and on success posts a SavedTask or LoadedTask to
 * the list cache's taskRunner, otherwise calls onError with a code. The constructor wipes all
 * stored files when the key alias dbkey is missing, since ReaderTask refuses to read without it.
 * listener must be set before any task runs.
 */
package app.core3;

import android.content.Context;

import androidx.annotation.NonNull;

import com.milalia.eptt.jcommon.Debugger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.layout.AppUtils;
import app.contactlist.ListCache;
import app.core.DebugLog;
import app.core.Marker;
import app.security.KeyStoreHelper;

/**
 * File-based contact-list storage with encrypted files
 * in the application-area.
 */

public final class EncryptedDatabase implements Marker {

    /**
     * Every callback casts this to ListCache.DbObserver, so a null or other listener makes the
     * tasks throw when they report.
     */
    public MarkerListener listener;
    /**
     * ReaderTask and WriterTask reset these to null on every path that reaches a callback.
     */
    public ReaderTask readerTask;
    public WriterTask writerTask;
    public final Context context;

    public EncryptedDatabase(Context context) {
        super();
        this.listener = null;
        this.readerTask = null;
        this.writerTask = null;
        this.context = context;
        if (!KeyStoreHelper.hasKey("dbkey")) {
            Debugger.i("RDB", "DB: no key, reset db");
            KeyStoreHelper.removeKey("dbkey");
            this.resetAll();
        }
    }

    public final void resetAll() {
        // 0x01ff is 511, so files 0.txt through 510.txt are removed; a name that does not exist
        // makes Context.deleteFile return false and is skipped.
        int afileN = 0x01ff;
        int fileIndex = 0;
        while (fileIndex < afileN) {
            this.deleteFile(fileIndex + ".txt");
            ++fileIndex;
        }
        this.deleteFile("contacts.txt");
        this.deleteFile("groups.txt");
        this.deleteMemberFiles();
    }

    public final void deleteMemberFiles() {
        File file = this.context.getFilesDir();
        // listFiles returns null when the directory cannot be listed, hence the check; the filter
        // keeps names starting with "members-".
        File[] memberfiles = file.listFiles(new MemberFileFilter());
        if (memberfiles != null) {
            File[] memberfiles_ = memberfiles;
            int afileN = memberfiles.length;
            int index = 0;
            while (index < afileN) {
                file = memberfiles_[index];
                // The delete result is ignored, so a file that cannot be removed stays without any
                // report.
                file.delete();
                ++index;
            }
        }
    }

    /**
     * Exceptions are swallowed so that one failing name does not stop the reset loop.
     */
    public final void deleteFile(String afile) {
        try {
            this.context.deleteFile(afile);
        } catch (Exception ignored) {
        }
    }

    /**
     * The file is opened through the enclosing EncryptedDatabase's context, while the slot and
     * listener are taken from owner; these are the same object only when the task is created with
     * its own outer instance as owner.
     */
    public final class WriterTask implements Runnable {

        public final EncryptedDatabase owner;
        public final String filename;
        public final byte[] data;

        public WriterTask(@NonNull EncryptedDatabase owner, @NonNull String filename, byte[] data) {
            super();
            this.owner = owner;
            this.filename = filename;
            this.data = data;
        }

        @Override
        public void run() {
            FileOutputStream outstm = null;

            Exception err;
            try {
                // MODE_PRIVATE truncates an existing file, so its old content is gone as soon as
                // the open succeeds, before encryption is tried.
                outstm = EncryptedDatabase.this.context.openFileOutput(this.filename, Context.MODE_PRIVATE);
            } catch (Exception e) {
                err = e;
                Debugger.w("RDB", AppUtils.newStringBuilder("DB: Writer.run: open: ").append(this.filename).append(": ").append(err.toString()).toString());
                DebugLog.exception(err);
                outstm = null;
            }

            // An open failure reports code 0.
            if (outstm == null) {
                owner.writerTask = null;
                ((ListCache.DbObserver) owner.listener).onError(0, "no file or key");
            } else {
                Exception err2;
                writing:
                {
                    try {
                        // The whole payload is encrypted in memory and written in one call; an
                        // encryption or write failure reports code 1 with the exception text.
                        byte[] data = KeyStoreHelper.encryptAESBytes(this.data);
                        outstm.write(data);
                    } catch (Exception e) {
                        err2 = e;
                        Debugger.w("RDB", "DB: Writer.run: write: " + this.filename + ": " + err2.toString());
                        DebugLog.exception(err2);
                        owner.writerTask = null;
                        MarkerListener listener = owner.listener;
                        String message = err2.toString();
                        ((ListCache.DbObserver) listener).onError(1, message);
                        // Leaves the labelled block once the finally has closed the stream, so the
                        // success steps below are skipped.
                        break writing;
                    } finally {
                        try {
                            outstm.close();
                        } catch (Exception ignored) {
                        }

                    }

                    // Reached only after a successful write; SavedTask is posted to the cache's
                    // taskRunner instead of running on this thread.
                    owner.writerTask = null;
                    ListCache listCache = ((ListCache.DbObserver) owner.listener).getListCache();
                    listCache.taskRunner.post(listCache.new SavedTask());
                }
            }
        }
    }

    public final class ReaderTask implements Runnable {

        public final EncryptedDatabase owner;
        public final String filename;

        public ReaderTask(@NonNull EncryptedDatabase owner, @NonNull String filename) {
            super();
            this.owner = owner;
            this.filename = filename;
        }

        @Override
        public void run() {
            FileInputStream connector = null;

            Exception err;
            try {
                // On failure connector stays null and the check below reports it.
                connector = EncryptedDatabase.this.context.openFileInput(this.filename);
            } catch (Exception e) {
                err = e;
                Debugger.w("RDB", AppUtils.newStringBuilder("DB: Fail Reader.run: Connector.open: ").append(err.toString()).toString());
            }

            // A missing file and a missing dbkey both report code 2.
            if (connector == null || !KeyStoreHelper.hasKey("dbkey")) {
                this.owner.readerTask = null;
                ((ListCache.DbObserver) this.owner.listener).onError(2, "no file or key");
                return;
            }

            byte[] data = null;
            String errorDescr = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads one byte at a time until read returns -1.
                for (int c = connector.read(); c >= 0; c = connector.read()) {
                    baos.write(c);
                }
                // Holds the whole encrypted file content, which is what decryptAESBytes receives.
                byte[] key = baos.toByteArray();
                Debugger.i("RDB", "DB: loadfile decrypt data");
                data = KeyStoreHelper.decryptAESBytes(key);
            } catch (Exception e) {
                err = e;
                Debugger.w("RDB", "DB: Fail Reader.run: file.read: " + err.toString());
                DebugLog.exception(err);
                errorDescr = err.toString();
            } finally {
                try {
                    connector.close();
                } catch (Exception ignored) {
                }

            }
            this.owner.readerTask = null;
            // data stays null after a read or decrypt exception, or when decryptAESBytes returns
            // null; in that last case errorDescr is still null, so onError gets a null message.
            if (data == null) {
                ((ListCache.DbObserver) this.owner.listener).onError(0, errorDescr);
            } else {
                // LoadedTask carries the decrypted bytes to the cache through its taskRunner.
                ListCache list = ((ListCache.DbObserver) this.owner.listener).getListCache();
                list.taskRunner.post(list.new LoadedTask(data));
            }
        }
    }
}
