/*
 * Stores a file-backed DebugLog in the inherited static out. Each message is forwarded to an
 * Observer, timestamped and held in a static pending list. Once bufferFlushSize entries collect,
 * the batch is written to a ring of files debug-0 to debug-(maxDebugFiles-1) in one directory. A
 * flush moves to the next file in the ring, truncating it, when no stream is open or the current
 * file is over a day old or over the size limit. Event monitor output goes to a separate
 * EventLogger. logEvent relies on create having set the instance first.
 */
package com.milalia.eptt.jcommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.core.DebugLog;

public class Debugger extends DebugLog {
    /**
     * Receives a live copy of each message. output picks the method from the level, and exception
     * and event messages arrive through their own methods.
     */
    public static interface Observer {
        void e(String message);

        void exception(String message, Throwable t);

        void i(String message);

        void s(String message);

        void w(String message);

        void event(String message);
    }

    /**
     * Initial capacity of each StringBuffer that allocateStringBuffer hands out. It is also
     * reported when the timestamp insert fails.
     */
    private static final int bufferSize = 256;
    private static final String filePrefix = "debug-";
    private static final long defaultMaxFileSize = 1000000L;
    private static final int defaultBufferFlushSize = 20;
    private static final long oneDayMillis = 24 * 60 * 60 * 1000;
    private static final String timePattern = "MM-dd HH:mm:ss.SSS z";
    public static final int DEFAULT_maxDebugFiles = 10;

