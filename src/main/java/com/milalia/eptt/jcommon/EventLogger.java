/*
 * Buffers timestamped event lines in memory and writes them in batches to one of two rotating
 * files, event-0 and event-1, in a given directory. The constructor picks which file to continue
 * from their modification times and sizes, then opens it. log prefixes a time, queues the line and
 * calls flush once ten lines are waiting. flush moves to the other file, truncating it, when the
 * open file is over a day old or past 1,000,000 bytes. The line list and the date format are
 * static, so every instance shares them.
 */
package com.milalia.eptt.jcommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class EventLogger {
    /**
     * SimpleDateFormat is not thread-safe, so log formats only while holding this object's lock.
     */
    static private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
    /**
     * Lines queued by log and written by whichever instance flushes next; guarded by synchronizing
     * on the list itself.
     */
    static private final List<StringBuffer> buffers = new LinkedList<>();

    private final String directory; // used to find event-N files

    private PrintStream stream = null;
    private File file = null;
    private long openedAt = 0;
    /**
     * Index of the file openNewFile will open next; a successful open advances it modulo 2.
     */
    private int fileIndex = 0;

    public EventLogger(String filename) {
        directory = filename;
        if (filename == null) {
            Debugger.w("EventLogger", "Fail directory null");
            return;
        }

        File d = new File(filename);
        d.mkdirs();
        if (!d.exists()) {
            Debugger.w("EventLogger", "Fail invalid directory");
        }

        boolean append = chooseFileIndex();
        openNewFile(append);
    }

    /**
     * Picks the most recently modified of the two files. A missing file reports a modification
     * time of 0, so with neither file present index 0 wins the strict comparison. Returns false
     * (truncate) when the chosen file is over 1,000,000 bytes, and in that case moves on to the
     * other file.
     */
    private boolean chooseFileIndex() {
        final int MAX_LOGS = 2;

        // Continue the most recently modified log, or move on to the
        // next one if that log is full
        long length = 0;
        long date = Long.MIN_VALUE;
        int index = -1;
        for (int i=0; i < MAX_LOGS; i++) {
            File f = fileFor(i);
            long t = f.lastModified();
            if (t > date) {
                date = t;
                length = f.length();
                index = i;
            }
        }
        if (index != -1) {
            fileIndex = index;
        }

        boolean filled = length > 1000*1000;
        if (filled) fileIndex = (fileIndex + 1) % MAX_LOGS;

        boolean append = !filled;
        return append;
    }

    public File fileFor(int i) {
        return new File(directory + "/event-" + i);
    }

    public synchronized void flush() {
        if (stream == null || file == null) {
            openNewFile(false); // attempt recovery
        } else {
            // Start a fresh log every day
            // 86,400,000 = 24 * 60 * 60 * 1,000 = mS in a day
            long now = System.currentTimeMillis();
            if ((now - openedAt) > 86400000L) {
                openNewFile(false);
            } else if (file.length() > 1000*1000) {
                openNewFile(false);
            }
        }

        synchronized (buffers) {
        if (stream != null) {
            int size = buffers.size();
            for (int i = 0; i < size; i++) {
                try {
                    stream.append(buffers.get(i).toString());
                    stream.append("\n");
                } catch (Exception e) {
                    System.out.println("Flush exception" + e);
                }
            }
            stream.flush();
        } else {
            Debugger.e("EventLogger", "FLUSH FAILURE. CLEARING BUFFERS.");
        }
        // Lines are dropped even when no stream could be opened, so the shared list does not keep
        // growing.
        buffers.clear();
        }
    }

    /**
     * On failure fileIndex is not advanced and stream stays null, so the next flush retries the
     * same file.
     */
    private synchronized void openNewFile(boolean append) {
        Debugger.i("EventLogger", "openNewFile: " + fileIndex + ", append: " + append);
        file = fileFor(fileIndex);
        try {
            if (stream != null) {
                stream.close();
                stream = null;
            }
            stream = new PrintStream(new FileOutputStream(file, append));
            openedAt = System.currentTimeMillis();
            fileIndex = (fileIndex + 1) % 2;
        } catch (FileNotFoundException e) {
            Debugger.e("EventLogger", "FAILURE OPENING NEW FILE: " + file);
        }
    }

    public synchronized void closeStream() {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    /**
     * Changes the caller's buffer in place and keeps a reference to it until the next flush. flush
     * is called only after the buffers block ends, which keeps the lock order flush uses: this
     * object first, then buffers.
     */
    public void log(StringBuffer summary) {
        try {
            synchronized (dateFormat) {
                summary.insert(0, dateFormat.format(Calendar.getInstance().getTime()) + "  ");
            }
        } catch (StringIndexOutOfBoundsException ie) {
            Debugger.w("EventLogger", "Failed to insert time into message: 256: " + summary.length() + ": " + summary.toString());
        }

        Debugger.logEvent(summary.toString());
        boolean full;
        synchronized (buffers) {
            buffers.add(summary);
            full = buffers.size() >= 10;
        }
        if (full) {
            flush();
        }
    }

}
