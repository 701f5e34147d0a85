/*
 * Runnable that waits for a started process to exit and logs the path before and the exit value
 * after. An interrupt is logged with the description, and its stack trace is printed.
 */
package app.audio3;

import com.milalia.eptt.jcommon.Debugger;

public final class LogcatStoreTask implements Runnable {
    public final String path;
    public final Process process;
    public final String description;

    public LogcatStoreTask(String path, Process process, String description) {
        this.path = path;
        this.process = process;
        this.description = description;
    }

    @Override
    public final void run() {
        String p = path;
        Process proc = process;
        String desc = description;
        try {
            Debugger.s("ESCSM", "storeLogcatFile: waitFor path=" + p);
            // Blocks the thread running this task for as long as the process runs; exitValue is
            // read only after waitFor returns.
            proc.waitFor();
            Debugger.s("ESCSM", "storeLogcatFile: done path=" + p + " exitValue=" +
                    proc.exitValue());
        } catch (InterruptedException e) {
            Debugger.w("ESCSM", "Fail storeLogcatFile: " + desc + ": " + e);
            e.printStackTrace();
        }
    }
}
