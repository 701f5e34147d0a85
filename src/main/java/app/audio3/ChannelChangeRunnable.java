package app.audio3;


import app.core.DebugLog;

public final class ChannelChangeRunnable implements Runnable {

    public final ChannelManager owner;

    public final String channelName;

    public final String channelLabel;

    @Override
    public final void run() {
        // The server wants an OAuth sign-in: channelName is the sign-in URL and channelLabel the
        // response type ("code" or "token"). Resets the configuration and sets both log masks to
        // 31 before storing them. Listeners are then notified on the handler, from a copy of the
        // list taken under its lock.
        owner.service.configManager.deleteConfig();
        DebugLog.setFilter(31);
        owner.service.logFilter.setDebugFilter(31);
        owner.service.oauthUrl = channelName;
        owner.service.oauthResponseType = channelLabel;
        CoreListener[] listeners;
        synchronized (owner.listeners) {
            listeners = owner.listeners.toList().toArray(new CoreListener[0]);
        }

        for (CoreListener l: listeners) {
            owner.handler.post(() -> l.onPair(channelName, channelLabel));
        }

    }

    public ChannelChangeRunnable(ChannelManager owner, String channelName, String channelLabel) {
        this.owner = owner;
        this.channelName = channelName;
        this.channelLabel = channelLabel;
    }
}
