package app.common.util;

import android.content.Context;

import androidx.core.content.PermissionChecker;

import com.milalia.eptt.jcommon.Debugger;

import io.reactivex.internal.util.EndConsumerHelper;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import util.coroutines.ContinuationCallback;

/**
 * Helpers for log lines (string builders started with a text, flags and counts logged under a
 * tag), permission checks, shared flows and the reactive double-subscription report.
 */
public final class AppUtils {

    /** Shared empty array: a released slot has no continuations to resume. */
    public static final ContinuationCallback[] emptyContinuations = new ContinuationCallback[0];

    private AppUtils() {
    }

    // ---- string builders ----

    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder prefixed(String text) {
        return new StringBuilder(text);
    }

    /** A builder holding before, the number and after, e.g. "play[" 3 "]: ". */
    public static StringBuilder newFormattedStringBuilder(String before, int number, String after) {
        return new StringBuilder(before).append(number).append(after);
    }

    public static StringBuilder prefixedWithIndex(String before, int index, String after) {
        return newFormattedStringBuilder(before, index, after);
    }

    public static StringBuilder concatBuilder(String before, int number, String after) {
        return newFormattedStringBuilder(before, number, after);
    }

    // ---- log lines ----

    public static void logFlag(String text, boolean flag, String tag) {
        Debugger.i(tag, text + flag);
    }

    public static void logBoolean(String text, boolean flag, String tag) {
        logFlag(text, flag, tag);
    }

    /** Appends count to the line and logs it under tag. */
    public static void logCount(StringBuilder line, int count, String tag) {
        line.append(count);
        Debugger.i(tag, line.toString());
    }

    /** Logs the line followed by the number of listeners, e.g. "deliver to 3 listeners". */
    public static void logListenerCount(StringBuilder line, int count, String tag) {
        line.append(count);
        line.append(" listeners");
        Debugger.v(tag, line.toString());
    }

    public static void logListenerCount(String text, int count, String tag) {
        logListenerCount(new StringBuilder(text), count, tag);
    }

    // ---- platform ----

    /**
     * PermissionChecker's result for the app: 0 when granted and its app op allowed, -1 when
     * denied, -2 when the app op is not allowed.
     */
    public static int checkAppOpPermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }

    public static boolean isEmulator() {
        return app.layout.AppUtils.isEmulator();
    }

    // ---- flows and reactive streams ----

    /**
     * A shared flow without extra buffer that suspends emitters when full. Bit 0 of defaults
     * selects the default replay (0).
     */
    public static <T> MutableSharedFlow<T> createSharedFlow(int replay, int defaults) {
        return SharedFlowKt.MutableSharedFlow((defaults & 1) != 0 ? 0 : replay, 0, BufferOverflow.SUSPEND);
    }

    /** Reports a second onSubscribe to the consumer to the reactive error handler. */
    public static void reportDoubleSubscription(Class<?> consumer) {
        EndConsumerHelper.reportDoubleSubscription(consumer);
    }
}
