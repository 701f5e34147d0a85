/*
 * Runs a background thread that sends random-filled packets to an endpoint about every 250 ms and
 * polls link status about once a second. It stops when the link reads UP_FULL or DOWN, the
 * deadline passes, or running is cleared. The endpoint, port, deadline, lastSend, running and
 * listener fields are read here but not set here. The worker opens the socket through
 * ensureSocket, closes it on exit and reports to the listener. errorHandler drops the socket on an
 * error, so the next pass reopens it.
 */
package thales.link;

import android.content.Context;

import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.DualUdpConnection;
import com.milalia.eptt.jcommon.TcpTransport;

import java.util.Random;

import app.core.Chunks;
import app.core.Connection;

public final class ThalesKeepAlive {

	public final Context context;
	public final TcpTransport owner;
	public Chunks.Chunk endpoint;
	public KeepAliveListener listener;
	public int port;
	public long deadline;
	public long lastSend;

	public boolean running = false;
	public DualUdpConnection socket = null;
	public KeepAliveWorker worker = null;
	public long lastStatusTime = 0;

	public ThalesKeepAlive(Context ctx, TcpTransport owner) {
		this.context = ctx;
		this.owner = owner;
	}

	public interface KeepAliveListener {
		void onKeepAliveDone(boolean degraded);
	}

	public final class KeepAliveWorker extends Thread {

		@Override
		public final void run() {
			Debugger.i("SP", "worker start");

			boolean timeout = false;
			long ajust = 0;
			// Starts at UP_MIN so the state tests pass on entry.
			int lastState = ThalesLinkStatus.UP_MIN;
			ensureSocket(ThalesKeepAlive.this);
			while (running && !timeout && lastState != ThalesLinkStatus.DOWN && lastState != ThalesLinkStatus.UP_FULL) {
				long now = System.currentTimeMillis();
				// Past the deadline, the pass only records the timeout: nothing is sent and the
				// loop ends.
				if (now > deadline) {
					timeout = true;
				}
				lastState = ThalesLinkStatus.getState();
				Debugger.i("SP", "doNextPass lastState=" + lastState + ", expired=" + timeout + ", ajust=" + ajust);

				if (!timeout) {
					if (socket == null) {
						ensureSocket(ThalesKeepAlive.this);
					}

					Random rand = new Random();
					// Packet size depends on the time since lastSend: under 2000 ms gives 1968
					// bytes, under 4000 ms gives 968, and otherwise 343. For example, 3000 ms
					// gives 968.
					int messageLen = 343;
					long sendSinceNow = now - lastSend;
					if (sendSinceNow < 2000) {
						messageLen = 1968;
					}
					else if (sendSinceNow < 4000) {
						messageLen = 968;
					}
					Packet msg = new Packet(messageLen);
					rand.nextBytes(msg.data);
					msg.len = messageLen;
					// The send is skipped if the socket could not be opened; the next pass retries
					// ensureSocket.
					if (socket != null) {
						socket.send2(msg);
					}

					try {
						// First half of the period is (250 − elapsed + ajust) / 2. For example, 10
						// ms elapsed with ajust 0 gives 120 ms. Sleeps of 50 ms or less are
						// skipped.
						long startDelay = (250 - (System.currentTimeMillis() - now) + ajust) / 2;
						if (startDelay > 50) {
							Thread.sleep(startDelay);
						}
					}
					catch (InterruptedException ex) {
					}

					long afterSend = System.currentTimeMillis();
					// Keeps status requests at least 1000 ms apart.
					if ((afterSend - lastStatusTime) > 1000) {
						lastStatusTime = afterSend;
						ThalesLinkStatus.requestStatus(context, owner);
					}

					try {
						// Sleeps for whatever remains of the 250 ms period, measured from the
						// start of the pass.
						long startDelay = 250 - (afterSend - now) + ajust;
						if (startDelay > 50) {
							Thread.sleep(startDelay);
						}
					}
					catch (InterruptedException ex) {
					}
					// Carries the measured remainder into the next pass; a pass longer than 250 ms
					// makes it negative and shortens the next sleeps.
					ajust = 250 - (System.currentTimeMillis() - now);
				}
			}

			if (socket != null) {
				socket.close();
				socket = null;
			}

			// The listener fires only if running is still set, so a stop made by clearing running
			// gets no callback. degraded is true unless the last state was UP_FULL.
			if (running) {
				running = false;
				listener.onKeepAliveDone(lastState != ThalesLinkStatus.UP_FULL);
			}

			worker = null;
		}
	}

	public final Connection.ConnectionListener errorHandler = new Connection.ConnectionListener() {
		@Override
		public final void onError(String desc) {
			Debugger.e("SP", "socket error=0. extra=" + desc);
			// Making socket null forces a recreate in the worker.
			socket.close();
			socket = null;
		}

		@Override
		public final void onOpen() {
		}

		@Override
		public final void onPacket(Packet pkt) {
		}
	};

	/**
	 * Does nothing when a socket already exists. If connect fails, the socket is closed and left
	 * null so that callers can test for null.
	 */
	public static void ensureSocket(ThalesKeepAlive me) {
		if (me.socket == null) {
			me.socket = new DualUdpConnection(me.owner);
			me.socket.setListener(me.errorHandler);
			if (!me.socket.connect(me.endpoint.length, me.endpoint.data, me.port, 5)) {
				Debugger.e("SP", "socket connect failed");
				me.socket.close();
				me.socket = null;
			}
			else {
				Debugger.i("SP", "socket ready'ish");
			}
		}
	}
}
