/*
 * Handles a ping acknowledgement: it logs the round-trip time and sets the network monitor's
 * keep-alive timer to 5000 ms.
 */
package app.audio3;

import com.milalia.eptt.jcommon.Debugger;

public final class PingAckRunnable implements Runnable {
    public final ChannelManager owner;
    public final long rttMillis;

    @Override
    public final void run() {
        NetworkStateManager monitor = owner.service.networkMonitor;
        Debugger.i("SNM", "pingAck rtt=" + rttMillis);
        monitor.timerScheduler.setTimer(monitor.keepAliveTimer, 5000L);
    }

    public PingAckRunnable(ChannelManager owner, long rttMillis) {
        this.owner = owner;
        this.rttMillis = rttMillis;
    }
}
