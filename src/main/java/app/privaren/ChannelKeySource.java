/*
 * Describes a channel key source: availability, current channel, infinite or sequential stepping,
 * and listener registration.
 */
package app.privaren;

public interface ChannelKeySource {

    boolean isAvailable();

    int getChannel();

    boolean isInfinite();

    boolean isSequential();

    void registerChannelKeyListener(ChannelKeyListener listener);

    boolean isManufacturerMatch();

    interface ChannelKeyListener { }
}
