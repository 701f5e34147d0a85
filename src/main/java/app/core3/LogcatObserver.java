/*
 * Forwards the Debugger observer callbacks to Android logcat under one tag: e and exception at
 * error level, w at warning level, and event, i and s all at info level.
 */
package app.core3;

import android.util.Log;

import com.milalia.eptt.jcommon.Debugger;

public final class LogcatObserver implements Debugger.Observer {
    /**
     * Static and not final, so changing it retags the output of every instance from then on.
     */
    public static String logTag = "ESCHAT";

    @Override
    public void e(String message) {
        Log.e(logTag, message);
    }

    @Override
    public void event(String message) {
        Log.i(logTag, message);
    }

    @Override
    public void exception(String message, Throwable throwable) {
        Log.e(logTag, message, throwable);
    }

    @Override
    public void i(String message) {
        Log.i(logTag, message);
    }

    @Override
    public void s(String message) {
        Log.i(logTag, message);
    }

    @Override
    public void w(String message) {
        Log.w(logTag, message);
    }
}
