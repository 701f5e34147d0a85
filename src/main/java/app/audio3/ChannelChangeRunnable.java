package app.audio3;

import androidx.emoji2.text.e_2;

import app.core.DebugLog;

public final class ChannelChangeRunnable implements Runnable {

    public final ChannelManager owner;

    public final String channelName;

    public final String channelLabel;

    @Override
    public final void run() {
        // Resets the configuration and sets both log masks to 31 before storing the name and
        // label. Listeners are then notified on the handler, from a copy of the list taken under
        // its lock.
        owner.service.configManager.reset();
        DebugLog.setFilter(31);
        owner.service.logSettings.setMask(31);
        owner.service.channelName = channelName;
        owner.service.channelLabel = channelLabel;
        CoreListener[] listeners;
        synchronized (owner.listeners) {
            listeners = (CoreListener[])owner.listeners.toList().toArray(new CoreListener[0]);
        }

        for (CoreListener l: listeners) {
            owner.handler.post(new e_2(l, channelName, channelLabel, 2));
        }

    }

    public ChannelChangeRunnable(ChannelManager owner, String channelName, String channelLabel) {
        this.owner = owner;
        this.channelName = channelName;
        this.channelLabel = channelLabel;
    }
}
