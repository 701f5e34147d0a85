/*
 * Static logging front end that filters messages against a bit mask of levels and hands formatted
 * buffers to a pluggable sink held in out. Each call checks the filter, gets a StringBuffer from
 * the sink, prefixes the level name and passes the buffer to output or eventOutput. With no sink
 * installed, buffer allocation yields null, so ordinary messages and events are dropped, while
 * exceptions still print to standard output. The debug0 to debug9 helpers concatenate their
 * arguments instead of formatting them, and hexDump fills one shared static buffer under a lock.
 */
package app.core;

public abstract class DebugLog {

    /**
     * Reused by every hexDump call, which returns this same object, so a caller must consume or
     * copy the text before the next dump clears it.
     */
    private static final StringBuffer sharedBuffer = new StringBuffer(1024);

    public static DebugLog out;

    /**
     * Bit mask of enabled levels; a message passes only if every bit of its level is set here.
     */
    private static int filter = DebugLog.DEFAULT_FILTER;

    public static final int ERROR = 0x1;

    public static final int WARN = 0x2;

    public static final int STATE = 0x4;

    public static final int DEBUG = 0x8;

    public static final int EXCEPTION = 0x10;

    public static final int DEBUG_SENSITIVE = 0x20;

    public static final int VERBOSE = 0x40;

    /**
     * Combined mask, so a message at this level needs both DEBUG_SENSITIVE and VERBOSE enabled;
     * DEFAULT_FILTER enables neither.
     */
    public static final int SENSITIVE_VERBOSE = DEBUG_SENSITIVE|VERBOSE;

    public static final int EVENT_LOG_VERSION = 2;

    public static final int MAX_MESG_LENGTH = 160;

    /**
     * Equals 0x1F, leaving sensitive and verbose output off until setFilter widens the mask.
     */
    public static final int DEFAULT_FILTER = (ERROR | WARN | STATE | DEBUG | EXCEPTION);

    public abstract void output(int lvl, StringBuffer buf);

    public abstract void eventOutput(StringBuffer buf);

    public abstract StringBuffer allocateStringBuffer();

    public abstract void exception(int lvl, StringBuffer buf, Throwable ex);

    /**
     * Writes two lowercase hex digits per byte and a space before every fourth byte after the
     * first; for example, bytes 0A 1B 2C 3D 4E give 0a1b2c3d 4e. The caller must keep off plus len
     * within buf.
     */
    public static StringBuffer hexDump(byte[] buf, int off, int len) {

        synchronized (sharedBuffer) {
            sharedBuffer.delete(0, sharedBuffer.length());

            for (int i = 0; i < len; ++i) {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving ff rather
                // than a sign-extended value.
                String hex = Integer.toHexString(buf[off + i] & 0xff);

                if (i > 0 && i % 4 == 0) {
                    sharedBuffer.append(" ");
                }

                // Pads single-digit values, so 5 becomes 05 and every byte takes exactly two
                // characters.
                if (hex.length() < 2) {
                    sharedBuffer.append("0");
                }
                sharedBuffer.append(hex);
            }

            return sharedBuffer;
        }
    }

    /**
     * Announces the new mask at STATE level straight to the sink, without checking the current
     * filter, and stores the mask even when no sink is set.
     */
    public static void setFilter(int i) {

        if (out != null) {
            StringBuffer buf = obtainBuffer();
            buf.append("DEBUG: setFilter: ");
            buf.append(i);
            out.output(STATE, buf);
        }

        filter = i;
    }

    /**
     * Matches exact values only, so a combined mask other than SENSITIVE_VERBOSE, such as
     * ERROR|WARN, gets UNKNOWN. WARN is padded with a space to the five characters of ERROR, STATE
     * and DEBUG.
     */
    public static String getLevelName(int lvl) {

        String name = "UNKNOWN";

        if (lvl == ERROR) {
            name = "ERROR";
        } else if (lvl == WARN) {
            name = " WARN";
        } else if (lvl == STATE) {
            name = "STATE";
        } else if (lvl == DEBUG) {
            name = "DEBUG";
        } else if (lvl == DEBUG_SENSITIVE) {
            name = "SENSITIVE";
        } else if (lvl == EXCEPTION) {
            name = "EXCEPTION";
        } else if (lvl == VERBOSE) {
            name = "VERBOSE";
        } else if (lvl == SENSITIVE_VERBOSE) {
            name = "SENVER";
        }

        return name;
    }

    public static int getFilter() {
        return filter;
    }

    /**
     * Returns null when no sink is installed; every caller treats null as a reason to drop the
     * message.
     */
    private static StringBuffer obtainBuffer() {

        if (out == null) {
            return null;
        }

        return out.allocateStringBuffer();
    }

