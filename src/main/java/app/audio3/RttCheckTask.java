package app.audio3;

import com.milalia.eptt.jcommon.Debugger;

/**
 * Kind 0 treats the target as the dispatcher. Any other kind reports the value to a
 * MessageListener as the id of a deleted context.
 */
public final class RttCheckTask implements Runnable {
    public final int kind;
    public final Object target;
    public final long rtt;

    public RttCheckTask(Object owner, long rtt, int kind) {
        this.kind = kind;
        this.target = owner;
        this.rtt = rtt;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ChannelManager owner = (ChannelManager) this.target;
                long rtt = this.rtt;
                NetworkStateManager networkMonitor = owner.service.networkMonitor;
                Debugger.i("SNM", "tcpSocketRtt: " + rtt);
                // System info is refetched only after a network change and only when the value is
                // above 300; exactly 300 does not trigger it.
                if (networkMonitor.networkChanged && rtt > 300L) {
                    networkMonitor.fetchSystemInfo();
                }
                return;
            }
            default:
                ((MessageListener) this.target).onOpened(this.rtt);
                return;
        }
    }
}