    /**
     * Static, so one list is shared by every Debugger, yet access is locked on the instance.
     * Entries are written in insertion order and cleared after each flush.
     */
    private static final List<StringBuffer> pendingBuffers = new LinkedList<StringBuffer>();
    /**
     * Pending entry count that triggers a flush. Any value of 1 or less flushes after every
     * message, because the list holds at least one entry when checked.
     */
    private static int bufferFlushSize = defaultBufferFlushSize;
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.US);

    private final Observer observer;
    private final String debugDirectory;
    private final int maxDebugFiles;
    private PrintStream printStream = null;
    private File currentFile = null;
    private long fileOpenTime = 0L;
    private final long maxDebugFileSize;
    /**
     * Index of the file the next openNewFile will open. It moves forward only after a successful
     * open, so currentFile is the entry before it.
     */
    private int currentFileIndex = 0;

    private final EventLogger eventFiles;

    private Debugger(String dbgDir, Observer observer, int maxDebugFiles, long maxDebugFileSize) {
        this.observer = observer;
        this.debugDirectory = dbgDir;
        this.maxDebugFiles = maxDebugFiles;
        this.maxDebugFileSize = maxDebugFileSize;
        this.eventFiles = new EventLogger(dbgDir);
        // With no directory, no file is opened here and the observer still receives messages.
        if (dbgDir == null) {
            w("", "Fail directory null");
        } else {
            File dir = new File(dbgDir);
            // The result of mkdirs is not used. The exists check afterwards is what detects a
            // directory that could not be created.
            dir.mkdirs();
            if (!dir.exists()) {
                observer.w("Fail invalid directory");
            }
            // Appends to the newest file when it is under the size limit. Otherwise it starts the
            // following file from empty.
            openNewFile(selectStartingFile());
        }
    }

    private String getDebugFilePath(int index) {
        return debugDirectory + "/" + filePrefix + index;
    }

    private synchronized void closeStream() {
        if (printStream != null) {
            printStream.close();
            printStream = null;
        }
    }

    /**
     * Finds the most recently modified debug file and returns true when it should be appended to.
     * A missing file reports lastModified 0, which still beats Long.MIN_VALUE, so with no files
     * index 0 is chosen with size 0. Example with 10 files: debug-3 is newest at 1,200,000 bytes,
     * over the default 1,000,000, so the index becomes 4 and false is returned.
     */
    private boolean selectStartingFile() {
        int fileIndex = -1;
        long lastModified = Long.MIN_VALUE;
        long fileSize = 0, modified;
        for (int index = 0; index < maxDebugFiles; index++) {
            File file = getDebugFile(index);
            if (file != null && (modified = file.lastModified()) > lastModified) {
                lastModified = modified;
                fileSize = file.length();
                fileIndex = index;
            }
        }
        if (fileIndex != -1) {
            currentFileIndex = fileIndex;
        }
        boolean selectNext = fileSize > maxDebugFileSize;
        if (selectNext) {
            // Wraps around the ring: with 10 files, index 9 moves to 0.
            currentFileIndex = (currentFileIndex + 1) % maxDebugFiles;
        }
        return !selectNext;
    }

    public static void create(String directory, Observer observer) {
        create(directory, observer, DEFAULT_maxDebugFiles, defaultMaxFileSize);
    }

    /**
     * Closes the event and debug streams and clears out. Pending buffers are not written here.
     */
    public static void destroy() {
        if (out != null) {
            getInstance().eventFiles.closeStream();
            getInstance().closeStream();
        }
        out = null;
    }

    /**
     * Any previous instance's streams are closed before the new one replaces it in out. The filter
     * is reset to 255 on every create.
     */
    public static void create(String directory, Observer observer, int maxDebugFiles, long maxDebugFileSize) {
        Debugger debugger = getInstance();
        if (debugger != null) {
            debugger.eventFiles.closeStream();
            debugger.closeStream();
        }
        out = new Debugger(directory, observer, maxDebugFiles, maxDebugFileSize);
        DebugLog.setFilter(255);
    }

    /**
     * Returns null before create or after destroy. It assumes out holds a Debugger.
     */
    public static Debugger getInstance() {
        return (Debugger) out;
    }

    public static void e(String tag, String message) {
        debug2(1, tag, " ", message);
    }

    /**
     * Level 2 is forwarded to Observer.w.
     */
    public static void w(String tag, String message) {
        debug2(2, tag, " ", message);
    }

    /**
     * Level 8 is forwarded to Observer.i.
     */
    public static void i(String tag, String message) {
        debug2(8, tag, " ", message);
    }

    /** Screen lifecycle messages (create, resume, pause, destroy), at the debug level. */
    public static void u(String tag, String message) {
        debug2(8, tag, " ", message);
    }

    /** State changes shown to the user (dialogs, selections), at the state level. */
    public static void status(String tag, String message) {
        // Level 4 is forwarded to Observer.e by output, the same as level 1.
        debug2(4, tag, " ", message);
    }

    /**
     * Level 64 is forwarded to Observer.i.
     */
    public static void v(String tag, String message) {
        debug2(64, tag, " ", message);
    }

    /**
     * Level 32 is forwarded to Observer.s.
     */
    public static void s(String tag, String message) {
        debug2(32, tag, " ", message);
    }

    /**
     * Level 96 is 32 plus 64 and is forwarded to Observer.s.
     */
    public static void sv(String tag, String message) {
        debug2(96, tag, " ", message);
    }

    /**
     * Besides logging, this prints the stack trace to standard error.
     */
    public static void e(String tag, String message, Exception e) {
        debug4(1, tag, " ", message, " ", e);
        e.printStackTrace();
    }

    public static void w(String tag, String message, Exception e) {
        debug4(2, tag, " ", message, " ", e);
    }

    /**
     * Goes straight to the observer without buffering. It throws NullPointerException if no
     * instance exists.
     */
    public static void logEvent(String event) {
        getInstance().observer.event(event);
    }

    @Override
    public synchronized StringBuffer allocateStringBuffer() {
        return new StringBuffer(bufferSize);
    }

    @Override
    public void eventOutput(StringBuffer monitorString) {
        eventFiles.log(monitorString);
    }

    /**
     * Event files are flushed only when asked, and debug buffers are flushed every time.
     */
    public void flush(boolean rollEventFiles) {
        if (rollEventFiles) {
            eventFiles.flush();
        }
        flush();
    }

    public static String getTime() {
        return timeFormat.format(Calendar.getInstance().getTime());
    }

    public static void setBufferFlushSize(int size) {
        bufferFlushSize = size;
    }

    @Override
    public void exception(int level, StringBuffer buffer, Throwable throwable) {
        synchronized (this) {
            observer.exception(buffer != null ? buffer.toString() : null, throwable);
            pendingBuffers.add(buffer);
            if (throwable != null) {
                synchronized (this) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    throwable.printStackTrace(pw);
                    pw.flush();
                    pw.close();
                    pendingBuffers.add(sw.getBuffer());
                }
            }

            if (pendingBuffers.size() >= bufferFlushSize) {
                flush();
            }
        }
    }

    @Override
    public synchronized void output(int level, StringBuffer s) {
        // Forward the message to the observer according to its level
        switch (level) {
            case 1:
            case 4:
            case 16:
                observer.e(s.toString());
                break;
            case 8:
            case 64:
                observer.i(s.toString());
                break;
            case 32:
            case 96:
                observer.s(s.toString());
                break;
            case 2:
                observer.w(s.toString());
        }

        try {
            // Prefixes getTime() and ": " to the buffer before it is queued.
            s.insert(0, getTime() + ": ");
        } catch (StringIndexOutOfBoundsException e) {
            observer.w("Failed to insert time into message: " + bufferSize + ": " + s.length() + ": " + s);
        }

        pendingBuffers.add(s);

        if (pendingBuffers.size() >= bufferFlushSize) {
            flush();
        }
    }

    /**
     * With append false, the file is truncated, so reusing a slot in the ring drops its old
     * contents. If opening fails, currentFile still names that file and the index does not
     * advance, so the next flush tries the same slot again.
     */
    private synchronized void openNewFile(boolean append) {
        observer.i(getTime() + ": openNewFile: " + currentFileIndex + ", append: " + append + ", 0x" + Integer.toHexString(DebugLog.getFilter()).toUpperCase(Locale.getDefault()));
        currentFile = getDebugFile(currentFileIndex);

        try {
            if (printStream != null) {
                printStream.close();
                printStream = null;
            }

            printStream = new PrintStream(new FileOutputStream(currentFile, append));
            fileOpenTime = System.currentTimeMillis();
            // After opening debug-9 of 10, the index becomes 0, ready for the next roll.
            currentFileIndex = (currentFileIndex + 1) % maxDebugFiles;
        } catch (FileNotFoundException e) {
            observer.e("FAILURE OPENING NEW FILE: " + currentFile);
        }
    }

    /**
     * Rolls to a new file first when needed, then writes each pending entry on its own line. An
     * exception on one entry is swallowed so the others still get written. The list is cleared in
     * both branches, so entries are dropped when no stream could be opened.
     */
    public synchronized void flush() {
        if (printStream == null ||
                currentFile == null ||
                (System.currentTimeMillis() - fileOpenTime) > oneDayMillis ||
                currentFile.length() > maxDebugFileSize) {
            openNewFile(false);
        }

        if (printStream != null) {
            for (int size = pendingBuffers.size(), index = 0; index < size; index++) {
                try {
                    printStream.append(pendingBuffers.get(index).toString());
                    printStream.append("\n");
                } catch (Exception ignore) {
                }
            }
            printStream.flush();
        } else {
            observer.e("DEBUGGER: FLUSH FAILURE. CLEARING BUFFERS");
        }

        pendingBuffers.clear();
    }

    public String getDebugDirectory() {
        return debugDirectory;
    }

    /**
     * Builds the path only. The file may not exist.
     */
    public File getDebugFile(int index) {
        return new File(getDebugFilePath(index));
    }

    public File getEventFile(int index) {
        return eventFiles.fileFor(index);
    }

    public int getMaxDebugFiles() {
        return maxDebugFiles;
    }

    public int getMaxEventFiles() {
        // Fixed at 2, independent of maxDebugFiles.
        return 2;
    }

}