    /**
     * Formats through String.format, so the specifiers in format must match args or the call
     * throws here rather than in the sink.
     */
    public static void debug(int lvl, String format, Object... args) {

        // With the default mask 0x1F, VERBOSE 0x40 fails because 0x1F & 0x40 is 0, while DEBUG 0x8
        // passes.
        if ((filter & lvl) != lvl) { // level not enabled in the filter
            return;
        }

        StringBuffer buf = obtainBuffer();

        if (buf == null) {
            return;
        }

        buf.append(getLevelName(lvl));
        buf.append(": ");
        buf.append(String.format(format, args));

        if (out != null) {
            out.output(lvl, buf);
        } else {
            System.out.println("Level: " + lvl + ": " + buf);
        }
    }

    /**
     * Each fixed-arity helper forwards to debug9, filling the unused argument slots with null.
     */
    public static void debug0(int lvl, String format) {
        debug9(lvl, format, null, null, null, null, null, null, null, null, null);
    }

    public static void debug1(int lvl, String format, Object a1) {
        debug9(lvl, format, a1, null, null, null, null, null, null, null, null);
    }

    public static void debug2(int lvl, String format, Object a1, Object a2) {
        debug9(lvl, format, a1, a2, null, null, null, null, null, null, null);
    }

    public static void debug3(int lvl, String format, Object a1, Object a2, Object a3) {
        debug9(lvl, format, a1, a2, a3, null, null, null, null, null, null);
    }

    public static void debug4(int lvl, String format, Object a1, Object a2, Object a3, Object a4) {
        debug9(lvl, format, a1, a2, a3, a4, null, null, null, null, null);
    }

    public static void debug5(int lvl, String format, Object a1, Object a2, Object a3, Object a4,
                              Object a5) {
        debug9(lvl, format, a1, a2, a3, a4, a5, null, null, null, null);
    }

    public static void debug6(int lvl, String format, Object a1, Object a2, Object a3, Object a4,
                              Object a5, Object a6) {
        debug9(lvl, format, a1, a2, a3, a4, a5, a6, null, null, null);
    }

    public static void debug7(int lvl, String format, Object a1, Object a2, Object a3, Object a4,
                              Object a5, Object a6, Object a7) {
        debug9(lvl, format, a1, a2, a3, a4, a5, a6, a7, null, null);
    }

    public static void debug8(int lvl, String format, Object a1, Object a2, Object a3, Object a4,
                              Object a5, Object a6, Object a7, Object a8) {
        debug9(lvl, format, a1, a2, a3, a4, a5, a6, a7, a8, null);
    }

    /**
     * Appends format literally and then each non-null argument with no separator, so debug1(DEBUG,
     * "count=", 5) yields DEBUG: count=5. Specifiers in format are not expanded, and a null
     * argument is skipped rather than printed.
     */
    public static void debug9(int lvl, String format, Object a1, Object a2, Object a3, Object a4,
                              Object a5, Object a6, Object a7, Object a8, Object a9) {

        if ((filter & lvl) != lvl) {
            return;
        }

        StringBuffer buf = obtainBuffer();

        if (buf == null) {
            return;
        }

        buf.append(getLevelName(lvl));
        buf.append(": ");
        buf.append(format);

        if (a1 != null) {
            buf.append(a1);
        }
        if (a2 != null) {
            buf.append(a2);
        }
        if (a3 != null) {
            buf.append(a3);
        }
        if (a4 != null) {
            buf.append(a4);
        }
        if (a5 != null) {
            buf.append(a5);
        }
        if (a6 != null) {
            buf.append(a6);
        }
        if (a7 != null) {
            buf.append(a7);
        }
        if (a8 != null) {
            buf.append(a8);
        }
        if (a9 != null) {
            buf.append(a9);
        }

        if (out != null) {
            out.output(lvl, buf);
        } else {
            System.out.println("Level: " + lvl + ": " + buf);
        }
    }

    /**
     * Ignores the level filter, so an event goes out whenever a sink exists, through eventOutput
     * instead of output.
     */
    public static void event(String format, Object... args) {

        StringBuffer buf = obtainBuffer();
        if (buf == null) {
            return;
        }

        buf.append(String.format(format, args));

        if (out != null) {
            out.eventOutput(buf);
        } else {
            System.out.println(buf);
        }
    }

    /**
     * Passes a null buffer to the sink's exception method, so sink implementations must accept
     * null there. Unlike other calls, without a sink it prints the throwable and its stack trace
     * instead of dropping them.
     */
    public static void exception(Throwable ex) {

        if (out != null) {
            out.exception(DebugLog.EXCEPTION, null, ex);
        } else {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
    }
}
