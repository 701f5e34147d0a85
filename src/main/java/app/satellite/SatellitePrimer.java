/*
 * Sends one-byte UDP datagrams to serverAddress and serverPort from a PrimingThread at most once a
 * second, and polls the link state every 100 ms. It stops when the link is fully up, the link goes
 * down, the deadline passes or an exception occurs. Each of these outcomes goes through finish,
 * which clears active and primingThread and posts the result to the callback on the handler's
 * thread. The thread reads active, deadline, lastAttemptTime, serverAddress and serverPort, so
 * these must be set before it starts.
 */
package app.satellite;

import android.content.Context;
import android.os.Handler;

import app.core.Chunks;
import app.priming.PrimingCallback;
import thales.link.ThalesLinkStatus;

import com.milalia.eptt.jcommon.Debugger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Primes the satellite channel before a PTT press: sends small datagrams to the server until the
 * link reports full carriers, the link goes down, or the deadline passes. One thread at a time.
 */
public final class SatellitePrimer {
    // Time between two priming datagrams.
    private static final long ATTEMPT_INTERVAL_MS = 1000L;

    public final Context context;
    public final Handler handler;

    public PrimingCallback callback;
    public Chunks.Chunk serverAddress;
    public int serverPort;
    /**
     * The thread loops only while this is true; clearing it from outside ends the loop without
     * calling finish, so no result is reported.
     */
    public boolean active;
    public long startTime;
    public long deadline;
    /**
     * Holds the earliest time of the next send, not of the last one: a send at 5000 ms sets it to
     * 6000, so the polls before then skip sending.
     */
    public long lastAttemptTime;
    public PrimingThread primingThread;

    public SatellitePrimer(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    // Reports the result on the handler's thread and lets the next press start a new thread.
    final void finish(final boolean primed) {
        Debugger.i("SP", "priming done: primed=" + primed + " after " + (System.currentTimeMillis() - startTime) + " ms");
        active = false;
        primingThread = null;
        // The callback is read once here, so the posted result goes to whichever callback is set
        // when priming ends.
        final PrimingCallback cb = callback;
        if (cb != null) {
            handler.post(() -> cb.onPrimingDone(primed));
        }
    }

    public final class PrimingThread extends Thread {
        public PrimingThread() {
            super("SatellitePrimer");
        }

        @Override
        public final void run() {
            DatagramSocket socket = null;
            try {
                socket = new DatagramSocket();
                // serverAddress.data must be 4 or 16 bytes; any other length throws, which ends in
                // finish(false).
                InetAddress address = InetAddress.getByAddress(serverAddress.data);
                byte[] data = new byte[1];
                while (active) {
                    int state = ThalesLinkStatus.getState();
                    if (state == ThalesLinkStatus.UP_FULL) {
                        finish(true);
                        return;
                    }
                    // This is checked after UP_FULL, so a full link seen at the deadline still
                    // counts as primed.
                    if (state == ThalesLinkStatus.DOWN || System.currentTimeMillis() >= deadline) {
                        finish(false);
                        return;
                    }
                    long now = System.currentTimeMillis();
                    if (now >= lastAttemptTime) {
                        socket.send(new DatagramPacket(data, data.length, address, serverPort));
                        lastAttemptTime = now + ATTEMPT_INTERVAL_MS;
                    }
                    Thread.sleep(100L);
                }
            } catch (Exception ex) {
                Debugger.w("SP", "priming failed: " + ex);
                finish(false);
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
