package logging;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Appends a flag to a log line and writes it at info level.
 */
public final class LogUtils {

    public static void logBoolean(StringBuilder text, boolean flag, String tag) {
        Debugger.i(tag, text.append(flag).toString());
    }

    public static void appendField(StringBuilder text, boolean flag, String tag) {
        logBoolean(text, flag, tag);
    }
}
